/*
 * Sets up an EGL14 display and an OpenGL ES context and keeps the chosen config for building
 * surfaces. When FLAG_TRY_GLES3 is set, a GLES3 context is tried first, with a fallback to GLES2;
 * otherwise GLES2 is used directly. Configs ask for 8-bit RGB with no alpha and can be made
 * recordable. Pbuffer and window surfaces are created from the stored display and config, and
 * makeCurrent binds one surface with the context. release tears everything down and resets the
 * fields, and finalize calls it if the display is still set. FrameCapture and OffscreenCapture use
 * the display, context and pbuffer surfaces from here.
 */
package app.opengl;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Core EGL state (display, context, config).
 * <p>
 * The EGLContext must only be attached to one thread at a time.  This class is not thread-safe.
 */
@TargetApi(17)
public class EglCore {

    /**
     * After release, these hold EGL_NO_DISPLAY, EGL_NO_CONTEXT and null. The constructor, release
     * and finalize test the display against EGL_NO_DISPLAY to decide whether setup is live.
     */
    public EGLDisplay display;
    public EGLContext context;
    public EGLConfig config;

    public EglCore(EGLContext sharedContext_, int flags) {
        EGLContext sharedContext;
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
        if (display != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }

        // A null shared context means no sharing.
        if (sharedContext_ == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        } else {
            sharedContext = sharedContext_;
        }

        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major version is written to index 0 and the minor version to index 1 of the same
        // array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // If no GLES3 config is found or context creation reports an error, context stays
        // EGL_NO_CONTEXT and the GLES2 path below runs. Calling eglGetError also clears the error,
        // so it does not leak into later checks.
        if ((flags & FLAG_TRY_GLES3) != 0) {
            EGLConfig eglConfig = chooseConfig(flags, 3);
            if (eglConfig != null) {
                EGLContext eglContext = EGL14.eglCreateContext(display, eglConfig, sharedContext,
                        new int[]{
                                EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                                EGL14.EGL_NONE
                        }, 0);
                int err = EGL14.eglGetError();
                if (err == EGL14.EGL_SUCCESS) {
                    config = eglConfig;
                    context = eglContext;
                }
            }
        }

        // On the GLES2 path, failure throws instead of falling back further.
        if (context == EGL14.EGL_NO_CONTEXT) {
            EGLConfig eglConfig = chooseConfig(flags, 2);
            if (eglConfig == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            EGLContext eglContext = EGL14.eglCreateContext(display, eglConfig, sharedContext,
                    new int[]{
                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                            EGL14.EGL_NONE
                    }, 0);
            checkEglError("eglCreateContext");
            config = eglConfig;
            context = eglContext;
        }
        int[] values = new int[1];
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONTEXT_CLIENT_VERSION,
                values, 0);
    }

    /**
     * Offscreen surface of the given size, built with the config chosen in the constructor. Any
     * EGL error is raised through checkEglError.
     */
    public EGLSurface createPbufferSurface(int width, int height) {
        // Create a pbuffer surface.
        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    /**
     * Creates an EGL surface associated with a Surface or SurfaceTexture.
     */
    public EGLSurface createWindowSurface(Object surface) {
        // Only Surface or SurfaceTexture instances are accepted.
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + surface);
        }

        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface,
                surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    /**
     * The context is unbound before it is destroyed, so the destroy can take effect. Because the
     * fields are reset afterwards, a second call skips all EGL work.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }

        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }

    /**
     * Reading the error also clears it, and the code appears in hex in the exception message.
     */
    public final void checkEglError(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * The list has 13 entries, so the placeholder pair sits at indices 10 and 11. With
     * FLAG_RECORDABLE it becomes EGL_RECORDABLE_ANDROID, 1. Without it, the first EGL_NONE at
     * index 10 ends the list there.
     */
    public final EGLConfig chooseConfig(int flags, int glesVersion) {
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 0,
                EGL14.EGL_RENDERABLE_TYPE, glesVersion >= 3
                ? EGLExt.EGL_OPENGL_ES3_BIT_KHR | EGL14.EGL_OPENGL_ES2_BIT
                : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,      // placeholder for recordable [@-3]
                EGL14.EGL_NONE
        };
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList[attribList.length - 3] = EGLExt.EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }
        // Only the first match is kept. If nothing matches, the slot stays null, which makes the
        // GLES2 path throw and the GLES3 path fall back.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            return null;
        }
        return configs[0];
    }

    /**
     * The same surface is used for both drawing and reading.
     */
    public void makeCurrent(EGLSurface eglSurface) {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (display != EGL14.EGL_NO_DISPLAY) {
                // Finalizers don't run on the thread that holds the EGL state, so a
                // context still current on another thread can't be fully released here.
                release();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * The flags are bits that can be combined; for example, 0x03 asks for both a recordable config
     * and a GLES3 attempt.
     */
    public static final int FLAG_RECORDABLE = 0x01;

    public static final int FLAG_TRY_GLES3 = 0x02;

}
