package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Keeps ServiceDemo, the notification listener, running and granted.
 */
public class ServiceStarter {

    public static void startServices(Activity activity, Context context) {
        context.startService(new Intent(context, ServiceDemo.class));
    }

    /**
     * Without notification-listener access the accept button cannot reach the telecom session,
     * so the system's access page is opened for the user to grant it.
     */
    public static void checkServices(Activity activity, Context context) {
        // Only a package the user has granted appears in this list, so a granted app is not sent
        // to the access page again.
        if (!NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }

    public static void resumeServices(Activity activity, Context context) {
        // requestRebind exists from API 24 (N) on. Before that, nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(context, ServiceDemo.class));
        }
    }
}
