/*
 * Holds the reply payload. The service reads only blackListAndWhiteList and treats a null value
 * there as a failed fetch.
 */
package com.zalmevik.installer.whiteblacklist;

/**
 * white and black list info
 */

public class JuWhiteBlackReply {
    public String sceneCode;
    public WhiteBlackBean blackListAndWhiteList;
    @Override
    public String toString() {
        return "JuWhiteBlackReply{" +
                "sceneCode='" + sceneCode + '\'' +
                ", blackListAndWhiteList=" + blackListAndWhiteList +
                '}';
    }
}
