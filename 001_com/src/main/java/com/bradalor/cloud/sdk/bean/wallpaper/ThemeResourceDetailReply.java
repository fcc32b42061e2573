/*
 * Wraps one resource detail object in a reply that also carries the base result code, error and
 * description.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

public class ThemeResourceDetailReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private ResourceDetailInfo resourceDetailInfo;

    public ResourceDetailInfo getResourceDetailInfo() {
        return resourceDetailInfo;
    }

    public void setResourceDetailInfo(ResourceDetailInfo resourceDetailInfo) {
        this.resourceDetailInfo = resourceDetailInfo;
    }

}
