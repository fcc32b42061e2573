/*
 * Carries an immutable HTTP request and gives each instance a process-unique id from a shared
 * counter. The stack that runs the request stores a cancel handle in the package field
 * mCancelable, which HttpStack reads back to cancel the call. The nested Body describes a payload
 * by its type, its length and a write to a stream. createBody builds such a body over a byte array
 * or a UTF-8 string.
 */
package com.ju.lib.datacommunication.network.http.core;

import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One HTTP request: url, method, headers, body and the signature that checks its response.
 */
public class HiRequest {
    public enum Method {
        GET, POST, HEAD, PUT, DELETE, PATCH
    }

    /**
     * Starts at 1 and is atomic, so requests created on different threads never share an id.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mId = sNextId.getAndIncrement();
    private final String mUrl;
    private final Method mMethod;
    private final HiHttpHeaders mHeaders;
    private final Body mBody;
    private final ISignature mSignature;
    private final Object mTag;

    /**
     * Bound by the stack that runs this request (HttpStack.bindCancelable).
     */
    volatile HttpStack.Cancelable mCancelable;

    public HiRequest(String url, Method method, HiHttpHeaders headers, Body body, ISignature signature, Object tag) {
        mUrl = url;
        mMethod = method;
        // A null headers argument becomes an empty set, so getHeaders never returns null.
        mHeaders = headers == null ? new HiHttpHeaders.Builder().build() : headers;
        mBody = body;
        mSignature = signature;
        mTag = tag;
    }

    public int getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public Method getMethod() {
        return mMethod;
    }

    public HiHttpHeaders getHeaders() {
        return mHeaders;
    }

    public Body getBody() {
        return mBody;
    }

    public ISignature getSignature() {
        return mSignature;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * The body of a request.
     */
    public abstract static class Body {
        /**
         * @return the media type, or null for none
         */
        public abstract String contentType();

        /**
         * @return the number of bytes writeTo writes, or -1 if unknown
         */
        public abstract long contentLength() throws IOException;

        public abstract void writeTo(OutputStream out) throws IOException;
    }

    public static Body createBody(final String type, final byte[] content) {
        // Checked eagerly so a bad body fails when it is created, not later when it is written.
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        return new Body() {
            @Override
            public String contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                // This is the byte count, not the character count. The string "é" gives 2 after
                // UTF-8 encoding.
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content);
            }
        };
    }

    public static Body createBody(String type, String content) {
        // UTF-8 is used whatever charset the type names. A null content throws
        // NullPointerException from getBytes.
        return createBody(type, content.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public String toString() {
        return "HiRequest{" + mId + ", " + mMethod + " " + mUrl + "}";
    }
}
