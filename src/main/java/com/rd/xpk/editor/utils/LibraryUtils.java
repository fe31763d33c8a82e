/*
 * Asks NativeLoader to load the library, which it does at most once, then reports whether that
 * worked.
 */
package com.rd.xpk.editor.utils;

/**
 * Whether the engine's native library could be loaded (it is loaded on first ask).
 */
public class LibraryUtils {
    public static boolean isLibraryLoaded() {
        NativeLoader.loadLibrary();
        return NativeLoader.loaded;
    }
}
