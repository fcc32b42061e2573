/*
 * Shared base of interceptors that rewrite cloud hosts onto one domain given at construction.
 * intercept only hands the chain to the subclass's interceptCustomImp. That method can test a host
 * with needChangedHost and isWhiteListHost and get its replacement from createNewHost, whose log
 * line uses the subclass's getTag.
 */
package com.ju.lib.datacommunication.network.http.impl;

import com.bradalor.cloud.sdk.utils.HostReplaceUtil;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Moves requests for the cloud's hosts (*.tvcloud.example) onto the host domain set in the
 * system property persist.his.domain with HostReplaceUtil's rule: "a.b.tvcloud.example" becomes
 * "vendor-a.b." + domain; the load-balancing host keeps its name.
 */
public abstract class AbsHostReplaceInterceptor extends AbsInterceptor {
    private static final String CLOUD_DOMAIN = ".tvcloud.example";
    /**
     * List.contains compares exactly, so only the all-lowercase and all-uppercase spellings count
     * as white-listed.
     */
    private static final List<String> HOST_WHITE_LIST = Arrays.asList(
            "lbgs.tvcloud.example", "lbgs.tvcloud.example".toUpperCase());

    protected final String mHostDomain;

    protected AbsHostReplaceInterceptor(String hostDomain) {
        mHostDomain = hostDomain;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return interceptCustomImp(chain);
    }

    protected abstract Response interceptCustomImp(Interceptor.Chain chain) throws IOException;

    protected abstract String getTag();

    protected boolean isWhiteListHost(String host) {
        return HOST_WHITE_LIST.contains(host);
    }

    protected boolean needChangedHost(String host) {
        // Null gives false, and the suffix must likewise be all lowercase or all uppercase, so a
        // mixed-case host is left alone.
        return host != null && (host.endsWith(CLOUD_DOMAIN) || host.endsWith(CLOUD_DOMAIN.toUpperCase()));
    }

    protected String createNewHost(String host) {
        String newHost = HostReplaceUtil.buildCustomHost(host, mHostDomain);
        HttpLog.d(getTag(), "createNewHost(), ", host, " -> ", newHost);
        return newHost;
    }
}
