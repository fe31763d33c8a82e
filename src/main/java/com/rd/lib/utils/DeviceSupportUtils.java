package com.rd.lib.utils;

import android.os.Build;

public class DeviceSupportUtils {
    /**
     * Whether the device's encoder can write every frame as a key frame (from Android 5).
     */
    public static boolean checkSupportAllKeyFrame() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
