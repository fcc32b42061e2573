/*
 * Holds version reply data as four strings: an upgrade flag, the latest version, a resource file
 * reference and an md5sum value, each read and written through plain accessors with no checks.
 */
package com.bradalor.cloud.sdk.bean.remotectl;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

public class LatestVersionInfoRely extends ReplyInfo {

    private static final long serialVersionUID = -815639351039217649L;

    /**
     * Kept as a String, not a boolean, so callers must compare its text; null means it was never
     * set.
     */
    private String upgradeFlag;
    private String latestVersion;
    private String resourceFile;
    private String md5sum;

    public String getUpgradeFlag() {
        return upgradeFlag;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public void setUpgradeFlag(String upgradeFlag) {
        this.upgradeFlag = upgradeFlag;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setResourceFile(String resourceFile) {
        this.resourceFile = resourceFile;
    }

    public void setMd5sum(String md5sum) {
        this.md5sum = md5sum;
    }

}
