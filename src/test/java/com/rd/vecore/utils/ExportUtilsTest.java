/*
 * Runs each export entry point of the video utilities on clips built by the test media helper:
 * fast join, reverse and fast reverse of video and audio, compression with and without cancel,
 * WebP compression of a time range, audio extraction and copying a watermark asset. A single
 * recording listener serves both export and compress callbacks, and the test waits until a result
 * arrives. Wrong inputs are expected to report their error code at once, before any wait. Content
 * providers are installed and the SDK initialised before each test.
 */
package com.rd.vecore.utils;

import android.content.Context;

import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VideoConfig;
import com.rd.veuisdk.SdkEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import valberel.glitchvideoeditor.glitchvideoeffect.AppRunner;
import valberel.glitchvideoeditor.glitchvideoeffect.TestMedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The export calls of the app's video code, each writing its file through the engine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportUtilsTest {
    /**
     * Application context for the SDK and the exports.
     */
    private Context context;
    /**
     * Folder where the source clips and the export outputs are written.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Providers are installed before the SDK is initialised, since the exports run through the
        // app as it runs on a device.
        new AppRunner().installProviders();
        context = RuntimeEnvironment.getApplication();
        SdkEntry.initialize(context);
        dir = context.getExternalFilesDir("export");
    }

    /** Records an export; a cancel request can stop it at its first progress. */
    static class Export implements ExportListener, ExportUtils.CompressVideoListener {
        /**
         * Set by either start callback; cancelAtProgress turns the return value of onExporting
         * into a stop request.
         */
        boolean started, cancelAtProgress;
        /**
         * MIN_VALUE means no result yet, since zero is the success code; -1 means no progress
         * reported.
         */
        int result = Integer.MIN_VALUE, progress = -1;
        String outFile;

        public void onExportStart() { started = true; }
        public boolean onExporting(int p, int max) { progress = p; return !cancelAtProgress; }
        public void onExportEnd(int r) { result = r; }
        public void onCompressStart() { started = true; }
        public void onProgress(int p, int max) { progress = p; }
        /**
         * A finished compression records its output path and counts as success, 0.
         */
        public void onCompressComplete(String out) { outFile = out; result = 0; }
        public void onCompressError(int code) { result = code; }

        /**
         * Blocks until either listener interface reports a result, success or error.
         */
        void await() throws InterruptedException {
            AppRunner.waitFor(() -> result != Integer.MIN_VALUE);
        }
    }

    /**
     * A 2000 ms, 640 by 360 clip with the last flag true.
     */
    private File video(String name) throws Exception {
        return TestMedia.video(dir, name, 2000, 640, 360, true);
    }

    /**
     * Checks that two clips are joined into a non-empty file, and that an empty clip list reports
     * no media.
     */
    @Test
    public void fastSaveJoinsTheVideoClips() throws Exception {
        MediaObject first = new MediaObject(context, video("a.mp4").getPath());
        MediaObject second = new MediaObject(context, video("b.mp4").getPath());
        File out = new File(dir, "joined.mp4");
        Export export = new Export();
        ExportUtils.fastSave(context, out.getPath(), export, first, second);
        export.await();
        assertTrue(export.started);
        assertEquals(0, export.result);
        assertTrue(out.length() > 0);

        Export none = new Export();
        ExportUtils.fastSave(context, new java.util.ArrayList<>(), out.getPath(), none);
        // No wait is needed: the empty list is rejected synchronously.
        assertEquals(com.rd.vecore.VirtualVideo.RESULT_EDITOR_NO_MEDIA, none.result);
    }

    /**
     * Checks reverse at a chosen size, fast reverse of a trimmed clip, fast reverse of an audio
     * file by path and as a media object, and that reversing an audio file as video fails.
     */
    @Test
    public void reverseAndFastReverseOfVideoAndAudio() throws Exception {
        File src = video("r.mp4");
        Export reverse = new Export();
        File reversed = new File(dir, "reversed.mp4");
        ExportUtils.reverseSave(context, src.getPath(), reversed.getPath(), new VideoConfig().setVideoSize(320, 180), reverse);
        reverse.await();
        assertEquals(0, reverse.result);
        assertTrue(reversed.exists());

        MediaObject trimmed = new MediaObject(context, src.getPath());
        // Only half a second to one and a half seconds of the clip is reversed.
        trimmed.setTimeRange(0.5f, 1.5f);
        Export fast = new Export();
        File fastReversed = new File(dir, "fast-reversed.mp4");
        ExportUtils.fastReverseSave(context, trimmed, fastReversed.getPath(), fast);
        fast.await();
        assertEquals(0, fast.result);

        Export audio = new Export();
        File reversedAudio = new File(dir, "reversed.mp3");
        ExportUtils.fastReverseSave(context, TestMedia.audio(dir, "song.mp3", 3000).getPath(), reversedAudio.getPath(), audio);
        audio.await();
        assertEquals(0, audio.result);
        assertTrue(reversedAudio.length() > 0);
        Export audioObject = new Export();
        // The same audio file given as a media object must also reverse successfully into the same
        // output path.
        ExportUtils.fastReverseSave(context, new MediaObject(context, new File(dir, "song.mp3").getPath()), reversedAudio.getPath(), audioObject);
        audioObject.await();
        assertEquals(0, audioObject.result);

        Export notVideo = new Export();
        ExportUtils.reverseSave(context, new File(dir, "song.mp3").getPath(), reversed.getPath(), null, notVideo);
        // Read without waiting, so the -4 is reported before any export starts.
        assertEquals(-4, notVideo.result);
    }

    /**
     * Checks that compressing with this configuration writes the input's bytes unchanged to the
     * output and reports its path, and that cancelling right after starting leaves no output.
     */
    @Test
    public void compressWritesTheFileAndCancelStopsIt() throws Exception {
        File src = video("c.mp4");
        File out = new File(dir, "compressed.mp4");
        Export compress = new Export();
        ExportUtils.compressVideo(context, src.getPath(), out.getPath(),
                new ExportUtils.CompressConfig(2, 25, false, true, ExportUtils.CompressConfig.WATERMARK_LEFT_BOTTOM, 320, 180, null), compress);
        compress.await();
        assertTrue(compress.started);
        assertEquals(out.getPath(), compress.outFile);
        // A byte-for-byte match shows this configuration copies the source rather than re-encoding
        // it.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(out.toPath()));

        File cancelled = new File(dir, "cancelled.mp4");
        Export stopped = new Export();
        ExportUtils.compressVideo(context, src.getPath(), cancelled.getPath(),
                new ExportUtils.CompressConfig(2, false, true, ExportUtils.CompressConfig.WATERMARK_LEFT_BOTTOM, 0, 0, null), stopped);
        // Cancel is issued straight after the call, and the test waits for the shared static
        // editor to be cleared rather than for a result.
        ExportUtils.cancelCompress();
        AppRunner.waitFor(() -> ExportUtils.compressEditor == null);
        assertNull(stopped.outFile);
        // Neither a completion nor a file is left behind by the cancelled compression.
        assertFalse(cancelled.exists());
    }

    /**
     * Checks that a 0.5 to 1.25 second range of a clip compresses to a non-empty WebP, and that a
     * file that does not exist fails to open.
     */
    @Test
    public void webpCompressionKeepsTheTimeRange() throws Exception {
        File out = new File(dir, "part.webp");
        Export export = new Export();
        ExportUtils.compressVideoWebp(context, video("w.mp4").getPath(), out.getPath(), new VideoConfig(), 0.5f, 1.25f, export);
        export.await();
        assertEquals(out.getPath(), export.outFile);
        assertTrue(out.length() > 0);

        Export missing = new Export();
        ExportUtils.compressVideoWebp(context, new File(dir, "notes.txt").getPath(), out.getPath(), new VideoConfig(), 0.5f, 1.25f, missing);
        // The open failure is reported synchronously, before any wait.
        assertEquals(ExportUtils.CompressVideoListener.OPEN_VIDEO_FAILED, missing.result);
    }

    /**
     * Checks that the audio of a 0.5 to 1 second range is written to an m4a file, and that a clip
     * made with the audio flag off fails at once.
     */
    @Test
    public void backgroundMusicIsTakenOutOfAVideo() throws Exception {
        File out = new File(dir, "music.m4a");
        Export export = new Export();
        ExportUtils.getBackgroundMusicWithVideo(context, video("m.mp4").getPath(), 0.5f, 1f, out.getPath(), new VideoConfig(), export);
        export.await();
        assertEquals(out.getPath(), export.outFile);
        assertTrue(out.length() > 0);

        Export silent = new Export();
        // Same OPEN_VIDEO_FAILED code as for a missing file, with no wait.
        ExportUtils.getBackgroundMusicWithVideo(context, TestMedia.video(dir, "mute.mp4", 1000, 64, 64, false).getPath(), out.getPath(), null, silent);
        assertEquals(ExportUtils.CompressVideoListener.OPEN_VIDEO_FAILED, silent.result);
    }

    /**
     * Checks that an asset is copied out to a file of the asset's own size and that a missing
     * asset gives null.
     */
    @Test
    public void watermarkAssetIsCopiedToAFile() throws Exception {
        String path = ExportUtils.getWatermarkPath(context, "bold.otf");
        assertEquals(context.getAssets().open("bold.otf").available(), new File(path).length());
        assertNull(ExportUtils.getWatermarkPath(context, "missing.png"));
    }
}
