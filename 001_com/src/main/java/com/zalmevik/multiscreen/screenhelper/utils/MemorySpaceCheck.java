package com.zalmevik.multiscreen.screenhelper.utils;

import com.zalmevik.installer.utils.InstallUtils;

public class MemorySpaceCheck {
    /**
     * Free bytes on the file system holding path, 0 when the path does not exist.
     */
    public static long getAvailableSize(String path) {
        return InstallUtils.getFreeSize(path);
    }
}
