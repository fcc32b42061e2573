package com.ju.lib.datacommunication.network.http.core;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A resolved host: its addresses and, tried after them, its proxy addresses.
 */
public class HostInfo {
    private final List<InetAddress> mInetAddress;
    private final List<InetAddress> mProxyInetAddress;

    public HostInfo(List<InetAddress> inetAddress, List<InetAddress> proxyInetAddress) {
        mInetAddress = inetAddress == null ? new ArrayList<InetAddress>() : inetAddress;
        mProxyInetAddress = proxyInetAddress == null ? new ArrayList<InetAddress>() : proxyInetAddress;
    }

    /**
     * @return a copy the caller may change
     */
    public List<InetAddress> getInetAddress() {
        return new ArrayList<>(mInetAddress);
    }

    public List<InetAddress> getProxyInetAddress() {
        return new ArrayList<>(mProxyInetAddress);
    }

    @Override
    public String toString() {
        return "HostInfo{" + mInetAddress + ", proxy " + mProxyInetAddress + "}";
    }
}
