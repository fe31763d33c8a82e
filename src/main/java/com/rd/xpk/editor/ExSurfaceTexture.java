/*
 * Wraps an Android SurfaceTexture for a native engine, which reaches it only through a weak
 * reference. The constructor registers that reference and creates the texture on the given GL
 * texture name. It then sets a 1x1 buffer, posts one transparent frame and latches it. Native code
 * then drives the object by numeric event codes: wait for and latch a frame, hand out or drop the
 * Surface, resize the buffer, or release everything. The producer side, onFrameAvailable, and the
 * consumer side, waitAndUpdate, meet on frameLock through the frameAvailable flag. Each latched
 * frame's transform matrix is passed back to native code.
 */
package com.rd.xpk.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.rd.xpk.editor.utils.LogUtils;

import java.lang.ref.WeakReference;

public final class ExSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener,
        SurfaceTextureProvider {
    public final static String TAG="ExSurfaceTexture";
    /**
     * release() calls native_release only while this is nonzero.
     */
    public long m_lNativeContext;
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    /**
     * The last buffer size passed to setDefaultBufferSize. Both start at 0, so the constructor's
     * first 1x1 call always applies.
     */
    public int width, height;

    /**
     * Guards frameAvailable: onFrameAvailable sets it and notifies, and waitAndUpdate waits on it
     * and clears it.
     */
    final public Object frameLock = new Object();
    // 标明新的帧是否可用
    public boolean frameAvailable;
    // 帧可用回调
    public SurfaceTexture.OnFrameAvailableListener frameListener;

    /**
     * Filled with 1s at construction, overwritten by getTransformMatrix on each latched frame, and
     * set to null by release().
     */
    public float[] transformMatrix;

    /**
     * 创建SurfaceTexture
     * 
     * @param textureName
     *            纹理名称
     */
    public ExSurfaceTexture(int textureName) {
        // native_setup receives only a WeakReference, so postEventFromNative returns null once
        // this object has been collected.
        init();
        transformMatrix = new float[16];
        for (int i = 0; i < transformMatrix.length; i++)
            transformMatrix[i] = 1;

        surfaceTexture = new SurfaceTexture(textureName);
        surfaceTexture.setOnFrameAvailableListener(this);
        // 设置缓冲区大小
        setBufferSize(1, 1);

        // 绘背景
        Surface canvasSurface = new Surface(surfaceTexture);
        // Uses the hardware canvas from API 23 (M) and the software lockCanvas on older releases.
        Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? canvasSurface.lockHardwareCanvas()
                : canvasSurface.lockCanvas(null);

        // One transparent frame is posted and latched below, so the texture holds defined content
        // before native code first samples it. The temporary Surface is released straight after.
        canvas.drawColor(Color.TRANSPARENT);
        canvasSurface.unlockCanvasAndPost(canvas);
        canvasSurface.release();
        // updateTEX
        surfaceTexture.updateTexImage();
    }

    /**
     * Skips setDefaultBufferSize when the size is unchanged.
     */
    private void setBufferSize(int destWidth, int destHeight) {
        if (width != destWidth || height != destHeight) {
            surfaceTexture.setDefaultBufferSize(destWidth, destHeight);
            width = destWidth;
            height = destHeight;
        }
    }

    /**
     * Dispatches native requests by what. Code 1 waits up to arg1 ms for a frame and latches it,
     * returning Boolean.TRUE or null. Code 2 returns the lazily created Surface, and code 3
     * releases only that Surface, so a later code 2 builds a new one. Code 4 releases everything.
     * Code 5 resizes the buffer only when both sides are positive, so 0x480 is ignored. Code 6
     * returns the SurfaceTexture. Any other code returns null.
     */
    @SuppressWarnings("unused")
    public static Object postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        final ExSurfaceTexture texture = (ExSurfaceTexture) ((WeakReference) weakThiz).get();
        if (texture == null) {
            return null;
        }
        if (what == 1) {
            return texture.waitAndUpdate(arg1) ? Boolean.TRUE : null;
        } else if (what == 2) {
            return texture.getSurface();

        } else if (what == 3) {
            if (texture.surface != null) {
                texture.surface.release();
                texture.surface = null;
            }
        } else if (what == 4) {
            texture.release();
        } else if (what == 5) {
            if (arg1 > 0 && arg2 > 0)
                // 设置SurfaceTexture 缓存数据的大小
                texture.setBufferSize(arg1, arg2);
        } else if (what == 6) {
            return texture.getSurfaceTexture();
        }

        return null;
    }

    /**
     * Builds one Surface on first use and reuses it until code 3 or release() drops it.
     */
    public Surface getSurface() {
        if (surface == null)
            surface = new Surface(surfaceTexture);
        return surface;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * The listener is called outside frameLock. If the flag is still set, the previous frame was
     * never consumed, and the next updateTexImage latches only the newest image.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        if (frameListener != null)
            frameListener.onFrameAvailable(st);

        synchronized (frameLock) {
            if (frameAvailable) {
                LogUtils.w(TAG, " frame could be dropped");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Fields are set to null as they are released, so a second call skips the Surface and the
     * SurfaceTexture.
     */
    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.detachFromGLContext();
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (m_lNativeContext != 0) {
            native_release();
        }
        transformMatrix = null;
        frameListener = null;
    }

    @Override
    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        frameListener = listener;
    }

    /**
     * With timeoutMs > 0 it waits once, and a wake-up that finds no frame counts as a timeout
     * rather than waiting again. With timeoutMs <= 0 it never waits and returns false unless a
     * frame is already pending. An interrupt returns false and leaves the flag as it was.
     */
    private boolean waitAndUpdate(int timeoutMs) {
        boolean result = true;

        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    if (timeoutMs > 0)
                        frameLock.wait(timeoutMs);
                    if (!(frameAvailable)) {
                        // 等待超时
                        result = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    LogUtils.d("HWCodec", "updateTexImage called," + e.toString());
                    return false;
                }
            }
            // The flag is cleared before latching, so a frame that arrives during updateTexImage
            // sets it again and the next call latches that frame.
            frameAvailable = false;
        }
        if (result) {
            try {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                native_setTransformMatrix(transformMatrix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    private void init() {
        WeakReference<ExSurfaceTexture> weak = new WeakReference<ExSurfaceTexture>(this);
        native_setup(weak);
    }

    /**
     * Static native setup, called from SurfaceRenderer.initializeNative.
     */
    public static native void native_init();

    private native void native_setup(Object selfRef);

    private native void native_release();

    private native void native_finalize();

    private native void native_setTransformMatrix(float[] matrix);
}
