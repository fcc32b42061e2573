/*
 * Offers one shared entry point whose chained setters store a theme id and a URI in Utils' static
 * fields, then opens an install dialog from that URI. The settings live in statics, so they
 * persist between calls and apply to every later install.
 */
package com.vt.apkinstaller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ApkInstaller {

    private static final String TAG = "ApkInstaller";
    /**
     * The holder class below is loaded only on the first call here, so the JVM's
     * class-initialisation rules create the instance lazily and exactly once.
     */
    public static ApkInstaller getInstance() {
        return Inner.sInstance;
    }

    private ApkInstaller() {
        Log.d(TAG, "ApkInstaller: private constructor");
    }

    public interface OnUriErrorCallback {
        void onError();
    }

    public ApkInstaller setTheme(int id) {
        Utils.setupTheme(id);
        return this;
    }

    public ApkInstaller setUri (String uri) {
        Utils.setUri(uri);
        return this;
    }

    /**
     * invoke this method after setUri
     * @param callback callback
     * @return ApkInstaller Instance
     */
    public ApkInstaller setOnUriErrorCallback(OnUriErrorCallback callback) {
        Log.d(TAG, "setOnUriErrorCallback: you should invoke this method after setUri");
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        // The URI is checked at the moment of this call, so the callback fires at most once, and
        // only if setUri has already left it null or empty.
        if (TextUtils.isEmpty(Utils.getUri())) {
            callback.onError();
        }
        return this;
    }

    public AppInstallDialog install (Context context) {
        AppInstallDialog dialog = null;
        // Returns null without showing anything when the URI is null or empty, so callers must
        // check the result.
        if (!TextUtils.isEmpty(Utils.getUri())) {
            dialog = new AppInstallDialog(context, R.style.InstallerCustomDialogTheme);
            dialog.show();
        } else {
            Log.d(TAG, "install: uri is empty!");
        }
        return dialog;
    }

    private static class Inner {
        private static ApkInstaller sInstance = new ApkInstaller();
    }
}
