/*
 * Carries a ranking reply: update flag, last-update time, a resource type code, a count and the
 * ranked resources, beside the base result fields. Every field is a plain property with no
 * validation.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.util.List;

public class ThemeRankReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private int updateFlag;
    private long lastUpdateTime;
    private int resourceType;
    private int count;
    /**
     * The list keeps whatever order the setter was given; this class neither sorts it nor checks
     * it against count.
     */
    private List<ResourceInfo> ranks;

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

    public List<ResourceInfo> getRanks() {
        return ranks;
    }

    public void setRanks(List<ResourceInfo> ranks) {
        this.ranks = ranks;
    }

}
