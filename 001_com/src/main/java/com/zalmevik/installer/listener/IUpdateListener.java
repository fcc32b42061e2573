/*
 * Receives per-package install progress, success and failure callbacks from InstallManager.
 */
package com.zalmevik.installer.listener;

public interface IUpdateListener {
    void onUpdateSuccess(String packageName);
    void onUpdateFailed(String packageName, int error);
    void onProgress(String packageName, float progress);
}
