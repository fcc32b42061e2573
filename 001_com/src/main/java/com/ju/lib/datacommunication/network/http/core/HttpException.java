/*
 * Reports a failed request with a numeric code and, when known, the trace of the server it
 * reached. The code is fixed at construction, while the trace can be attached later through
 * setTrace.
 */
package com.ju.lib.datacommunication.network.http.core;

/**
 * A failed request. Codes: 1001 connection or I/O error, 1002 response not deserializable,
 * 1003 signature check failed, -1 invalid url.
 */
public class HttpException extends Exception {
    private final int mCode;
    private HiResponse.Trace mTrace;

    public HttpException() {
        // The no-argument form carries code 0 and no message.
        this(0, null);
    }

    public HttpException(int code, String message) {
        super(message);
        mCode = code;
    }

    public HttpException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public HiResponse.Trace getTrace() {
        return mTrace;
    }

    public void setTrace(HiResponse.Trace trace) {
        mTrace = trace;
    }

    @Override
    public String toString() {
        // Appends the code so that logs show it beside the message.
        return super.toString() + " (code " + mCode + ")";
    }
}
