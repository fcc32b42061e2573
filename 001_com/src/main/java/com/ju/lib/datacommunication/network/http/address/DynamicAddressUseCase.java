package com.ju.lib.datacommunication.network.http.address;

/**
 * Dynamic addressing: picks, for a scheme://host, the host requests are to go to.
 */
public interface DynamicAddressUseCase {
    /**
     * @param host scheme://host of the request
     * @return the host to use (with or without scheme and port), or null/empty to keep host
     */
    String getRandomHost(String host);

    /**
     * Starts loading the address lists.
     */
    void start();
}
