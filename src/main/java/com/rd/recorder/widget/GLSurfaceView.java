/*
 * Lets the recorder inflate the engine's GL view from a layout; initRenderer always asks for a
 * version 2 client context, and useGLES3 only reaches the config chooser.
 */
package com.rd.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rd.xpk.view.GL2ViewBase;

/**
 * The recorder's GL view: the engine's GL view, with OpenGL ES 2.
 */
public class GLSurfaceView extends GL2ViewBase {

    public interface Renderer extends GL2ViewBase.Renderer {
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initRenderer(boolean useGLES3, int eglBits, int depthBits) {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(useGLES3, eglBits, depthBits);
    }
}
