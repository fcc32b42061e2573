/*
 * Describes one listed object by a long id, an int type, a URL string, a display order and a list
 * of MetaInfo entries. It is Serializable so it can be stored with its parent reply.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.io.Serializable;
import java.util.List;

public class ObjectInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int type;
    private String url;
    /**
     * displayOrder is only stored; this class sorts nothing, so callers must order lists by it
     * themselves.
     */
    private int displayOrder;
    private List<MetaInfo> meta;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public List<MetaInfo> getMeta() {
        return meta;
    }

    public void setMeta(List<MetaInfo> meta) {
        this.meta = meta;
    }

}
