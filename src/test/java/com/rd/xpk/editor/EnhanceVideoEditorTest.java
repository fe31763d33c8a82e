/*
 * Tests the editing engine's Java side the way the app's video code calls it: initialisation,
 * creating media objects and reading their info, the ordered source list, filter chains and their
 * encoded parameters, output sizing, playback control, snapshots, all save modes with cancel, and
 * the custom filter registry. Every editor is built after the static initialise call, given
 * listeners, sources and prepare in that order, then released at the end of each test. One
 * listener object records save, prepare, info and completion events, and tests poll its fields
 * until the background work reports. The custom filter registry is static, so the tests that use
 * it clear it first.
 */
package com.rd.xpk.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomFilter;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.MediaParams;
import com.rd.xpk.editor.modal.SizedMedia;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valberel.glitchvideoeditor.glitchvideoeffect.AppRunner;
import valberel.glitchvideoeditor.glitchvideoeffect.TestMedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The editing engine's Java side on the engine stand-in, as the app's video code uses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhanceVideoEditorTest {
    /**
     * Application context used for every editor and media object.
     */
    private Context context;
    /**
     * Folder used both as the engine's working path and for the test media.
     */
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = context.getExternalFilesDir("media");
        // The media folder is also passed as the engine's working path.
        EnhanceVideoEditor.initialize(context, null, null, dir.getPath(), null);
        // the device's storage: 400 MB free for the saves
        org.robolectric.shadows.ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
    }

    /** Records what an editor reports. */
    static class Events implements EnhanceVideoEditor.SaveListener, EnhanceVideoEditor.PreparedListener,
            EnhanceVideoEditor.InfoListener, EnhanceVideoEditor.CompletionListener {
        /**
         * restarts counts only the restart info that auto-repeat sends; every other info code is
         * accepted and ignored.
         */
        boolean started, prepared, completed;
        /**
         * status stays MIN_VALUE until onSavePost, so any real result, including failure codes,
         * ends the wait.
         */
        int status = Integer.MIN_VALUE, lastProgress = -1, restarts;

        public void onSaveStart(EnhanceVideoEditor editor) { started = true; }
        public void onSavePost(EnhanceVideoEditor editor, int s) { status = s; }
        public void onSaving(EnhanceVideoEditor editor, int current, int threshold) { lastProgress = current; }
        public void onPrepared(EnhanceVideoEditor mp) { prepared = true; }
        public void onCompletion(EnhanceVideoEditor mp) { completed = true; }
        public boolean onInfo(EnhanceVideoEditor p, int what, int extra, Object info) {
            if (what == EnhanceVideoEditor.MEDIA_INFO_RESTART_WHILE_AUTO_REPEAT) restarts++;
            return true;
        }
    }

    /**
     * Listeners are set before prepare so the prepared event cannot fire before anyone listens;
     * each source must be accepted, and the call returns only after onPrepared.
     */
    private EnhanceVideoEditor preparedEditor(Events events, M... sources) throws Exception {
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        editor.setOnPreparedListener(events);
        editor.setOnInfoListener(events);
        editor.setOnCompletionListener(events);
        for (M m : sources) assertTrue(editor.addDataSource(m));
        assertTrue(editor.prepare(false, 0f));
        AppRunner.waitFor(() -> events.prepared);
        return editor;
    }

    /**
     * A 1280 by 720 clip with the last flag true, turned into a media object.
     */
    private M video(String name, int durationMs) throws Exception {
        return EnhanceVideoEditor.createMediaObject(context, TestMedia.video(dir, name, durationMs, 1280, 720, true).getPath());
    }

    /**
     * Checks that building an editor throws IllegalStateException while the static initialised
     * flag is false.
     */
    @Test
    public void editorsNeedTheOneTimeInitialisation() {
        EnhanceVideoEditor.initialized = false;
        try {
            new EnhanceVideoEditor(context);
            fail("made without initialisation");
        } catch (IllegalStateException expected) {
        }
        // Initialising again restores the static flag so later tests can build editors.
        EnhanceVideoEditor.initialize(context, null, null, dir.getPath(), null);
        new EnhanceVideoEditor(context).release();
    }

    /**
     * Checks the media object type chosen for a video, the same video as audio, an image, an audio
     * file and a text file, along with the sizes and durations read from each.
     */
    @Test
    public void mediaObjectsFromVideoImageAndAudioWithTheirInfo() throws Exception {
        String videoPath = TestMedia.video(dir, "clip.mp4", 4000, 1280, 720, true).getPath();
        VideoObject video = (VideoObject) EnhanceVideoEditor.createMediaObject(context, videoPath);
        assertEquals(4000, video.getDuration());
        assertEquals(1280, video.getWidth());
        assertTrue(video.hasAudio);
        // With the extra flag true, a video path is opened as an audio object.
        assertTrue(EnhanceVideoEditor.createMediaObject(context, videoPath, true) instanceof AudioObject);

        ImageObject image = (ImageObject) EnhanceVideoEditor.createMediaObject(context, TestMedia.image(dir, "pic.png", 30, 20).getPath());
        assertEquals(30, image.getWidth());
        assertEquals(20, image.getHeight());
        image.setAngle(-90);
        assertEquals(-90, image.getAngle());
        assertEquals(0, image.native_getLong(20) >>> 32);
        AudioObject audio = (AudioObject) EnhanceVideoEditor.createMediaObject(context, TestMedia.audio(dir, "song.mp3", 2500).getPath());
        assertEquals(2500, audio.getDuration());
        // A file that does not exist yields null, not an object.
        assertNull(EnhanceVideoEditor.createMediaObject(context, new File(dir, "notes.txt").getPath()));

        MediaParams params = new MediaParams();
        // getMediaInfo returns the duration in ms and fills the params with the video height and
        // audio presence.
        assertEquals(4000, EnhanceVideoEditor.getMediaInfo(videoPath, params, null));
        assertEquals(720, params.getVideoHeight());
        assertTrue(params.hasAudio());
    }

    /**
     * Checks list insertion and duplicate rejection, sorting by weight, refusal of a group child,
     * and how replacing or removing a source changes the total duration.
     */
    @Test
    public void timelineAddsInOrderRejectsDuplicatesAndGroupChildrenAndUpdates() throws Exception {
        M first = video("a.mp4", 1000), second = video("b.mp4", 2000);
        EnhanceVideoEditor.MediaList list = (EnhanceVideoEditor.MediaList) EnhanceVideoEditor.createDataSources();
        assertTrue(list.add(second));
        // first is inserted relative to second, and the list ends up as first then second.
        assertTrue(list.add(first, second, false));
        // A source already in the list is rejected.
        assertFalse(list.add(first));
        assertEquals(Arrays.asList(first, second), list);
        assertEquals(0, first.getSortWeight());
        first.setSortWeight(5);
        // A weight of 5 against 0 moves first after second.
        EnhanceVideoEditor.sortDataSources(list);
        assertEquals(Arrays.asList(second, first), list);

        VisualM child = (VisualM) video("c.mp4", 500);
        // Making the clip the child of a group is enough for an editor to refuse it as a source.
        new MGroup(child);
        Events events = new Events();
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        assertFalse(editor.addDataSource(child));
        editor.release();

        editor = preparedEditor(events, first, second);
        assertEquals(3000, editor.getDuration());
        M third = video("d.mp4", 4000);
        // Swapping the 1000 ms first for the 4000 ms third: 3000 - 1000 + 4000 = 6000.
        assertTrue(editor.updateDataSource(first, third, null, false, false));
        assertEquals(6000, editor.getDuration());
        assertEquals(third, editor.getMediaObjectById(third.getId()));
        // The replaced source can no longer be found by its id.
        assertNull(editor.getMediaObjectById(first.getId()));
        // Passing null as the new source removes second: 6000 - 2000 = 4000.
        assertTrue(editor.updateDataSource(second, null, null, false, true));
        assertEquals(4000, editor.getDuration());
        editor.release();
    }

    /**
     * Checks that a filter with parameters lands in the filter chain and in the encoded blob the
     * engine reads, and that adding a filter appends it without changing the main type.
     */
    @Test
    public void filterChainWritesItsParametersForTheEngine() throws Exception {
        VisualM item = (VisualM) video("f.mp4", 1000);
        item.setFilterType(VisualM.FILTER_TYPE_GRAY, new VisualM.FilterParams(0.5f).put(VisualM.FilterParams.KEY_BRIGHTNESS, 0.2f));
        assertEquals(VisualM.FILTER_TYPE_GRAY, item.getFilterType());
        // Setting a filter with parameters gives a chain of the chosen type followed by a second
        // entry.
        assertEquals(Arrays.asList(VisualM.FILTER_TYPE_GRAY, 65555), item.filterTypes);

        Parcel parcel = Parcel.obtain();
        // The blob is a marshalled Parcel, so it is unmarshalled and rewound before reading in the
        // order written.
        byte[] blob = item.native_getByteArray(201);
        parcel.unmarshall(blob, 0, blob.length);
        parcel.setDataPosition(0);
        assertEquals(0, parcel.readInt());
        assertEquals(0, parcel.readInt());
        // The third int is the parameter count, 2, for the default value and brightness.
        assertEquals(2, parcel.readInt());
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            keys.add(parcel.readString());
            // Each parameter is written as its key, its value twice, then an int that is read and
            // skipped.
            Float value = (Float) parcel.readValue(null);
            assertEquals(value, parcel.readValue(null));
            parcel.readInt();
        }
        assertTrue(keys.containsAll(Arrays.asList("default", "brightness")));
        // A null string closes the parameters, and the chain's second entry follows.
        assertNull(parcel.readString());
        assertEquals(65555, parcel.readInt());
        parcel.recycle();

        item.addFilterType(VisualM.FILTER_TYPE_SEPIA);
        // The added filter goes to the end of the chain, while getFilterType still returns the
        // first.
        assertEquals(VisualM.FILTER_TYPE_SEPIA, (int) item.filterTypes.get(item.filterTypes.size() - 1));
        assertEquals(VisualM.FILTER_TYPE_GRAY, item.getFilterType());
    }

    /**
     * Checks the output size and aspect ratio worked out from one landscape source and from mixed
     * orientations.
     */
    @Test
    public void outputSizeFollowsTheSourcesAspect() throws Exception {
        EnhanceVideoEditor.Size size = new EnhanceVideoEditor.Size();
        List<SizedMedia> landscape = new ArrayList<>();
        landscape.add((SizedMedia) video("l.mp4", 1000));
        // 1280 by 720 scaled to width 640 gives 640 by 360, ratio 640 / 360 ≈ 1.778.
        assertEquals(16f / 9f, EnhanceVideoEditor.getMediaObjectOutSize(landscape, size, 0f, 640, true, true), 0.001f);
        assertEquals(new EnhanceVideoEditor.Size(640, 360), size);

        List<SizedMedia> mixed = new ArrayList<>(landscape);
        mixed.add((SizedMedia) EnhanceVideoEditor.createMediaObject(context, TestMedia.video(dir, "p.mp4", 1000, 720, 1280, false).getPath()));
        // A landscape and a portrait source together give a square: 480 by 480 with the last flag
        // true.
        assertEquals(1f, EnhanceVideoEditor.getMediaObjectOutSize(mixed, size, 0f, 640, true, true), 0f);
        assertEquals(new EnhanceVideoEditor.Size(480, 480), size);
        // With the last flag false the same square grows to 640 by 640.
        EnhanceVideoEditor.getMediaObjectOutSize(mixed, size, 0f, 640, true, false);
        assertEquals(new EnhanceVideoEditor.Size(640, 640), size);
    }

    /**
     * Checks playing and pausing, a seek near the end with auto-repeat wrapping to the start, and
     * with auto-repeat off, stopping at the end with a completion event.
     */
    @Test
    public void playPauseSeekAutoRepeatAndCompletion() throws Exception {
        Events events = new Events();
        EnhanceVideoEditor editor = preparedEditor(events, video("play.mp4", 3000));
        assertEquals(3000, editor.getDuration());
        // The editor's size is 640 by 360 for a 1280 by 720 source.
        assertEquals(640, editor.getWidth());
        assertEquals(360, editor.getHeight());
        editor.start();
        Thread.sleep(150);
        assertTrue(editor.isPlaying());
        editor.pause();
        int paused = editor.getCurrentPostion();
        // After 150 ms of play the position has moved at least that far.
        assertTrue(paused >= 150);
        Thread.sleep(50);
        // While paused the position does not move.
        assertEquals(paused, editor.getCurrentPostion());

        editor.seekTo(2950);
        editor.setAutoRepeat(true);
        editor.start();
        Thread.sleep(150);
        // Starting 50 ms before the 3000 ms end with auto-repeat on, 150 ms later the position has
        // wrapped past the start and is below 1000.
        assertTrue(editor.getCurrentPostion() < 1000);
        AppRunner.waitFor(() -> events.restarts == 1);

        editor.setAutoRepeat(false);
        editor.seekTo(2950);
        Thread.sleep(100);
        // With auto-repeat off, the still-playing editor stops at 3000 rather than wrapping, and
        // completion follows.
        assertEquals(3000, editor.getCurrentPostion());
        assertFalse(editor.isPlaying());
        AppRunner.waitFor(() -> events.completed);
        editor.release();
    }

    /**
     * Checks snapshots at times inside and past the timeline, reset, and the static snapshot of a
     * file that exists and one that does not.
     */
    @Test
    public void snapshotsOfTheTimelineAndOfAFile() throws Exception {
        Events events = new Events();
        EnhanceVideoEditor editor = preparedEditor(events, video("snap.mp4", 2000));
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        assertTrue(editor.getSnapshot(1000, frame));
        assertEquals(127, Color.red(frame.getPixel(0, 0)));
        // 5000 ms is past the 2000 ms clip, so no snapshot is taken.
        assertFalse(editor.getSnapshot(5000, frame));
        assertTrue(editor.resetSnapshot());
        editor.release();

        // The static form reads straight from a file, and only after the editor is released.
        assertTrue(EnhanceVideoEditor.getSnapshot(new File(dir, "snap.mp4").getPath(), frame, 16, true));
        assertFalse(EnhanceVideoEditor.getSnapshot(new File(dir, "none.mp4").getPath(), frame, 16, true));
    }

    /**
     * Checks that a save returns success at once, reports start, progress and a final status, and
     * writes the single clip's bytes unchanged.
     */
    @Test
    public void saveReportsProgressAndWritesTheOutput() throws Exception {
        Events events = new Events();
        M clip = video("in.mp4", 2000);
        EnhanceVideoEditor editor = preparedEditor(events, clip);
        File out = new File(dir, "out.mp4");
        MediaParams params = new MediaParams();
        params.setVideoSize(640, 360);
        // The return value only says the save began; the final status comes later through
        // onSavePost.
        assertEquals(EnhanceVideoEditor.RESULT_SUCCESS, editor.save(out.getPath(), params, null, true, events));
        AppRunner.waitFor(() -> events.status != Integer.MIN_VALUE);
        assertTrue(events.started);
        assertTrue(events.lastProgress > 0);
        assertEquals(EnhanceVideoEditor.RESULT_SUCCESS, events.status);
        assertArrayEquals(Files.readAllBytes(new File(clip.getMediaFilePath()).toPath()), Files.readAllBytes(out.toPath()));
        editor.release();
    }

    @Test
    public void joinReverseAndConvertWriteTheirFilesAndCancelStopsASave() throws Exception {
        // Each save mode runs on its own freshly prepared 1000 ms clip and must finish with
        // success and a non-empty file.
        String[] modes = {"fast", "reverse", "fastReverse", "convert"};
        for (String mode : modes) {
            Events events = new Events();
            EnhanceVideoEditor editor = preparedEditor(events, video(mode + "-in.mp4", 1000));
            File out = new File(dir, mode + ".mp4");
            switch (mode) {
                case "fast": editor.fastSave(out.getPath(), events); break;
                case "reverse": editor.reverseSave(out.getPath(), new MediaParams(), null, events, 0f); break;
                case "fastReverse": editor.fastReverseSave(out.getPath(), events); break;
                default: editor.convert(out.getPath(), new MediaParams(), null, events);
            }
            AppRunner.waitFor(() -> events.status != Integer.MIN_VALUE);
            // The mode name is the assertion message, so a failure shows which mode broke.
            assertEquals(mode, EnhanceVideoEditor.RESULT_SUCCESS, events.status);
            assertTrue(mode, out.length() > 0);
            editor.release();
        }

        Events events = new Events();
        EnhanceVideoEditor editor = preparedEditor(events, video("cancel-in.mp4", 1000));
        File out = new File(dir, "cancelled.mp4");
        editor.fastSave(out.getPath(), events);
        // Cancelling right after starting succeeds and ends with RESULT_SAVE_CANCEL and no file
        // written.
        assertTrue(editor.cancelSave());
        AppRunner.waitFor(() -> events.status != Integer.MIN_VALUE);
        assertEquals(EnhanceVideoEditor.RESULT_SAVE_CANCEL, events.status);
        assertFalse(out.exists());
        editor.release();
    }

    /**
     * Checks ids given by editor and file-based registration, rejection of a missing file, the
     * registry size, and unregistering twice.
     */
    @Test
    public void customFiltersRegisterListAndUnregister() throws Exception {
        // The registry is static, so it is emptied first so filters left by other tests cannot
        // change the counts and ids.
        EnhanceVideoEditor.unregisterAllGlobalCustomFilters();
        CustomFilter filter = EnhanceVideoEditor.createCustomFilter();
        // An unregistered filter reports id -1.
        assertEquals(-1, filter.getId());
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        int id = editor.registerCustomFilter(filter);
        assertEquals(VisualM.FILTER_TYPE_CUSTOM_START, id);
        File so = new File(dir, "filter.so");
        Files.write(so.toPath(), new byte[]{1, 2, 3});
        int globalId = EnhanceVideoEditor.registerCustomFilterGlobal(context, so.getPath());
        assertEquals(VisualM.CUSTOM_ACV_FILTER_ID_START, globalId);
        // A library path that does not exist returns -1 and adds nothing.
        assertEquals(-1, EnhanceVideoEditor.registerCustomFilterGlobal(context, new File(dir, "missing.so").getPath()));
        assertEquals(2, EnhanceVideoEditor.getAllRegistedCustomFilters().size());

        assertTrue(EnhanceVideoEditor.unregisterCustomFilterGlobal(id));
        // Unregistering sets the filter object's id back to -1.
        assertEquals(-1, filter.getId());
        assertTrue(EnhanceVideoEditor.unregisterCustomFilterGlobal(globalId));
        // A second unregister of the same id finds nothing and returns false.
        assertFalse(EnhanceVideoEditor.unregisterCustomFilterGlobal(globalId));
        assertTrue(EnhanceVideoEditor.getAllRegistedCustomFilters().isEmpty());
        editor.release();
    }

    /**
     * Checks that after an unregister, both object and file registrations hand out an id different
     * from one still held, and counts what is left.
     */
    @Test
    public void aFilterRegisteredAfterAnUnregisterTakesAnIdNoOtherHolds() throws Exception {
        EnhanceVideoEditor.unregisterAllGlobalCustomFilters();
        CustomFilter first = EnhanceVideoEditor.createCustomFilter();
        CustomFilter second = EnhanceVideoEditor.createCustomFilter();
        EnhanceVideoEditor.registerCustomFilterGlobal(first);
        int kept = EnhanceVideoEditor.registerCustomFilterGlobal(second);
        EnhanceVideoEditor.unregisterCustomFilterGlobal(first.getId());
        // The new filter must not be given the id still held by second.
        assertNotEquals(kept, EnhanceVideoEditor.registerCustomFilterGlobal(EnhanceVideoEditor.createCustomFilter()));

        File so = new File(dir, "filter.so");
        Files.write(so.toPath(), new byte[]{1});
        int fileFilter = EnhanceVideoEditor.registerCustomFilterGlobal(context, so.getPath());
        int keptFile = EnhanceVideoEditor.registerCustomFilterGlobal(context, so.getPath());
        EnhanceVideoEditor.unregisterCustomFilterGlobal(fileFilter);
        assertNotEquals(keptFile, EnhanceVideoEditor.registerCustomFilterGlobal(context, so.getPath()));
        // Five registrations minus two unregistered: second, the new object filter, keptFile and
        // the new file filter remain, so 4.
        assertEquals(4, EnhanceVideoEditor.getAllRegistedCustomFilters().size());
    }
}
