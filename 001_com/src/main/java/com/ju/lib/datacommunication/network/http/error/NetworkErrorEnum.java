/*
 * Lists the failure categories a failed request is reported under; toMap sends each constant's
 * ordinal, so inserting or reordering constants changes the reported codes.
 */
package com.ju.lib.datacommunication.network.http.error;

/**
 * 具体定义的错误码；
 */

public enum NetworkErrorEnum {
    /**
     * 异常url提交；
     */
    InvalidUrl,
    /**
     * 本地网络异常，包括含飞行模式，导致的路由下线等；
     */
    LocalNetworkDisConnect,
    /**
     * 域名解析错误；
     */
    UnknownHostException,
    SSLException,
    SocketTimeoutException,

    SignatureException,
    DeserializeException,
    UnhappyResponse, // 抛出的http异常
    ConnectException, // 网路不可用

    // 未知错误
    UnknownError,
}
