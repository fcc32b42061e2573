/*
 * Builds a form-encoded request body from name/value pairs. The type is
 * application/x-www-form-urlencoded unless it is overridden. The Builder URL-encodes each pair as
 * it is added and keeps the pairs in insertion order in a list; it also stores the raw pairs in a
 * map that getContent returns. contentLength and writeTo walk the same encoded list and emit
 * name=value items joined by '&' as UTF-8 bytes, so the two must stay in step or the declared
 * length will not match the bytes sent.
 */
package com.ju.lib.datacommunication.network.http.core.request;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HiFormBody extends HiRequest.Body {
    private final List<UrlEncodeNameValuePair> mPairs;
    private final String mContentType;
    /**
     * Holds the raw, unencoded pairs; a repeated name keeps only its last value here, while mPairs
     * keeps every occurrence.
     */
    private final HashMap<String,String> pairsMaps;

    private HiFormBody(Builder builder,HashMap<String,String> pairsMap) {
        mPairs = new ArrayList<>(builder.mPairs);
        // This is the builder's own map, not a copy, so later add calls on that builder also show
        // up in getContent.
        pairsMaps = pairsMap;
        mContentType = builder.mContentType;
    }

    public HashMap<String,String> getContent() {
      return pairsMaps;
    }

    @Override
    public String contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() throws IOException{
        int size = mPairs.size();
        long len = 0;

        // Counts exactly the bytes writeTo produces: pairs a=1 and b=xy give 3 for the first pair,
        // then 1 for '&' plus 4 for b=xy, so 8 in total for a=1&b=xy.
        for (int i = 0; i < size; i++) {
            if (i > 0)  len++; //&需要占用一个byte
            len += mPairs.get(i).getName().getBytes("UTF-8").length;
            len+=1; //=也需要占用一个byte
            len += mPairs.get(i).getValue().getBytes("UTF-8").length;
        }

        // Only a body with no pairs yields zero here.
        if(len<=0){
            len = -1;//header 会设置-1 或数据长度, 不能设置0.
        }
        return len;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        int size = mPairs.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) out.write('&');
            UrlEncodeNameValuePair pair = mPairs.get(i);
            out.write(pair.getName().getBytes("UTF-8"));
            out.write('=');
            out.write(pair.getValue().getBytes("UTF-8"));
        }
    }

    public static final class Builder{
        private final List<UrlEncodeNameValuePair> mPairs = new ArrayList<>();
        private final HashMap<String,String>  pairsMap = new HashMap<>();
        private String mContentType = "application/x-www-form-urlencoded";
        public Builder(){

        }

        public Builder add(Map<String,String> pairs){
            pairsMap.putAll(pairs);
            // Pairs are appended in the map's iteration order, which for a HashMap argument is not
            // the caller's insertion order.
            for(Map.Entry<String,String> entry : pairs.entrySet()){
               mPairs.add(new UrlEncodeNameValuePair(entry.getKey(),entry.getValue()));
            }
            return this;
        }

        public Builder add(String name,String value){
            pairsMap.put(name,value);
            mPairs.add(new UrlEncodeNameValuePair(name,value));
            return this;
        }

        public Builder contentType(String contentType){
            // A null argument is ignored and the current type is kept.
            if(contentType != null){
                mContentType = contentType;
            }
            return this;
        }

        public HiFormBody build(){
            return new HiFormBody(this,pairsMap);
        }

    }


    private static class UrlEncodeNameValuePair{
        final String mName;
        final String mValue;

        UrlEncodeNameValuePair(String name, String value) {
            try {
                // Encoding uses the platform default charset, while the body bytes are later taken
                // as UTF-8; a null value is sent as an empty string, giving key= on the wire.
                mName = URLEncoder.encode(name, Charset.defaultCharset().name());
                mValue = URLEncoder.encode(value == null ? "" : value, Charset.defaultCharset().name());
            }catch (UnsupportedEncodingException e){
                // Wraps the checked exception so that the constructor, and therefore Builder.add,
                // throws only unchecked exceptions.
                throw new IllegalArgumentException("name  = "+name+", value = "+value);
            }
        }

        String getName() {
            return mName;
        }

        String getValue() {
            return mValue;
        }

    }
}
