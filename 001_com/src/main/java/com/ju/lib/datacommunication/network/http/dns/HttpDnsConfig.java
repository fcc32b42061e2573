package com.ju.lib.datacommunication.network.http.dns;

import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

public class HttpDnsConfig {

    /**
     * The plain stack HttpDns asks the GSLB server through: system DNS, no retry, short timeouts.
     *
     * @param oldStack a stack whose OkHttp client (connection pool, dispatcher) is shared, or null
     */
    public static HttpStackImpl createDnsStack(long timeoutMs, HttpStackImpl oldStack) {
        HttpStack.HttpStackConfig config = new HttpStack.HttpStackConfig();
        config.setConnectTimeOut(timeoutMs);
        config.setReadTimeOut(timeoutMs);
        return new HttpStackImpl(config, oldStack);
    }
}
