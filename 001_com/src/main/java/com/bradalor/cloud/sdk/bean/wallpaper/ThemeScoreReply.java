/*
 * Adds no fields, so a score reply exposes only the base result fields.
 */
package com.bradalor.cloud.sdk.bean.wallpaper;

public class ThemeScoreReply extends ThemeBaseReply {

    private static final long serialVersionUID = 1L;

}
