/*
 * Adds an update flag, a last update time, a count and a list of ObjectInfo entries to
 * ThemeBaseReply.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.util.List;

public class MobilebrowserLableReplay extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private int updateFlag;
    private long lastUpdateTime;
    /**
     * count is a separate field from objectInfos, so nothing keeps it equal to the list's size.
     * Read the list itself when the actual number of entries matters.
     */
    private int count;
    private List<ObjectInfo> objectInfos;

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ObjectInfo> getObjectInfos() {
        return objectInfos;
    }

    public void setObjectInfos(List<ObjectInfo> objectInfos) {
        this.objectInfos = objectInfos;
    }

}
