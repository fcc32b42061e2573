/*
 * Holds a result code, an md5 string and an array of replies.
 */
package com.zalmevik.installer.whiteblacklist;

/**
 * white black response
 */

public class WhiteBlackResponse {
    public int resultCode;
    public String md5;
    public JuWhiteBlackReply[] pageParams;
}
