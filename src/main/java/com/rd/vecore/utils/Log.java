/*
 * Passes debug, error, info and warning messages, with or without a Throwable, straight to
 * LogUtils.
 */
package com.rd.vecore.utils;

import com.rd.xpk.editor.utils.LogUtils;

/**
 * Has no state and adds no filtering or formatting; each of the eight static methods makes a
 * single call to the matching LogUtils method with the same arguments.
 */
public class Log {
    public static void d(String tag, String message) {
        LogUtils.d(tag, message);
    }

    public static void e(String tag, String message) {
        LogUtils.e(tag, message);
    }

    public static void i(String tag, String message) {
        LogUtils.i(tag, message);
    }

    public static void w(String tag, String message) {
        LogUtils.w(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        LogUtils.d(tag, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        LogUtils.e(tag, message, throwable);
    }

    public static void i(String tag, String message, Throwable throwable) {
        LogUtils.i(tag, message, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        LogUtils.w(tag, message, throwable);
    }
}
