/*
 * Token result returned by InstallUtils.getToken. The service needs a non-empty mToken and also
 * copies mCustomerId and mSubscriberId into its request. The no-argument constructor leaves every
 * field null or zero, and toString omits mTokenExpiretime.
 */
package com.zalmevik.installer.whiteblacklist;

/**
 * token info
 */

public class TokenInfo {
    public String mSubscriberId;
    public String mCustomerId;
    public String mToken;
    public long mTokenExpiretime;
    public TokenInfo () {
    }
    public TokenInfo(String subscriberId, String customerId, String token) {
        this.mSubscriberId = subscriberId;
        this.mCustomerId = customerId;
        this.mToken = token;
    }

    @Override
    public String toString() {
        return "TokenInfo{" +
                "mSubscriberId='" + mSubscriberId + '\'' +
                ", mCustomerId='" + mCustomerId + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }
}
