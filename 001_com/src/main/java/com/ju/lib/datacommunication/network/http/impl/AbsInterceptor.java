package com.ju.lib.datacommunication.network.http.impl;

import java.util.regex.Pattern;

import okhttp3.Interceptor;

/**
 * An application interceptor of the stack; HttpStackImpl sorts them by priority().
 */
public abstract class AbsInterceptor implements Interceptor {

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    protected abstract InterceptorPriority priority();

    /**
     * @return true if host is an IP address rather than a name
     */
    protected boolean checkIP(String host) {
        return host != null && (IPV4.matcher(host).matches() || host.indexOf(':') >= 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + priority() + ")";
    }
}
