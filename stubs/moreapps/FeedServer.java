package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's more-apps feed server. It answers /more apps/json.php with
 * {"frontlink": ...}, the JSON array of apps in the file it is given, and serves any other path
 * from the files in that file's folder (the logos). Run: FeedServer APPS_JSON [PORT], port 80 by
 * default, on 127.0.0.1.
 */
public class FeedServer {

    public static HttpServer start(final File appsFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(appsFile.getAbsoluteFile().getParentFile(), new File(path).getName());
                byte[] body;
                if (path.equals("/more apps/json.php")) {
                    body = ("{\"frontlink\":" + new String(Files.readAllBytes(appsFile.toPath()), "UTF-8") + "}").getBytes("UTF-8");
                } else if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("More-apps feed on 127.0.0.1, serving " + args[0]);
    }
}
