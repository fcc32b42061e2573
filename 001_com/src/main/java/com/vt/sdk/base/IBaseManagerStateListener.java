/*
 * Callbacks that report when the manager's services become available or unavailable.
 */
package com.vt.sdk.base;

public interface IBaseManagerStateListener {
    void onServiceAvailable();
    void onServiceUnavailable();
}
