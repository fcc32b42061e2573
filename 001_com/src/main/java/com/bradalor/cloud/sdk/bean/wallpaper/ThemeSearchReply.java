/*
 * Holds a search reply: the count and the matching resources, beside the base result fields, with
 * no link kept between the two.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

import java.util.List;

public class ThemeSearchReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private int count;
    private List<ResourceInfo> resource;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ResourceInfo> getResource() {
        return resource;
    }

    public void setResource(List<ResourceInfo> resource) {
        this.resource = resource;
    }

}
