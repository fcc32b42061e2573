/*
 * Remembers, for one check type, the text already saved, and builds the text to append for a new
 * trace. Type-specific lines are added to non-repeats, and the result is added to content before
 * it is returned.
 */
package com.ju.lib.datacommunication.network.http.debug;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

class DebugInfo {
    DebugCheckType debugCheckType;
    public String content = "";

    DebugInfo(DebugCheckType debugCheckType, String content) {
        this.debugCheckType = debugCheckType;
        this.content =  content == null ? "" : content;
    }

    String getUnDuplicateData(DebugTrace trace) {
        String data = trace.toString();

        // The repeat test uses only url, stack and callback, so the same call site is saved once
        // even when its params or codes differ.
        if(this.content.contains(data)) {
            HttpLog.i("DebugHelper", " has the same stackTrace, do not save ");
            return null;
        }

        switch (debugCheckType) {
            case Url:
                break;
            case Param:
                data += "params: " + trace.requestParams.toString() + "\n";
                break;
            case RespBody:
            case RespCode:
                // 无论是 body 还是 code 错误码的异常，都需要添加 响应的错误码、错误内容
                // 以及需要记录请求的 url、请求的参数。这两个数据
                data += "params: " + trace.requestParams.toString() + "\n";
                data += "respCode" + ":" + trace.respCode + "\n";
                data += "respBody" + ":" + trace.respBody + "\n";
                break;
        }

        this.content += data;
        return data;
    }
}
