package com.tordetix.dialer.icaller.pstr;

/**
 * One entry of the more-apps feed: the logo's URL and the app's link.
 */
public class MoreAppItem {

    /**
     * Both fields stay null until their setters run.
     */
    private String logo;
    private String linkPath;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public void setLinkPath(String linkPath) {
        this.linkPath = linkPath;
    }
}
