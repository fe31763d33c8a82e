/*
 * Drives a camera preview through a native GL renderer. onSurfaceCreated creates the camera
 * texture and SurfaceTexture, loads filters and reports readiness, and onSurfaceChanged records
 * the surface size and forces reconfiguration. Each onDrawFrame call then advances a stage
 * machine. Stage 1 only moves to 2. Stage 2 pushes the surface, frame and output sizes to native
 * code once all are positive. Stage 3 latches the camera image, renders it with the current filter
 * ids and hands a RenderFrameData to the callback. RendererCallback supplies all outside state
 * (rotation, sizes, pause and stop flags, players, filter streams) and receives the lifecycle
 * events. Pending flags are consumed at the next drawn frame, and a main-looper Handler carries
 * custom frame bitmaps into native code.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.xpk.editor.utils.LogUtils;
import com.rd.xpk.editor.utils.NativeLoader;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.model.PreviewConfig;
import com.rd.recorder.widget.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OPENGL ES 2.0的实现,继承自Renderer
 */
public class GL2Renderer implements GLSurfaceView.Renderer {
    public static String TAG = "GL2Renderer";

    static {
        // The native methods declared below need the library loaded before any instance is used.
        NativeLoader.loadLibrary();
    }

    public RendererCallback callback;
    public int textureId;
    public SurfaceTexture surfaceTexture;
    /**
     * Refilled from the SurfaceTexture on every rendered frame and shared by reference with
     * renderData, so consumers of renderData see the latest matrix.
     */
    public final float[] transformMatrix = new float[16];
    /**
     * Render state: 1 after initialization, 2 while waiting to push configuration, 3 while frames
     * are drawn. updateSize drops it back to 2.
     */
    public int stage;
    public int[] filterIds;
    public boolean frontCamera;

    public int surfaceWidth;
    public int surfaceHeight;
    public int frameWidth;
    public int frameHeight;

    // filter2
    public int[] secondaryFilterIds = null;
    /**
     * Passed unchanged to native rendering. setFilterIds and setFilterPath reset it to 1.
     */
    public double scale = 1;

    public String bitmapPath = null;

    public ICustomData customData;

    // native method
    private native int initilize();

    public native void initilizeAlienMaskBmp(Bitmap bmp);

    public native void initilizeCustomFrameBmp(Bitmap bmp);

    private native int initilizeFilter(int index, byte[] data);

    private native int initilizeFilterLookup(int index, byte[] data);

    private native int initilizeConfiguration(int[] filterIds, int cameraRotation, int cameraWidth, int cameraHeight);

    public native void renderFrameFace(Bitmap frameFaceBmp);

    private native int renderPreivewData(int[] filterIds, int[] secondaryFilterIds, double scale, float[] preMat, int cameraOrientation, int textureId, int customFrameFlag, float[] texMat, float cameraRatio);

    public native void renderOSD(Bitmap bmp, int alignMode, int verticalOffset);

    private native void setFacingFrontCamera(boolean isFacingFrontCamera, int cameraRotation);

    private native int setCameraTarget(boolean enable, float left, float top, float right, float bottom);

    private native void setCameraTargetOffset(float offset);

    private native void release();

    private native int initPlayer(RdMediaPlayer[] players);

    public long m_nNativeHandle;

    /**
     * While true, the next stage-3 frame is cleared and reported as dropped instead of being
     * rendered. It is set on surface change, after configuration when a texture callback exists,
     * and while the callback reports stopped.
     */
    public boolean drawPending = false;

    public boolean active = true;

    public boolean renderingEnabled = true;

    /**
     * Guards the frame sizes and stage changes shared between updateSize and the stage-2
     * configuration.
     */
    public Object lock = new Object();

    public RenderFrameData renderData = new RenderFrameData();

    /**
     * Both flags are consumed at the start of the next drawFrame, so the native calls they trigger
     * run inside frame drawing.
     */
    public boolean cameraTargetPending = false;
    public boolean playerInitPending = false;

    /**
     * True when the device lacks all-key-frame support. Then the first front-camera frame after
     * each setDrawPending is not delivered to onFrameRendered.
     */
    public boolean skipFirstFrame = true;

    public void requestPlayerInit() {
        playerInitPending = true;
    }

    public GL2Renderer(RendererCallback callback, String path) {
        this.bitmapPath = path;
        this.callback = callback;
        // With beautify enabled the primary filter list starts with two ids; otherwise it is a
        // single zero id.
        if (callback.isBeautifyEnabled()) {
            filterIds = new int[]{0, 65538};
        } else {
            filterIds = new int[1];
        }

        skipFirstFrame = !DeviceSupportUtils.checkSupportAllKeyFrame();
    }

