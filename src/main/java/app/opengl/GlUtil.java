package app.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Some OpenGL utility functions.
 */
public class GlUtil {

    /** Identity matrix for general use.  Don't modify or life will get weird. */
    public static final float[] IDENTITY_MATRIX;

    static {
        // setIdentityM fills the 4x4 column-major matrix with ones on the diagonal.
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Checks for glError and throws if set.
     */
    public static void checkGlError(String op) {
        int error;
        // Only one error flag is read and thrown per call. Any others stay queued for the next
        // check.
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            throw new RuntimeException(msg);
        }
    }
}
