/*
 * Holds the summary of one resource: a long id, an int type, freeFlag, price and displayOrder, a
 * long lastModify, a picture string and a MetaInfo list. It has fewer fields than
 * ResourceDetailInfo and is not related to it by inheritance.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.io.Serializable;
import java.util.List;

public class ResourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The long id matches ResourceDetailInfo.resourcetId in type, while OrderInfo.id is an int.
     */
    private long id;
    private int resourceType;
    private int freeFlag;
    private int price;
    private int displayOrder;
    /**
     * lastModify is stored as given with no unit applied, so 0 means it was never set or was sent
     * as 0.
     */
    private long lastModify;
    private String picture;
    private List<MetaInfo> meta;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getFreeFlag() {
        return freeFlag;
    }

    public void setFreeFlag(int freeFlag) {
        this.freeFlag = freeFlag;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<MetaInfo> getMeta() {
        return meta;
    }

    public void setMeta(List<MetaInfo> meta) {
        this.meta = meta;
    }

}
