/*
 * Describes a received HTTP response: the request it answers, the status code and message, the
 * headers, the server address it came from, and a body. Fields are set on a Builder and fixed by
 * build, which also turns the collected headers into HiHttpHeaders. Body offers the payload as a
 * stream, bytes or a string, and Trace records the address the request went to.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * The response to a HiRequest.
 */
public class HiResponse {
    private final HiRequest mRequest;
    private final int mCode;
    private final String mMessage;
    private final HiHttpHeaders mHeaders;
    private final Trace mTrace;
    private final Body mBody;

    private HiResponse(Builder builder) {
        mRequest = builder.mRequest;
        mCode = builder.mCode;
        mMessage = builder.mMessage;
        // The headers are built at this moment, so headers added to the Builder afterwards do not
        // reach this response.
        mHeaders = builder.mHeaders.build();
        mTrace = builder.mTrace;
        mBody = builder.mBody;
    }

    /**
     * @return true for a 2xx status
     */
    public boolean isSuccessful() {
        // Only codes 200 to 299 pass. A Builder never given a code keeps -1 and reads as failed,
        // and so do 304 and 404.
        return mCode >= 200 && mCode < 300;
    }

    public HiRequest getRequest() {
        return mRequest;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public HiHttpHeaders getHeaders() {
        return mHeaders;
    }

    public Trace getTrace() {
        return mTrace;
    }

    public Body getBody() {
        return mBody;
    }

    public static class Builder {
        private HiRequest mRequest;
        /**
         * -1 marks a response built without a status code.
         */
        private int mCode = -1;
        private String mMessage;
        private final HiHttpHeaders.Builder mHeaders = new HiHttpHeaders.Builder();
        private Trace mTrace;
        private Body mBody;

        public Builder request(HiRequest request) {
            mRequest = request;
            return this;
        }

        public Builder code(int code) {
            mCode = code;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // A null name or value is refused by the headers builder with
            // IllegalArgumentException.
            mHeaders.add(name, value);
            return this;
        }

        public Builder trace(Trace trace) {
            mTrace = trace;
            return this;
        }

        public Builder body(Body body) {
            mBody = body;
            return this;
        }

        public HiResponse build() {
            return new HiResponse(this);
        }
    }

    /**
     * The body of a response; it can be read once.
     */
    public abstract static class Body {
        public abstract InputStream getInputStream() throws HttpException;

        /**
         * @return the length in bytes, or -1 if unknown
         */
        public abstract long contentLength();

        public abstract byte[] bytes() throws HttpException;

        public abstract String string() throws HttpException;
    }

    /**
     * Where a request went: the socket address of the server it was sent to.
     */
    public static class Trace {
        /**
         * May be null when the builder of the trace had no address.
         */
        private final InetSocketAddress mAddress;

        public Trace(InetSocketAddress address) {
            mAddress = address;
        }

        public InetSocketAddress getAddress() {
            return mAddress;
        }

        @Override
        public String toString() {
            return "Trace{" + mAddress + "}";
        }
    }
}
