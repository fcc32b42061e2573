/*
 * A mutable record of one request. url, params, stack and callback are set at request time, and
 * code and body later. toString covers only url, stack and callback, which DebugInfo uses as its
 * repeat key.
 */
package com.ju.lib.datacommunication.network.http.debug;

import java.util.HashMap;

public class DebugTrace {
    public String url;
    public String callBackCls;
    public String stackTrace;
    public HashMap<String, String> requestParams;
    public int respCode;
    public String respBody;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("url: ").append(url).append("\n").
                append("stackTrace: ").append(stackTrace).append("\n")
                .append("callBackCls: ").append(callBackCls).append("\n");
        return stringBuilder.toString();
    }
}
