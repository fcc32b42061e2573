/*
 * Holds one entry of text and a picture string, tagged with an int languageId. Lists of these
 * appear in ObjectInfo, OrderInfo, ResourceDetailInfo and ResourceInfo.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.io.Serializable;

public class MetaInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * languageId defaults to 0 when unset, so an unset id reads the same as id 0.
     */
    private int languageId;
    private String name;
    private String desc;
    private String picture;

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

}
