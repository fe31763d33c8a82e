/*
 * Drives GL2Renderer through its surface lifecycle of creation, a size change, several draws and
 * destruction, while the Camera callback records what the renderer reports back. The renderer asks
 * the callback for everything about the camera: preview size, rotation, output size, filter names
 * and streams, and the texture callback used for front-camera frames. A second test plays a file
 * through AudioPlayer on Robolectric's shadow media player. It schedules an info event on a 1000
 * ms file and advances the main looper to deliver it and the completion.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Looper;

import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.model.PreviewConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import valberel.glitchvideoeditor.glitchvideoeffect.TestMedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder parts: the camera preview renderer on the engine stand-in, and the audio player
 * on the device's media player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderTest {

    /** A camera screen as the renderer sees it: a 1280x720 camera turned 90 degrees. */
    static class Camera implements GL2Renderer.RendererCallback {
        /**
         * Callback names, in the order the renderer called them.
         */
        final List<String> events = new ArrayList<>();
        /**
         * A copy of each rendered frame's data.
         */
        final List<RenderFrameData> rendered = new ArrayList<>();
        /**
         * Null until the test sets it; the renderer reads it through getTextureCallback, and the
         * change shows on the next draw.
         */
        IRecorderTextureCallBack textureCallback;
        /**
         * Switched by the test and reported through isFrontCamera.
         */
        boolean front;

        public void onNoFilters() { events.add("no filters"); }
        public void onRendererStopped() { }
        public RdMediaPlayer[] getPlayers() { return null; }
        public float getCameraTargetOffset() { return 0; }
        public float getAspectRatio() { return 16f / 9f; }
        public boolean isStopped() { return false; }
        public RectF getCameraTarget() { return null; }
        public void onInitDone() { events.add("init done"); }
        public void onPrepareRender() { }
        public void setRenderingEnabled(boolean enable) { }
        public void onFrameDropped() { events.add("dropped"); }
        public boolean isBeautifyEnabled() { return false; }
        /**
         * The output is portrait 720 by 1280, which is the 1280 by 720 preview turned 90 degrees.
         */
        public RecorderConfig.Size getOutputSize() { return new RecorderConfig.Size(720, 1280); }
        public void onSurfaceTextureReady(GL2Renderer r, SurfaceTexture s, EGLContext c, int texture) { events.add("texture " + texture); }
        public void onFrameRendered(GL2Renderer r, EGLContext ct, SurfaceTexture st, RenderFrameData data) {
            // Only the checked fields are copied, so a later frame cannot change a recorded entry
            // if the renderer passes the same object again.
            RenderFrameData copy = new RenderFrameData();
            copy.filterIds = data.filterIds;
            copy.textureId = data.textureId;
            copy.customFrameFlag = data.customFrameFlag;
            rendered.add(copy);
        }
        public int getCameraOrientation() { return 90; }
        public float[] getTexMatrix() { return new float[16]; }
        public void onRendererDestroyed(GL2Renderer renderer) { events.add("destroyed"); }
        public boolean isFrontCamera() { return front; }
        /**
         * The callback object itself is the lock the renderer asks for.
         */
        public Object getLock() { return this; }
        public Bitmap getFaceBitmap() { return null; }
        public void onRendererStateChanged(GL2Renderer renderer, int state) { }
        public boolean isPaused() { return false; }
        /**
         * Each filter stream holds just the bytes of the filter's name.
         */
        public InputStream openFilterStream(String name) { return new ByteArrayInputStream(name.getBytes()); }
        public IRecorderTextureCallBack getTextureCallback() { return textureCallback; }
        public String[] getFilterNames() { return new String[]{"1-warm"}; }
        public List<String> getFilterList(int id, boolean add) { return null; }
        public int getRotation() { return 90; }
        public PreviewConfig getPreviewSize() {
            PreviewConfig config = new PreviewConfig();
            config.setFrameSize(1280, 720);
            return config;
        }
        /**
         * A single filter with id "2", mapped to its path.
         */
        public Map<String, String> getFilterMap() { return Collections.singletonMap("2", "filter/2-cold"); }
    }

    @Test
    public void rendererLoadsFiltersConfiguresRendersAndHandsFramesOn() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File mask = TestMedia.image(dir, "mask.png", 8, 8);
        File lookup = TestMedia.image(dir, "lookup.png", 16, 16);
        Camera camera = new Camera();
        // The mask image path is given at construction.
        GL2Renderer renderer = new GL2Renderer(camera, mask.getPath());

        renderer.onSurfaceCreated(null, null);
        assertTrue(renderer.getInitState() > 0);
        assertNotNull(renderer.getSurfaceTexture());
        // The texture is reported before init done.
        assertEquals("texture " + renderer.textureId, camera.events.get(0));
        assertEquals("init done", camera.events.get(1));
        renderer.onSurfaceChanged(null, 720, 1280);
        // Width and height come straight from the onSurfaceChanged arguments.
        assertEquals(720, renderer.frameWidth);
        assertEquals(1280, renderer.frameHeight);

        renderer.setFilterIds(new int[]{3});
        renderer.setFilterPath(lookup.getPath());
        assertEquals(lookup.getPath(), renderer.filterPath);
        // Four draws leave the renderer at stage 3 with only one frame handed on, so the earlier
        // draws hand on nothing.
        for (int i = 0; i < 4; i++) renderer.onDrawFrame(null);
        assertEquals(3, renderer.stage);
        assertEquals(1, camera.rendered.size());
        assertArrayEquals(new int[]{3}, camera.rendered.get(0).filterIds);
        // The rendered frame carries the filter ids set above and a custom frame flag of 1.
        assertEquals(1, camera.rendered.get(0).customFrameFlag);
        // with two lookups, a new surface reloads the first
        renderer.setFilters(lookup.getPath(), new int[]{3}, mask.getPath(), new int[]{4}, 1);
        // After setFilters, filterPath is still the first lookup.
        assertEquals(lookup.getPath(), renderer.filterPath);

        // the front camera's frame goes through the texture callback when there is one
        camera.front = true;
        renderer.setFrontCamera(true);
        renderer.onDrawFrame(null);
        // With no texture callback set, the front-camera frame is handed on with texture id 0.
        assertEquals(0, camera.rendered.get(1).textureId);
        // The callback returns a replacement texture id, here the input plus 100.
        camera.textureCallback = (texture, matrix, flag) -> texture + 100;
        renderer.onDrawFrame(null);
        // The frame now carries the callback's result.
        assertEquals(renderer.textureId + 100, camera.rendered.get(2).textureId);

        // Destroying notifies the callback last and drops the surface texture.
        renderer.onSurfaceDestroyed(null);
        assertEquals("destroyed", camera.events.get(camera.events.size() - 1));
        assertEquals(null, renderer.getSurfaceTexture());
    }

    @Test
    public void audioPlayerPlaysAFileAndCallsItsOwnListeners() throws Exception {
        File song = TestMedia.audio(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3", 1000);
        // Robolectric media info for a file 1000 ms long with no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // At 300 ms the player raises info code 701 with extra 0.
        info.scheduleInfoAtOffset(300, 701, 0);
        // Registers that info under this file's data source so the shadow player uses it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), info);
        List<String> heard = new ArrayList<>();
        AudioPlayer player = new AudioPlayer();
        // The casts give each lambda one of AudioPlayer's own listener types for these setters.
        player.setOnPreparedListener((AudioPlayer.OnPreparedListener) mp -> heard.add("prepared"));
        player.setOnInfoListener((AudioPlayer.OnInfoListener) (mp, what, extra) -> heard.add("info " + what));
        player.setOnCompletionListener((AudioPlayer.OnCompletionListener) mp -> heard.add("completed"));
        player.setOnErrorListener((AudioPlayer.OnErrorListener) (mp, what, extra) -> heard.add("error " + what));
        player.setDataSource(song.getPath());
        player.prepareAsync();
        // Running the main looper delivers the prepared callback.
        shadowOf(Looper.getMainLooper()).idle();
        player.start();
        // Advancing 1100 ms passes both the 300 ms info and the 1000 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(List.of("prepared", "info 701", "completed"), heard);

        // the listener handles the error, so no completion follows it
        shadowOf(player).invokeErrorListener(100, 1);
        // Only the error entry is added.
        assertEquals(List.of("prepared", "info 701", "completed", "error 100"), heard);
        player.release();
    }
}
