/*
 * Tests that OffscreenCapture reads a 4 by 3 surface into a Bitmap with rows flipped from GL's
 * bottom-first order and columns unchanged. Two Robolectric shadows replace the GL calls.
 * CurrentSurfaceEGL14 remembers the surface and context last made current, and RowsGLES20 fills
 * the read buffer with a known grey ramp and reports no errors.
 */
package app.opengl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.nio.Buffer;
import java.nio.IntBuffer;

import static org.junit.Assert.assertEquals;

/**
 * An offscreen capture of a size. Robolectric has no GL: the device's part is played by shadows
 * whose surface is current once made current and whose pixels come bottom row first, as GL's do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {OffscreenCaptureTest.CurrentSurfaceEGL14.class, OffscreenCaptureTest.RowsGLES20.class})
public class OffscreenCaptureTest {

    @Implements(EGL14.class)
    public static class CurrentSurfaceEGL14 extends ShadowEGL14 {
        /**
         * Static, so the last makeCurrent call is seen by every later query in the run.
         */
        static EGLSurface current;
        static android.opengl.EGLContext currentContext;

        @Implementation
        protected static boolean eglMakeCurrent(android.opengl.EGLDisplay display, EGLSurface draw, EGLSurface read, android.opengl.EGLContext context) {
            // Always succeeds and records the draw surface; the read surface is ignored.
            current = draw;
            currentContext = context;
            return true;
        }

        @Implementation
        protected static android.opengl.EGLContext eglGetCurrentContext() {
            return currentContext;
        }

        @Implementation
        protected static EGLSurface eglGetCurrentSurface(int which) {
            return current;
        }
    }

    /** Frame rows in GL order: the pixel in row r from the bottom, column c is grey 10 * r + 50 * c. */
    @Implements(GLES20.class)
    public static class RowsGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            IntBuffer out = (IntBuffer) pixels;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // For a 4 by 3 read, grey runs from 0 at row 0, column 0 up to 20 + 150 = 170
                    // at row 2, column 3.
                    int grey = 10 * row + 50 * col;
                    // The same grey fills the red, green and blue channels, with the top byte
                    // fully set.
                    out.put(0xFF000000 | grey << 16 | grey << 8 | grey);
                }
            }
        }

        @Implementation
        protected static int glGetError() {
            return GLES20.GL_NO_ERROR;
        }
    }

    @Test
    public void captureHasTheSizeTheTopRowFirstAndIsNotMirrored() throws Exception {
        EglCore core = new EglCore(null, 0);
        OffscreenCapture capture = new OffscreenCapture(core, 4, 3);
        // The capture's surface is made current first, because the shadow answers surface queries
        // from the last makeCurrent.
        core.makeCurrent(capture.surface);
        Bitmap picture = capture.capture();
        assertEquals(4, picture.getWidth());
        assertEquals(3, picture.getHeight());
        // the top row is GL's last row, and left stays left
        assertEquals(20, picture.getPixel(0, 0) & 0xFF);
        // Top right is GL row 2, column 3, which gives 20 + 150 = 170.
        assertEquals(170, picture.getPixel(3, 0) & 0xFF);
        // The bottom left of the bitmap is GL row 0, column 0, which gives grey 0.
        assertEquals(0, picture.getPixel(0, 2) & 0xFF);
    }
}
