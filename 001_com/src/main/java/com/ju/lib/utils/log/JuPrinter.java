/*
 * Prints a stack trace at the caller by building an Exception with the message and never throwing
 * it.
 */
package com.ju.lib.utils.log;

public class JuPrinter {
    public static void printException(String msg) {
        new Exception(msg).printStackTrace();
    }
}
