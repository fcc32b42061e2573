/*
 * Holds one failed request's details for reporting: the URL without its query, an error category,
 * an optional sub-code, message and server address, plus key-value parameters. The constructor
 * splits the query string into the parameter map. Setters chain by returning the same object.
 * toMap flattens the scalar fields into a string map, while the parameters are read separately
 * through getRequestParams.
 */
package com.ju.lib.datacommunication.network.http.error;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;

public class RequestFailedBean {

    private String url;
    private String ip;
    private NetworkErrorEnum code;
    private String subCode; // 失败子码
    private String failMsg; // 失败信息
    private HashMap<String, String> requestParams = new HashMap<>(); //传递需要埋点的参数；

    /**
     * An empty url or a null code is only logged: url stays null, nothing is parsed, and code is
     * still assigned.
     */
    public RequestFailedBean(NetworkErrorEnum code, String url) {
        if (TextUtils.isEmpty(url) || code == null) {
            HttpLog.e("RequestFailedBean", " url or code cannot be null ");
        } else if (url.contains("?")) {
            String[] urls = url.split("\\?");
            this.url = urls[0];
            parseUrlQuery(urls.length > 1 ? urls[1] : null);
        } else {
            this.url = url;
        }
        this.code = code;
    }

    public String url() {
        return url;
    }

    public RequestFailedBean code(NetworkErrorEnum code) {
        this.code = code;
        return this;
    }

    public RequestFailedBean failMsg(String failMsg) {
        this.failMsg = failMsg;
        return this;
    }

    public RequestFailedBean subCode(String subCode) {
        this.subCode = subCode;
        return this;
    }

    public RequestFailedBean ip(String ip) {
        this.ip = ip;
        return this;
    }

    public boolean isLocalNetworkDisConnect() {
        return code == NetworkErrorEnum.LocalNetworkDisConnect;
    }

    /**
     * Merges into the existing map, so values here replace same-named keys parsed from the URL; a
     * null map is ignored.
     */
    public RequestFailedBean requestParams(HashMap<String, String> requestParams) {
        if (HttpLog.isHttpStackLogAble()) {
            HttpLog.i("RequestFailedBean", " requestParams: ", requestParams);
        }
        if (requestParams != null) {
            this.requestParams.putAll(requestParams);
        }
        return this;
    }

    public HashMap<String, String> getRequestParams() {
        return requestParams;
    }

    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        // The enum ordinal is sent rather than its name, so SSLException becomes "3".
        map.put("code", String.valueOf(code.ordinal()));
        map.put("url", url);
        if (!TextUtils.isEmpty(subCode)) {
            map.put("subCode", subCode);
        }
        if (!TextUtils.isEmpty(failMsg)) {
            // Truncation rewrites the field itself, so later toString calls also show at most 100
            // characters.
            if (failMsg.length() > 100) {
                failMsg = failMsg.substring(0, 100);
            }
            map.put("failMsg", failMsg);
        }
        if (!TextUtils.isEmpty(ip)) {
            map.put("parsedIp", ip);
        }
        return map;
    }

    /**
     * 解析url中的参数；
     *
     * @param urlQuery url的参数列表；
     */
    private void parseUrlQuery(String urlQuery) {
        if (TextUtils.isEmpty(urlQuery)) {
            return;
        }
        String[] queryArray = urlQuery.split("&");
        String[] querys;
        for (String item : queryArray) {
            querys = item.split("=");
            // Pairs without exactly one '=' are skipped: 'a=b=c' splits into three parts, and 'a='
            // into one because trailing empties are dropped; '=v' is skipped by the empty-key
            // check.
            if (querys.length == 2 && !TextUtils.isEmpty(querys[0])) {
                requestParams.put(querys[0], querys[1]);
            }
        }
        if (HttpLog.isHttpStackLogAble()) {
            HttpLog.i("RequestFailedBean", " parseUrlQuery: ", requestParams);
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RequestFailedBean{");
        stringBuilder.append("url=").append(url);
        stringBuilder.append(", code=").append(code);
        stringBuilder.append(", subCode=").append(subCode);
        stringBuilder.append(", failMsg=").append(failMsg);
        // Parameters are printed only while stack logging is enabled.
        if (HttpLog.isHttpStackLogAble()) {
            stringBuilder.append(", requestParams=").append(requestParams);
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

}
