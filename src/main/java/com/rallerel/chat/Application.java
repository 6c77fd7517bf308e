/*
 * Read-only record of one app listing: name, icon URL, info, version, package and one extra field.
 * ApplicationFragmentAdapter reads the name, icon URL and info to fill a row.
 */
package com.rallerel.chat;

public class Application {
    public String getAppName() {
        return appName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getPackageInfo() {
        return packageInfo;
    }

    public String getOther() {
        return other;
    }

    public String getVersion() {
        return version;
    }

    public String getInfo() {
        return info;
    }

    private String appName;
    private String iconURL;
    private String info;
    private String version;
    private String other;
    private String packageInfo;
}
