package com.ju.lib.datacommunication.network.http.impl;

/**
 * Order of the application interceptors: they run in the order declared here.
 */
public enum InterceptorPriority {
    DYNAMIC_DOMAIN_SELECT,
    THIRD_PARTY_DOMAIN_ADAPT,
    HTTPS_DEGRADE,
    SIGNATURE,
    RETRY,
    CONNECTION_FAILED,
    NORMAL
}
