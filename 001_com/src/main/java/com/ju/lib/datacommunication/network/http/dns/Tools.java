/*
 * Converts seconds to whole milliseconds, rounding half up: 0.0015 seconds gives 2.
 */
package com.ju.lib.datacommunication.network.http.dns;

public class Tools {

    public static long toMilliSecond(double seconds) {
        return Math.round(seconds * 1000);
    }
}
