/*
 * Holds one item's pricing and descriptive data: int id and type, freeFlag, price and orderPrice,
 * a lastModify time, a picture string and MetaInfo entries. All values are stored as given.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id is an int here, while ResourceInfo and ObjectInfo use a long id. Copying ids between them
     * needs a narrowing cast, which loses values above Integer.MAX_VALUE.
     */
    private int id;
    private int resourceType;
    private int freeFlag;
    private int price;
    /**
     * orderPrice and price are separate fields; neither setter derives or checks the other.
     */
    private int orderPrice;
    private long lastModify;
    private String picture;
    private List<MetaInfo> meta;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public int getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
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
