/*
 * Holds the full detail record of one resource. It has ids, counters and prices, a size and
 * lastModify time as longs, three text fields, and lists of MetaInfo and Picture entries. It
 * repeats several ResourceInfo fields, such as resourceType, freeFlag, price and lastModify, but
 * shares no base class with it. Changes to one class are therefore not inherited by the other.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.io.Serializable;
import java.util.List;

public class ResourceDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * resourcetId is a long, as is ResourceInfo.id, so the two can be copied without a cast.
     */
    private long resourcetId;
    private int resourceType;
    private int freeFlag;
    private int price;
    private int score;
    /**
     * score and customerscore are separate ints with no relation enforced between them.
     */
    private int customerscore;
    private int downloadTimes;
    /**
     * isPurchased is an int rather than a boolean. Whatever value is set is kept, and it reads 0
     * when unset.
     */
    private int isPurchased;
    private long lastModify;
    private long size;
    private String designer;
    private String producer;
    /**
     * version is a free-form string; nothing here compares or parses versions.
     */
    private String version;
    private List<MetaInfo> meta;
    /**
     * Both lists are kept by reference and stay null until set, so check for null before
     * iterating.
     */
    private List<Picture> pictureInfo;

    public long getResourcetId() {
        return resourcetId;
    }

    public void setResourcetId(long resourcetId) {
        this.resourcetId = resourcetId;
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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCustomerscore() {
        return customerscore;
    }

    public void setCustomerscore(int customerscore) {
        this.customerscore = customerscore;
    }

    public int getDownloadTimes() {
        return downloadTimes;
    }

    public void setDownloadTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<MetaInfo> getMeta() {
        return meta;
    }

    public void setMeta(List<MetaInfo> meta) {
        this.meta = meta;
    }

    public List<Picture> getPictureInfo() {
        return pictureInfo;
    }

    public void setPictureInfo(List<Picture> pictureInfo) {
        this.pictureInfo = pictureInfo;
    }

}
