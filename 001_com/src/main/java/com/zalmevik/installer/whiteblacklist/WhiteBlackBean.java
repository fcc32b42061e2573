/*
 * Holds the two list strings that are stored verbatim in global settings; a null or empty list
 * clears its setting.
 */
package com.zalmevik.installer.whiteblacklist;

/**
 * white and black bean
 */

public class WhiteBlackBean {
    public String blackList;
    public String whiteList;

    @Override
    public String toString() {
        return "WhiteBlackBean{" +
                "blackList='" + blackList + '\'' +
                ", whiteList='" + whiteList + '\'' +
                '}';
    }
}
