/*
 * Small file helpers: a recursive delete, and reading or writing a whole file as UTF-8 text. Each
 * one logs a failure and reports it through its return value instead of throwing.
 */
package com.ju.lib.utils.file;

import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileProcess {
    private static final String TAG = "FileProcess";

    public static boolean deleteFileOrDirectory(File file) {
        // listFiles is null for a plain file or an unreadable folder, which then goes straight to
        // delete. Children go first because a folder must be empty to be removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(child);
            }
        }
        // Only this last delete decides the result; a child that could not be removed makes this
        // return false.
        return file.delete();
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readFromFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int n = 0;
            for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0; ) {
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e(TAG, "readFromFile ", path, " failed: ", e);
            return null;
        }
    }

    /** Writes the text (UTF-8) to path, creating its folder. */
    public static boolean saveObjectToFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "saveObjectToFile ", path, " failed: ", e);
            return false;
        }
    }
}
