/*
 * Holds the library version name and a user agent built once at class load: OkHttp's user agent, a
 * hyphen, then that name.
 */
package com.ju.lib.datacommunication.network.http;

/**
 * 版本信息
 */
public final class Version {

    private Version() {

    }

    private static final String VersionName = "1.0";

    private static final String UserAgent = okhttp3.internal.Version.userAgent() + "-" + VersionName;

    public static String versionName() {
        return VersionName;
    }

    public static String userAgent() {
        return UserAgent;
    }
}