    public Bitmap alienMaskBitmap;

    @Override
    @SuppressLint("NewApi")
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A missing or undecodable mask leaves alienMaskBitmap null, and the native mask setup
        // below is skipped.
        if (!TextUtils.isEmpty(bitmapPath)) {
            try {
                alienMaskBitmap = BitmapFactory.decodeFile(bitmapPath);
            } catch (Exception e) {
                e.printStackTrace();
                alienMaskBitmap = null;
            }
        }

        // Frame delivery needs EGL14, available from API 17, to pass the current context. Below
        // that no frames are reported.
        canShareContext = Build.VERSION.SDK_INT >= 17;
        if (callback.getTextureCallback() != null) {
            onPlayerReleased();
        }

        // initilize returns the GL texture id that the SurfaceTexture streams camera frames into.
        // getInitState exposes this same value.
        textureId = initilize();
        surfaceTexture = new SurfaceTexture(textureId);

        stage = 1;

        // Filters load after the texture exists and before the callback learns that the surface is
        // ready.
        loadFilters();

        if (Build.VERSION.SDK_INT >= 17) {
            callback.onSurfaceTextureReady(this, surfaceTexture, EGL14.eglGetCurrentContext(), textureId);
        }

        notifyState(this, 1);

        if (null != alienMaskBitmap) {
            initilizeAlienMaskBmp(alienMaskBitmap);
        }
        callback.onInitDone();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    private void onPlayerReleased() {
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        surfaceWidth = width;
        surfaceHeight = height;
        // Rendering is disabled and drawPending is set, so the first frame at the new size is
        // cleared rather than drawn with the old configuration. updateSize then lowers the stage
        // to 2 to reconfigure.
        callback.setRenderingEnabled(false);

        callback.onPrepareRender();
        setDrawPending(true);
        this.updateSize();
        callback.onRendererStopped();
        // Players and camera target are sent to native code again on the next frame, because the
        // surface changed.
        playerInitPending = true;
        cameraTargetPending = true;
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // The callback is told first, while the SurfaceTexture is still valid. The frame listener
        // is removed before the texture is released.
        callback.onRendererDestroyed(this);
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // This is the native release declared above, freeing native state after the texture is
        // gone.
        release();
        if (alienMaskBitmap != null) {
            if (!alienMaskBitmap.isRecycled()) {
                alienMaskBitmap.recycle();
            }
            alienMaskBitmap = null;
        }
    }

    private void attachPlayers() {
        if (callback.getPlayers() != null) {
            initPlayer(callback.getPlayers());
        }
    }

    public boolean canShareContext = true;

    public boolean frontCameraFrame = false;

