/*
 * Read-only holder of six strings describing an app: its download link, update note, package,
 * version, info and one extra field. Only getters are declared here, and nothing in this class
 * assigns the fields.
 */
package com.rallerel.chat;

public class AppDetails {
    public String getAppDown() {
        return appDown;
    }

    public String getUpdateInfo() {
        return updateInfo;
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

    private String info;
    private String appDown;
    private String version;
    private String other;
    private String packageInfo;
    private String updateInfo;
}
