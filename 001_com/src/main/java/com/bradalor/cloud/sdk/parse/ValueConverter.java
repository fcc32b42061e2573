package com.bradalor.cloud.sdk.parse;

/**
 * Number conversions for reply text, with ResponseParser.parseIntOrDefault's rule: text that is not
 * a decimal number gives -1.
 */
class ValueConverter {

    static int parseNumber(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    static long parseTime(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }
}
