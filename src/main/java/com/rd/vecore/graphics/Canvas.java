/*
 * Only wraps a render target id, fixed at construction; nativeInit is implemented in native code.
 */
package com.rd.vecore.graphics;

/**
 * The canvas a custom-drawn medium draws on, for the engine's render target.
 */
public class Canvas {
    public final int renderTarget;

    public Canvas(int renderTarget) {
        this.renderTarget = renderTarget;
    }

    public static native void nativeInit();
}
