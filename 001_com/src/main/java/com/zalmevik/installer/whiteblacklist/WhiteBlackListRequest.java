/*
 * Plain request bean that the service fills field by field before passing it to
 * InstallUtils.getWhiteBlackList. Every field is a String, including numeric ones such as the
 * timestamp in epoch milliseconds and the version code. packageName and appPackageName both
 * receive the service's own package name. toString lists all sixteen fields in declaration order.
 */
package com.zalmevik.installer.whiteblacklist;

/**
 * white black list request
 */

public class WhiteBlackListRequest {
    public String packageName;
    public String appVersion;
    public String mac;
    public String deviceId;
    public String timeStamp;
    public String languageId;
    public String subscriberId;
    public String customerId;
    public String appPackageName;
    public String appVersionName;
    public String appVersionCode;
    /**
     * The service never sets this field, so it stays null in its requests.
     */
    public String deviceExt;
    public String accessToken;
    public String license;
    public String sceneCode;
    public String productCode;

    @Override
    public String toString() {
        return "WhiteBlackListRequest{" +
                "packageName='" + packageName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", mac='" + mac + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", languageId='" + languageId + '\'' +
                ", subscriberId='" + subscriberId + '\'' +
                ", customerId='" + customerId + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", appVersionCode='" + appVersionCode + '\'' +
                ", deviceExt='" + deviceExt + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", license='" + license + '\'' +
                ", sceneCode='" + sceneCode + '\'' +
                ", productCode='" + productCode + '\'' +
                '}';
    }
}
