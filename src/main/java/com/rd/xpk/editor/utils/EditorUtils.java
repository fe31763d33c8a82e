/*
 * Static helpers with no shared state. They give a media type from a file's extension, the size of
 * the app package, debugger and API-level checks, and a power-of-two sample size for decoding
 * bitmaps.
 */
package com.rd.xpk.editor.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.util.Locale;

/**
 * Helpers of the editor: media types, platform checks and decoding sizes.
 */
public class EditorUtils {

    /**
     * The media type of a file from its extension, e.g. "video/mp4"; "" when unknown.
     */
    public static String getMimeType(String path) {
        // Takes everything after the last dot and lower-cases it in the US locale, so the device's
        // locale casing rules can't change the match. With no dot, the whole path is taken.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "mp4": case "m4v": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "mov": return "video/quicktime";
            case "mp3": return "audio/mpeg";
            case "aac": return "audio/aac";
            case "m4a": return "audio/mp4";
            case "wav": return "audio/wav";
            case "ogg": return "audio/ogg";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            default: return "";
        }
    }

    /**
     * The size of the app's package in bytes, as text.
     */
    public static String getFormatPackageSizeInfo(Context context) {
        // The length in bytes of the installed package file; File.length gives 0 if the file can't
        // be read.
        return String.valueOf(new File(context.getApplicationInfo().sourceDir).length());
    }

    public static boolean getDebuggable() {
        // True only while a debugger is attached, not merely because the app was built debuggable.
        return Debug.isDebuggerConnected();
    }

    /**
     * The engine's log file; null logs to the standard error stream.
     */
    public static String getFileLogPath() {
        return null;
    }

    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasKITKAT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The largest power of two that keeps the decoded picture at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Doubles only while halving once more would still keep both sides at or above the
        // request. Example: 4000x3000 requested at 1000x1000 gives 2, since a sample of 4 would
        // make the height 750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
