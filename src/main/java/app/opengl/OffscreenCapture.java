/*
 * Gives FrameCapture a pbuffer surface of a fixed size from the EglCore, and records that size so
 * capture does not need to query it.
 */
package app.opengl;

import android.opengl.EGL14;

public class OffscreenCapture extends FrameCapture {

    public OffscreenCapture(EglCore eglCore, int width, int height){
        super(eglCore);
        if (super.surface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        super.surface = eglCore.createPbufferSurface(width, height);
        super.width = width;
        super.height = height;
    }

}
