/*
 * Loads the engine's native library at most once under the class lock, and then has
 * SurfaceRenderer set up its native side.
 */
package com.rd.xpk.editor.utils;

import com.rd.xpk.editor.SurfaceRenderer;

/**
 * Loads the editing engine's native library once, then initialises its renderer classes.
 */
public class NativeLoader {
    public static boolean loaded;

    public static synchronized void loadLibrary() {
        if (loaded) return;
        try {
            System.loadLibrary("vecore");
            loaded = true;
            SurfaceRenderer.initializeNative();
        } catch (UnsatisfiedLinkError e) {
            // A load failure is only logged and leaves loaded false, so a later call tries again.
            LogUtils.e("NativeLoader", "engine library not loaded: " + e.getMessage());
        }
    }
}
