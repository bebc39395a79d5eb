/*
 * Holds update information read back through getters: a download address, an integer version code,
 * a version name and a package size kept as text.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 自动更新
 */
public class UpgradeBean {

    private String downloadurl;
    /**
     * A primitive, so it reads as 0 until setVersionCode is called, while the three strings read
     * as null.
     */
    private int versionCode;
    private String versionName;
    private String packageSize;

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageSize() {
        return packageSize;
    }
}
