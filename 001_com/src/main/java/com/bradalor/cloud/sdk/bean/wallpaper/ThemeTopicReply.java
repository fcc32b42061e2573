/*
 * Carries a topic reply: update flag, last-update time, a topic type code, a count and the topic's
 * resources, beside the base result fields. Each field is a plain property; nothing ties count to
 * the list or checks the codes.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.util.List;

public class ThemeTopicReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private int updateFlag;
    private long lastUpdateTime;
    private int topicType;
    private int count;
    private List<ResourceInfo> contentInfoList;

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

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ResourceInfo> getContentInfoList() {
        return contentInfoList;
    }

    public void setContentInfoList(List<ResourceInfo> contentInfoList) {
        // Stores the caller's list reference without copying it.
        this.contentInfoList = contentInfoList;
    }

}
