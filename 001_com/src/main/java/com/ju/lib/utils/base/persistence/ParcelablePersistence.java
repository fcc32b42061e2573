/*
 * Saves one value as the raw bytes of a marshalled Parcel and restores it with a class loader that
 * can resolve its classes. Each direction reports failure by its return value (null or false)
 * instead of throwing, and gives the Parcel back to the pool on every path.
 */
package com.ju.lib.utils.base.persistence;

import android.os.Parcel;

import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Stores one Parcelable in a file as its marshalled Parcel, and reads it back.
 */
public class ParcelablePersistence {
    private static final String TAG = "ParcelablePersistence";

    public Object read(String path, ClassLoader loader) {
        Parcel parcel = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int n = 0;
            // Reads until the buffer is full or the stream ends; n counts only the bytes actually
            // read, so unmarshall never sees unread zeros.
            for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0; ) {
                n += r;
            }
            parcel.unmarshall(data, 0, n);
            // unmarshall leaves the position at the end, so it is rewound before readValue.
            parcel.setDataPosition(0);
            return parcel.readValue(loader);
        } catch (Exception e) {
            LogUtil.e(TAG, "read ", path, " failed: ", e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public boolean write(String path, Object value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(value);
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(parcel.marshall());
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "write ", path, " failed: ", e);
            return false;
        } finally {
            parcel.recycle();
        }
    }
}
