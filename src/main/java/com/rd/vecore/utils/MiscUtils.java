/*
 * Static helpers; s2ms rounds to the nearest ms, so 0.0004 s gives 0.
 */
package com.rd.vecore.utils;

public class MiscUtils {
    /**
     * Seconds to milliseconds.
     */
    public static int s2ms(float seconds) {
        return Math.round(seconds * 1000);
    }
}
