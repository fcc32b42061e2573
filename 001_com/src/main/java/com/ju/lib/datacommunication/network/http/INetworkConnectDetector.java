package com.ju.lib.datacommunication.network.http;

/**
 * Given by the app: tells whether this device's own network link is up.
 */
public interface INetworkConnectDetector {
    boolean isLocalNetworkConnected();
}
