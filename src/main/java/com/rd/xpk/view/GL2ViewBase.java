/*
 * Sets up a GLSurfaceView whose renderer is also told when the surface goes. The constructor calls
 * initRenderer before the subclass constructor's body runs, so the subclass's own fields are not
 * yet set there. surfaceDestroyed queues the renderer's onSurfaceDestroyed on the GL thread before
 * handing on to the default handling.
 */
package com.rd.xpk.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the engine renders its preview in: a GLSurfaceView whose renderer also hears when
 * the surface goes. The subclass sets its renderer up in initRenderer, called on construction.
 */
public abstract class GL2ViewBase extends GLSurfaceView {
    private Renderer renderer;

    public interface Renderer extends GLSurfaceView.Renderer {
        void onSurfaceDestroyed(GL10 gl);
    }

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks for no GLES 3, 32-bit colour and a 16-bit depth buffer.
        initRenderer(false, 32, 16);
    }

    public abstract void initRenderer(boolean useGLES3, int eglBits, int depthBits);

    /**
     * RGBA 8888 for 32 bits a pixel, otherwise RGB 565, with the given depth buffer.
     */
    public void setEGLConfigChooser(boolean useGLES3, int eglBits, int depthBits) {
        if (eglBits >= 32) {
            setEGLConfigChooser(8, 8, 8, 8, depthBits, 0);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, depthBits, 0);
        }
    }

    public void setRenderer(Renderer renderer) {
        // Kept so surfaceDestroyed can reach the renderer. GLSurfaceView accepts setRenderer only
        // once per view.
        this.renderer = renderer;
        super.setRenderer(renderer);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderer != null) {
            // The callback runs on the GL thread, with a null GL since none is at hand here.
            final Renderer r = renderer;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    r.onSurfaceDestroyed(null);
                }
            });
        }
        super.surfaceDestroyed(holder);
    }
}
