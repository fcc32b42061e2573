/*
 * Wraps one picture string in a Serializable holder; ResourceDetailInfo keeps a list of these.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.io.Serializable;

public class Picture implements Serializable {

    private static final long serialVersionUID = 1L;

    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

}
