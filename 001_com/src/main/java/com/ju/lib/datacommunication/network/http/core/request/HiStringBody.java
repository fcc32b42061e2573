/*
 * Wraps another request body and keeps a separate string form of its content. Length, content type
 * and the written bytes all come from the wrapped body. The stored string is used only by
 * getContent, which reads it as a JSON object and flattens its top-level keys into a string map.
 * Nothing here checks that the string matches what the wrapped body writes.
 */
package com.ju.lib.datacommunication.network.http.core.request;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包装真实的body，同时保留其字符串形式的内容
 */
public class HiStringBody extends HiRequest.Body {

    /**
     * 真实的body 如、FORM body,JSON body
     */
    HiRequest.Body realBody;

    /**
     * 真实的body 对应的字符串内容
     */
    String content;

    public HiStringBody(HiRequest.Body realBody, String content) {
        this.realBody = realBody;
        this.content = content;
    }

    @Override
    public long contentLength() throws IOException {
        return realBody.contentLength();
    }

    @Override
    public String contentType() {
        return realBody.contentType();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        realBody.writeTo(out);
    }

    /**
     *
     * @return 把 json 格式的 content 解析成的键值对，content 为空或解析失败时返回 null
     */
    public HashMap<String,String> getContent() {
       if(content == null)
           return null;
        JSONObject jsonP;
        try {
            jsonP = new JSONObject(content) ;
        } catch (JSONException e) {
            HttpLog.w("HiStringBody"," parse content failed ");
            e.printStackTrace();
            return null;
        }
        // Each top-level value is converted with optString, so numbers, booleans and nested
        // objects or arrays end up as their text form.
        HashMap<String,String> hashMap = new HashMap<>();
        Iterator iterator = jsonP.keys() ;
        while(iterator.hasNext()) {
            String key = iterator.next().toString();
           hashMap.put(key,jsonP.optString(key));
        }
        return hashMap;
    }
}
