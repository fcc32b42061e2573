/*
 * Rewrites URLs whose host ends in ".tvcloud.example" so that the host falls under a domain read
 * from the device property "persist.his.domain". hostReplace parses the URL and returns it
 * unchanged for whitelisted or other hosts, or on any parse error. For a matching host it builds
 * the new host with buildCustomHost and splices it into the original string with replaceUrlHost,
 * which keeps the scheme, port, path and query.
 */
package com.bradalor.cloud.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HostReplaceUtil {

    /**
     * Read once when the class loads; if it is empty, hostReplace returns every URL unchanged.
     */
    private static final String customDomain = DeviceConfig.getProp("persist.his.domain");

    private static List<String> hostWhiteList = new ArrayList<String>();

    static {
        hostWhiteList.add("lbgs.tvcloud.example");
        hostWhiteList.add("lbgs.tvcloud.example".toUpperCase());
    }

    public static String hostReplace(String originUrl) {
        String domain = customDomain;

        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }

        try {
            URL url = new URL(originUrl);

            String host = url.getHost();
            // The list holds only the all-lowercase and all-uppercase forms, so a mixed-case host
            // is not matched here.
            if (hostWhiteList.contains(host)) {
                return originUrl;
            }

            if (host.endsWith(".tvcloud.example") || host.endsWith(".tvcloud.example".toUpperCase())) {
                String newHost = buildCustomHost(host, domain);

                String newUrl = replaceUrlHost(originUrl, newHost);
                Log.i("HTTP2.HostReplace", "intercept(), newUrl = " + newUrl);

                return newUrl;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return originUrl;
    }

    // Keeps the sub-domain labels of the original host, drops its last two labels and appends the configured domain.
    public static String buildCustomHost(String originHost, String domain) {
        // Example: "a.b.tvcloud.example" with domain "d.net" splits into four labels, the loop
        // adds only ".b", and the result is "vendor-a.b.d.net".
        String[] hostArray = originHost.split("[.]");
        if (hostArray.length < 3) {
            return originHost;
        }

        StringBuffer customHost = new StringBuffer();
        customHost.append("vendor-").append(hostArray[0]);
        for (int i = 1; i < hostArray.length - 2; i++) {
            customHost.append(".").append(hostArray[i]);
        }
        customHost.append(".").append(domain);

        return customHost.toString();
    }

    private static String replaceUrlHost(String url, String newHost) {
        if (url.equals(newHost)) {
            return url;
        }

        if (url.indexOf("://") != -1) {
            String[] paths = url.split("://");

            String temp = "";
            if (!newHost.contains("http") && !newHost.contains("https")) {
                temp = paths[0] + "://";
            }
            String newUrl = temp + newHost;

            // The authority ends at the first '/', '?' or '#' after the scheme, for example
            // "user@host:8080" in "user@host:8080/x".
            int end = authorityEnd(paths[1]);
            String authority = paths[1].substring(0, end);
            // A colon before the last '@' belongs to user info, so only a later colon marks a
            // port. With neither present, both indexes are -1 and nothing is appended.
            int colon = authority.lastIndexOf(':');
            if (colon > authority.lastIndexOf('@')) {
                // Keeps the port of the original URL after the new host.
                newUrl += authority.substring(colon);
            }

            if (paths.length > 0 && end < paths[1].length() && paths[1].charAt(end) == '/') {
                String[] p = paths[1].split("/");
                if (p.length > 1) {
                    for (int i = 1; i < p.length; i++) {
                        newUrl += "/"+p[i];
                    }
                }
            } else if (end < paths[1].length()) {
                // No path: keeps the query or fragment that follows the authority.
                newUrl += paths[1].substring(end);
            }

            if(HttpLog.isHttpStackLogAble()) {
                HttpLog.i("HTTP2.AbsInterceptor", "replace url success url:", url, ",\n newUrl is;", newUrl);
            }
            return newUrl;
        }
        return url;
    }

    /**
     * Returns the smallest index of '/', '?' or '#', or the string length when none occurs.
     */
    private static int authorityEnd(String s) {
        int end = s.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int idx = s.indexOf(c);
            if (idx != -1 && idx < end) {
                end = idx;
            }
        }
        return end;
    }

}
