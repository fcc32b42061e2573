/*
 * Holds one page of comment data from the theme service: an update flag, a last-update time, a
 * count and the comment list, on top of the base result fields. Each field is a plain property,
 * and nothing checks that count matches the list's size.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.util.List;

public class ThemeCommentReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private int updateFlag;
    private long lastUpdateTime;
    private int count;
    private List<Comment> comments;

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

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

}
