/*
 * Drives the playback view the way a screen does, adding a clip and calling start before the
 * view's surface exists, then creating the surface by hand. Preparation and the deferred start
 * only happen after surfaceCreated, so the order of calls here is what the test checks. A listener
 * records preparation, completion and the last reported position, and the test polls it while
 * playing, pausing, seeking near the end and playing to completion.
 */
package com.rd.xpk.editor;

import android.app.Activity;
import android.content.Context;

import com.rd.xpk.editor.modal.M;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import valberel.glitchvideoeditor.glitchvideoeffect.AppRunner;
import valberel.glitchvideoeditor.glitchvideoeffect.TestMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The preview view: sources added before its surface exists, then prepared, played, paused and
 * sought as a screen uses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhancePlaybackViewTest {

    /**
     * Records the view's callbacks; position is -1 until the first position report, and errors are
     * left unhandled by returning false.
     */
    static class Listener implements EnhancePlaybackView.PlaybackListener {
        boolean prepared, completed;
        int position = -1;

        public boolean onPlayerError(EnhancePlaybackView mp, int what, int extra) { return false; }
        public void onPlayerPrepared(EnhancePlaybackView mp) { prepared = true; }
        public void onPlayerCompletion(EnhancePlaybackView mp) { completed = true; }
        public void onGetCurrentPosition(EnhancePlaybackView mp, int positionMs) { position = positionMs; }
    }

    @Test
    public void startBeforeTheSurfacePlaysOnceItIsReady() throws Exception {
        // A real activity is set up so the view has a window to attach to once it becomes the
        // content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity.getApplicationContext();
        // The editor is initialised before any media object is made, and no path or option is
        // given.
        EnhanceVideoEditor.initialize(context, null, null, null, null);
        File dir = context.getExternalFilesDir("media");
        M clip = EnhanceVideoEditor.createMediaObject(context, TestMedia.video(dir, "view.mp4", 2000, 640, 360, false).getPath());

        EnhancePlaybackView view = new EnhancePlaybackView(activity, null);
        // the view sets itself up for GLES2 and asks for that context
        assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
        activity.setContentView(view);
        Listener listener = new Listener();
        view.setOnPlaybackListener(listener);
        assertTrue(view.addDataSource(clip));
        view.start();
        // Playback is requested but cannot begin without a surface.
        assertFalse(view.isPlaying());

        // Creating the surface is what triggers preparation and carries out the start requested
        // earlier.
        view.surfaceCreated(view.getHolder());
        AppRunner.waitFor(() -> listener.prepared);
        assertEquals(640, view.getVideoWidth());
        assertEquals(2000, view.getDuration());
        assertTrue(view.isPlaying());
        // A positive position shows frames are advancing, not just the playing flag.
        AppRunner.waitFor(() -> listener.position > 0);

        view.pause();
        assertFalse(view.isPlaying());
        // 1900 is 100 ms before the 2000 ms end, so playing on reaches completion quickly.
        view.seekTo(1900, 0);
        assertEquals(1900, view.getCurrentPosition());
        view.start();
        AppRunner.waitFor(() -> listener.completed);
        // The last reported position is exactly the clip's duration at completion.
        assertEquals(2000, listener.position);
        view.cleanUp();
    }
}