    @SuppressLint("NewApi")
    private void drawFrame() {
        if (cameraTargetPending) {
            cameraTargetPending = false;
            RectF bounds = callback.getCameraTarget();
            if (bounds != null) {
                // The target rectangle is sent only when requested; a null rectangle disables
                // targeting.
                setCameraTarget(true, bounds.left, bounds.top, bounds.right, bounds.bottom);
            } else {
                setCameraTarget(false, 0, 0, 0, 0);
            }
        }
        // The offset is sent on every frame, unlike the rectangle.
        setCameraTargetOffset(callback.getCameraTargetOffset());
        if (playerInitPending) {
            playerInitPending = false;
            attachPlayers();
        }
        switch (stage) {
            case 1:
                // The first frame after initialization only advances the stage, leaving
                // configuration to the next frame.
                stage = 2;
                break;
            case 2:
                // Configuration waits until both surface and frame sizes are known. resetSize sets
                // the frame sizes to -1 to hold rendering here.
                if (frameWidth <= 0 || frameHeight <= 0 || surfaceWidth <= 0 || surfaceHeight <= 0) {
                    return;
                }
                synchronized (lock) {
                    int rotation = callback.getRotation();
                    PreviewConfig size = new PreviewConfig();
                    size.setSurfaceSize(surfaceWidth, surfaceHeight);
                    size.setFrameSize(frameWidth, frameHeight);

                    size.setFrontCamera(frontCamera);

                    RecorderConfig.Size requiredFrameSize = callback.getOutputSize();


                    // The packed surface, frame and front-camera config goes to native code
                    // together with the rotation and the callback's output size.
                    initilizeConfiguration(size.getConfig(), rotation, requiredFrameSize.width, requiredFrameSize.height);

                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    stage = 3;
                    callback.setRenderingEnabled(false);
                    // With a texture callback present, the first frame after configuration is
                    // dropped.
                    if (callback.getTextureCallback() != null) {
                        setDrawPending(true);
                    }
                }
                break;
            case 3:

                // State 0 is reported on every stage-3 frame; state 1 is reported on
                // initialization and on size updates.
                notifyState(this, 0);
                if (surfaceTexture != null) {
                    // Latching the newest camera image is serialized with any other code that
                    // holds callback.getLock().
                    synchronized (callback.getLock()) {
                        surfaceTexture.updateTexImage();
                    }
                    // While stopped, drawPending stays set and only a clear is issued, so the
                    // first frame after the stop ends is also dropped.
                    if (callback.isStopped()) {
                        setDrawPending(true);
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glFlush();
                        GLES20.glFinish();
                    } else if (drawPending || callback.isPaused()) {
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glFlush();
                        GLES20.glFinish();
                        renderFrameFace(null);
                        callback.onFrameDropped();
                        setDrawPending(false);
                    } else {

                        surfaceTexture.getTransformMatrix(transformMatrix);
                        renderData.transformMatrix = transformMatrix;
                        renderData.filterIds = filterIds;
                        renderData.secondaryFilterIds = secondaryFilterIds;
                        renderData.scale = scale;

                        // This is an assignment, not a comparison: the front-camera result is kept
                        // in frontCameraFrame for the delivery check below.
                        if (frontCameraFrame = callback.isFrontCamera()) {
                            // without a texture callback the camera texture itself is drawn
                            final int drawnTexture = callback.getTextureCallback() != null ? callback.getTextureCallback().onDrawFrame(textureId, transformMatrix, 1) : textureId;
                            final int previewTexture;
                            // If the texture callback returned a different texture, native
                            // rendering draws that one. If it returned the camera texture itself,
                            // 0 is passed, as in the other branch.
                            if (drawnTexture != textureId) {
                                previewTexture = drawnTexture;
                                renderData.textureId = previewTexture;
                                renderData.customFrameFlag = 0;

                            } else {
                                previewTexture = 0;
                                renderData.textureId = 0;
                                renderData.customFrameFlag = 0;
                            }
                            renderPreivewData(filterIds, secondaryFilterIds, scale,
                                    transformMatrix,
                                    callback.getCameraOrientation(),
                                    previewTexture, 0, callback.getTexMatrix(),
                                    callback.getAspectRatio());
                        } else {
                            // The other branch refreshes the custom frame bitmap through the
                            // main-thread handler and draws the face bitmap before rendering.
                            handler.post(frameRunnable);
                            renderFrameFace(callback.getFaceBitmap());
                            renderPreivewData(filterIds, renderData.secondaryFilterIds, scale,
                                    renderData.transformMatrix,
                                    callback.getCameraOrientation(), 0, 0,
                                    callback.getTexMatrix(),
                                    callback.getAspectRatio()
                            );
                            // renderData gets texture 0 and customFrameFlag 1, so a later
                            // renderPreview call passes these instead of the 0 flag used just
                            // above.
                            renderData.textureId = 0;
                            renderData.customFrameFlag = 1;
                        }
                        renderData.renderer = this;

                        if (canShareContext) {
                            if (frontCameraFrame) {
                                // 不支持全关键帧的设备丢弃首帧回调
                                if (!skipFirstFrame || (skipFrameCount >= 1)) {
                                    callback.onFrameRendered(this, EGL14.eglGetCurrentContext(), surfaceTexture, renderData);
                                } else {
                                    skipFrameCount++;
                                }
                            } else {
                                callback.onFrameRendered(this, EGL14.eglGetCurrentContext(), surfaceTexture, renderData);
                            }
                        }
                    }
                }
                break;
        }
    }

    public Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // A missing data source, or a null or recycled bitmap, clears the custom frame through
            // MSG_CLEAR_BITMAP.
            if (customData == null) {
                handler.obtainMessage(MSG_CLEAR_BITMAP).sendToTarget();
                return;
            }
            Bitmap temp = customData.getBmp();
            if (null == temp || temp.isRecycled()) {
                handler.obtainMessage(MSG_CLEAR_BITMAP).sendToTarget();
                return;
            }

