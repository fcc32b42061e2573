/*
 * Wraps a single string, null until set, in a Serializable holder.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.io.Serializable;

public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
