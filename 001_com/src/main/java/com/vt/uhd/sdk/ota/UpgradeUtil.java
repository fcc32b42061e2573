package com.vt.uhd.sdk.ota;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;

public class UpgradeUtil {
    private static final String TAG = "UpgradeUtil";

    /**
     * Opens the firmware image read-only for handing to the service; null when the path is
     * missing or the file can't be read.
     */
    public static ParcelFileDescriptor getUpgradeFd(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            Log.e(TAG, "image not readable: " + path);
            return null;
        }
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            Log.e(TAG, "open image failed", e);
            return null;
        }
    }
}