            // The previous bitmap is recycled only when it is a different object, so a source that
            // returns the same bitmap each time keeps it usable.
            if (null != customFrameBitmap && customFrameBitmap != temp && !customFrameBitmap.isRecycled()) {
                customFrameBitmap.recycle();
            }
            handler.obtainMessage(MSG_SET_BITMAP, temp).sendToTarget();
            customFrameBitmap = temp;

        }
    };
    public Bitmap customFrameBitmap = null;

    public boolean bitmapShown = false;

    /**
     * Message codes for the main-looper handler: CLEAR is SET plus one.
     */
    public int MSG_SET_BITMAP = 0x0038;
    public int MSG_CLEAR_BITMAP = MSG_SET_BITMAP + 1;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SET_BITMAP) {
                // Runs on the main looper, so the native custom-frame upload happens there, not on
                // the GL thread.
                synchronized (this) {
                    //显示图片
                    Bitmap bitmap = (Bitmap) msg.obj;
                    initilizeCustomFrameBmp(bitmap);
                    if (!bitmapShown) {
                        bitmapShown = true;
                    }

                }
            } else if (msg.what == MSG_CLEAR_BITMAP) {
                synchronized (this) {
                    //清理图片
                    if (bitmapShown) {
                        bitmapShown = false;
                    }
                    initilizeCustomFrameBmp(null);

                }
            }
            // Any frameRunnable still queued is removed after each message, collapsing repeated
            // posts from drawFrame.
            handler.removeCallbacks(frameRunnable);
        }
    };


    private void loadFilters() {
        try {
            String[] filters = callback.getFilterNames();
            if (filters == null || filters.length <= 0) {
                callback.onNoFilters();
            } else {
                boolean first = true;
                for (String filterName : filters) {
                    try {
                        // Names have the form number-rest. The leading number is the filter id,
                        // and the whole name is opened under the filter folder. A name whose
                        // prefix is not numeric is skipped by the inner catch.
                        String[] tokens = filterName.split("-");
                        if (tokens.length > 0) {
                            int filterType = Integer.parseInt(tokens[0]);
                            // first is true only for the first name that parses.
                            callback.getFilterList(filterType, first);
                            loadFilterFile(filterType, "filter/" + filterName);

                            first = false;
                        }
                    } catch (Exception error) {
                    }
                }
            }

            // Map keys must parse as decimal filter ids; the values are stream names passed to
            // openFilterStream.
            Map<String, String> filterMap = callback.getFilterMap();
            if (filterMap != null) {
                Iterator<String> iter = filterMap.keySet().iterator();
                while (iter.hasNext()) {
                    String id = iter.next();
                    loadFilterFile(Integer.parseInt(id), filterMap.get(id));
                }
            }
        } catch (IOException error) {
        }

        if (secondaryFilterIds != null) {
            // The secondary chain starts empty on a new surface because its first id is zeroed.
            secondaryFilterIds[0] = 0;
        }

        // When the primary id is 256 or more, the last lookup image in filterPath is loaded into
        // the new GL context under id 256.
        if (filterIds != null && filterIds[0] >= 256) {
            LogUtils.i(TAG, "initializeAllFilters: " + Arrays.toString(filterIds) + "   " + filterPath);
            loadLookupFilter(filterPath);
        }

    }


    private boolean loadFilterFile(int index, String fileName) {
        try {
            InputStream in = callback.openFilterStream(fileName);
            // available() sizes the buffer and a single read fills it. The method returns false
            // after the native load, and true if any step threw.
            byte[] buf = new byte[in.available()];
            in.read(buf);
            in.close();

            int ret = initilizeFilter(index, buf);
            if (ret < 0) {
                LogUtils.e(TAG, "Initilize camera filter failed!");
            }
            return false;
        } catch (Exception er) {
            return true;
        }
    }

    public void init() {
        // Creates the native texture and resets the stage without creating a new SurfaceTexture.
        textureId = initilize();
        stage = 1;
        notifyState(this, 1);
    }

    public void setFilterIds(int[] filterIds) {
        this.filterIds = filterIds;
        scale = 1;
    }

    public void updateSize() {
        synchronized (lock) {
            // Example: a 1280x720 preview at rotation 90 gives a 720 wide, 1280 high frame; at
            // rotation 0 or 180 the sizes stay as given.
            PreviewConfig size = callback.getPreviewSize();
            int rotation = callback.getRotation();
            // Any running stage falls back to 2 so the next frame re-sends the configuration.
            // Stage 1 is left alone.
            if (stage > 2) {
                stage = 2;
            }
            if (rotation % 180 != 0) {
                frameWidth = size.getHeight();
                frameHeight = size.getWidth();
            } else {
                frameWidth = size.getWidth();
                frameHeight = size.getHeight();
            }
            if (stage >= 2) {
                stage = 2;
            }
            notifyState(this, 1);
        }
    }

    public void resetSize() {
        // Negative sizes keep stage 2 from configuring until updateSize runs again.
        frameWidth = frameHeight = -1;
    }

    public void requestCameraTarget() {
        cameraTargetPending = true;
    }

    public int getInitState() {
        return textureId;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setDrawPending(boolean drawPending) {
        // Resetting the counter makes skipFirstFrame apply again to the next front-camera frame.
        skipFrameCount = 0;
        this.drawPending = drawPending;
    }

    public int skipFrameCount = 0;

    public void setFilterPath(String path) {
        loadLookupFilter(path);
        scale = 1;
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame();
    }


    public String filterPath;

    private boolean loadLookupFilter(String path) {
        return loadLookupBitmap(256, path);
    }

    private boolean loadLookupBitmap(int id, String path) {
        try {
            if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                // The buffer uses 4 bytes per pixel, so a 512x512 lookup image needs 1,048,576
                // bytes.
                ByteBuffer buffer = ByteBuffer.allocate(bmp.getWidth() * bmp.getHeight() * 4);
                bmp.copyPixelsToBuffer(buffer);
                bmp.recycle();

                byte[] data = buffer.array();
                // filterPath changes only when the file exists and decodes, since the other cases
                // return earlier or throw.
                filterPath = path;
                int ret = initilizeFilterLookup(id, data);

                if (ret < 0) {
                    LogUtils.e(TAG, "initializeFilterLookup camera filter failed!");
                }
                buffer.clear();
            }
            return false;
        } catch (Exception e) {
            return true;
        }


    }

    public void setFilters(int[] filters, int[] secondaryFilters, double scale) {
        filterIds = filters;
        this.secondaryFilterIds = secondaryFilters;
        this.scale = scale;
    }

    public void setFilters(String path, int[] filters, String secondPath, int[] secondaryFilters, double scale) {
        // Each lookup image is loaded under the first id of its chain. filterPath is restored
        // afterwards so it names the primary image that loadFilters reloads.
        loadLookupBitmap(filters[0], path);
        String primaryPath = filterPath;
        loadLookupBitmap(secondaryFilters[0], secondPath);
        // A new surface reloads the primary lookup.
        filterPath = primaryPath;
        filterIds = filters;
        this.secondaryFilterIds = secondaryFilters;
        this.scale = scale;
    }

    public int getFilterId() {
        if (filterIds != null) {
            // Returns the primary chain's first id, or 0 when no chain is set.
            return filterIds[0];
        }
        return 0;
    }


    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        // The rotation is read when the camera is switched and sent with the facing. frontCamera
        // also feeds the next stage-2 configuration.
        int rotation = callback.getRotation();
        setFacingFrontCamera(frontCamera, rotation);
    }

    public static interface RendererCallback {
        void onNoFilters();

        void onRendererStopped();

        RdMediaPlayer[] getPlayers();

        float getCameraTargetOffset();

        float getAspectRatio();

        boolean isStopped();

        RectF getCameraTarget();

        void onInitDone();

        void onPrepareRender();

        void setRenderingEnabled(boolean enable);

        void onFrameDropped();

        boolean isBeautifyEnabled();

        RecorderConfig.Size getOutputSize();

        void onSurfaceTextureReady(GL2Renderer renderer, SurfaceTexture surface, EGLContext context, int textureId);

        void onFrameRendered(GL2Renderer renderer, EGLContext ct, SurfaceTexture st, RenderFrameData data);

        int getCameraOrientation();

        float[] getTexMatrix();

        void onRendererDestroyed(GL2Renderer renderer);

        boolean isFrontCamera();

        Object getLock();

        Bitmap getFaceBitmap();

        void onRendererStateChanged(GL2Renderer renderer, int state);

        boolean isPaused();

        InputStream openFilterStream(String fileName) throws IOException;

        IRecorderTextureCallBack getTextureCallback();

        String[] getFilterNames() throws IOException;

        List<String> getFilterList(int id, boolean add);

        int getRotation();

        PreviewConfig getPreviewSize();

        Map<String, String> getFilterMap();

    }

    private void notifyState(GL2Renderer renderer, int state) {
        callback.onRendererStateChanged(renderer, state);
    }

    public void renderPreview(RenderFrameData data) {
        // Replays a stored RenderFrameData with the current orientation, texture matrix and aspect
        // ratio. A null argument is ignored.
        if (data != null) {
            renderPreivewData(data.filterIds, data.secondaryFilterIds, data.scale, data.transformMatrix, callback.getCameraOrientation(), data.textureId, data.customFrameFlag, callback.getTexMatrix(), callback.getAspectRatio()
            );
        }
    }
}
