package com.ju.lib.datacommunication.network.http.dns;

import com.ju.lib.datacommunication.network.http.core.HostInfo;

/**
 * Told by HttpDns of each answer the load-balancing (GSLB) server gives.
 */
public interface IGSLBListener {
    void onGSLBResult(String host, HostInfo hostInfo);
}
