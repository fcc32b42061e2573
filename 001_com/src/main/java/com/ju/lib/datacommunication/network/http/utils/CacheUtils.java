package com.ju.lib.datacommunication.network.http.utils;

import java.io.File;

import okhttp3.Cache;

public class CacheUtils {

    /**
     * The OkHttp disk cache of maxSize bytes in directory.
     */
    public static Cache initDiskCache(File directory, long maxSize) {
        return new Cache(directory, maxSize);
    }
}
