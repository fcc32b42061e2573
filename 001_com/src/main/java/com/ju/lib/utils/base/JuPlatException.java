package com.ju.lib.utils.base;

/**
 * Failure of a platform-library call, with an error code beside the message.
 */
public class JuPlatException extends Exception {
    public final int code;

    public JuPlatException(int code, String message) {
        super(message);
        this.code = code;
    }
}
