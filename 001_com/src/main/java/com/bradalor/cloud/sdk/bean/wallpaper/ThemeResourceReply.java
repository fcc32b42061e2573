/*
 * Carries a resource list reply: update flag, last-update time, resource type code, count and the
 * resources, beside the base result fields, all plain properties without validation.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.util.List;

public class ThemeResourceReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private int updateFlag;
    private long lastUpdateTime;
    private int resourceType;
    private int count;
    /**
     * count is stored on its own and is not derived from this list's size, so the two can
     * disagree; the setter keeps the caller's reference.
     */
    private List<ResourceInfo> resourceInfo;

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

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ResourceInfo> getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(List<ResourceInfo> resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

}
