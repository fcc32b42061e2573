/*
 * Holds a sign-in result on top of the inherited reply fields: identity numbers, an access token
 * with its creation and expiry values, and a refresh token with its own expiry. The class only
 * stores these values; it computes no expiry and never compares times.
 */
package com.bradalor.cloud.sdk.bean.account;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

/**
 * Reply of aaa/sign_in and aaa/sign_in_refreshtoken.
 */
public class SignonReplyInfo extends ReplyInfo {

    private static final long serialVersionUID = 1L;

    private String loginName;
    private int subscriberId;
    private int customerId;
    /**
     * Both tokens are kept as plain strings and are null until set.
     */
    private String token;
    /**
     * tokenCreateTime is a long, but both expiry values are ints, and no code here combines them.
     * Any check on whether a token is still valid must be written by the caller, who has to know
     * their units.
     */
    private long tokenCreateTime;
    private int tokenExpireTime;
    private String refreshToken;
    private int refreshTokenExpiredTime;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTokenCreateTime() {
        return tokenCreateTime;
    }

    public void setTokenCreateTime(long tokenCreateTime) {
        this.tokenCreateTime = tokenCreateTime;
    }

    public int getTokenExpireTime() {
        return tokenExpireTime;
    }

    public void setTokenExpireTime(int tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getRefreshTokenExpiredTime() {
        return refreshTokenExpiredTime;
    }

    public void setRefreshTokenExpiredTime(int refreshTokenExpiredTime) {
        this.refreshTokenExpiredTime = refreshTokenExpiredTime;
    }

}
