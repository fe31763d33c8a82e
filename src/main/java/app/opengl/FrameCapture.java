/*
 * Reads the pixels of an EGL surface into a Bitmap. The caller must already have made eglCore's
 * context and this surface current, or capture throws. A negative width or height makes capture
 * query the surface for its size; subclasses such as the offscreen one fill in the surface and
 * size.
 */
package app.opengl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.IntBuffer;

/**
 * Base class for frame capture.
 */
@TargetApi(17)
public class FrameCapture {

    public EglCore eglCore;
    /**
     * Stays EGL_NO_SURFACE until a subclass assigns one, and -1 for either size means query the
     * surface.
     */
    public EGLSurface surface = EGL14.EGL_NO_SURFACE;
    public int width = -1;
    public int height = -1;

    public FrameCapture(EglCore eglCore){
        this.eglCore = eglCore;
    }

    public Bitmap capture() throws IOException {
        EGLContext expectedContext = eglCore.context;
        EGLSurface expectedSurface = surface;

        // The check compares against the current draw surface.
        boolean expectedContextCurrent =
                expectedContext.equals(EGL14.eglGetCurrentContext()) &&
                        expectedSurface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
        if (!expectedContextCurrent) {
            throw new RuntimeException("Expected EGL context/surface is not current");
        }

        int currentWidth = width;
        if (currentWidth < 0) {
            int[] value = new int[1];
            EGL14.eglQuerySurface(eglCore.display, surface, EGL14.EGL_WIDTH, value, 0);
            currentWidth = value[0];
        }

        int currentHeight = height;
        if (currentHeight < 0) {
            int[] value = new int[1];
            EGL14.eglQuerySurface(eglCore.display, surface, EGL14.EGL_HEIGHT, value, 0);
            currentHeight = value[0];
        }

        // Call glReadPixels() to read the frame
        int rawWidth = currentWidth;
        int rawHeight = currentHeight;
        // The buffer holds one int per pixel, each carrying that pixel's four RGBA bytes; for
        // example, 1280×720 needs 921,600 ints.
        int[] raw = new int[rawWidth * rawHeight];
        IntBuffer wrapper = IntBuffer.allocate(raw.length);
        GLES20.glReadPixels(0, 0, currentWidth, currentHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, wrapper);
        GlUtil.checkGlError("glReadPixels");
        int[] intData = wrapper.array();
        // GL rows start at the bottom; flip them vertically
        for (int y = 0; y < rawHeight; ++y) {
            for (int x = 0; x < rawWidth; ++x) {
                // Output row y takes GL row h-1-y; for example, with h = 720, row 0 comes from row
                // 719.
                raw[y * rawWidth + x] = intData[(rawHeight - 1 - y) * rawWidth + x];
            }
        }

        try {
            // The flipped rows are the picture as shown; the caller owns the returned bitmap.
            Bitmap bmp = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(raw));
            return bmp;
        } finally {
            // The finally block runs whether or not bitmap creation throws.
            System.gc();
        }
    }

}
