/*
 * Adds a single string, finalUrl, to the base result code, error and description of a download
 * reply.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

public class ThemeDownloadReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

    private String finalUrl;

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

}
