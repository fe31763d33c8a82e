/*
 * Drives the glitch flow under Robolectric. The home screen's picker gets a generated 20-second
 * video back, and once the effect screen's player runs, the test holds one effect row with a touch
 * down and up, taps another, revokes one and saves. It then checks the recorded EffectInfo list,
 * the filter types handed to the player's first media source, the ShareActivity start and the
 * saved file, waiting for playback between steps.
 */
package valberel.glitchvideoeditor.glitchvideoeffect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.models.EffectInfo;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.demo.VideoEffectEditAloneActivity;
import com.rd.xpk.editor.modal.VisualM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The glitch screen from the home screen: hold and tap effects on the picked video, revoke one,
 * save and share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlitchScreenTest {

    /**
     * Sends one event at (1, 1) with down time and event time both set to now, straight to the
     * view, so its touch handling runs without a real gesture. A hold therefore needs the clock
     * moved between DOWN and UP.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this throws
     * unless the list has been drawn; callers first wait for playback.
     */
    private static View effectRow(VideoEffectEditAloneActivity screen, int list, int row) {
        RecyclerView effects = screen.findViewById(list);
        return effects.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ivItemImage);
    }

    @Test
    public void heldAndTappedEffectsAreRecordedRevokedAndSaved() throws Exception {
        AppRunner app = new AppRunner().installProviders();
        File video = TestMedia.video(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "glitch-source.mp4", 20000, 640, 360, true);
        MainActivity home = (MainActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A stamp of the current second keeps the click inside the ad interval, so the picker
        // opens at once instead of behind an interstitial.
        home.preferences.putInt("mytime", (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        ShadowDialog.reset();
        home.findViewById(R.id.btn_glitch).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // Discards the next start recorded at application level, so the peek after saving is not
        // met by an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        VideoEffectEditAloneActivity screen = (VideoEffectEditAloneActivity) app.runUntil(VideoEffectEditAloneActivity.class, 1);
        AppRunner.waitFor(() -> screen.player.isPlaying());
        app.shot("glitch-screen");

        // hold effect 1 past the long-press time, then release it a while later
        View held = effectRow(screen, R.id.rv_effects, 1);
        touch(held, MotionEvent.ACTION_DOWN);
        // Moves the main looper's clock 600 ms without real waiting, so a long-press timeout
        // posted by the DOWN can run and set holding.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppRunner.waitFor(() -> screen.holding != null && screen.player.isPlaying());
        // Real time, unlike the looper clock, lets playback move on while the effect is held; the
        // held span is checked below to be at least 0.25 s.
        Thread.sleep(300);
        touch(held, MotionEvent.ACTION_UP);
        AppRunner.waitFor(() -> screen.player.isPlaying());

        // tap effect 2 (folder 23)
        effectRow(screen, R.id.rv_effects_click, 2).performClick();
        List<EffectInfo> effects = screen.media.getEffectInfos();
        assertEquals(2, effects.size());
        EffectInfo first = effects.get(0), second = effects.get(1);
        assertEquals(VisualM.FILTER_TYPE_GRAY, first.getFilterId());
        assertTrue(first.getEndTime() - first.getStartTime() >= 0.25f);
        assertEquals(VisualM.FILTER_TYPE_VIGNETTE, second.getFilterId());
        // A tap records a fixed span of TAP_SECONDS, matched within 0.01 s to allow for float
        // rounding, and it starts no earlier than the held effect ended.
        assertEquals(VideoEffectEditAloneActivity.TAP_SECONDS, second.getEndTime() - second.getStartTime(), 0.01f);
        assertTrue(second.getStartTime() >= first.getEndTime());

        // what the engine is given: the normal filter, then each effect over its time range
        AppRunner.waitFor(() -> screen.player.isPlaying());
        VisualM source = (VisualM) screen.player.mediaSources.get(0);
        assertEquals(Arrays.asList(VisualM.FILTER_TYPE_NORMAL, VisualM.FILTER_TYPE_GRAY, VisualM.FILTER_TYPE_VIGNETTE), source.filterTypes);

        // revoke takes back the tapped effect
        touch(effectRow(screen, R.id.rv_effects, 0), MotionEvent.ACTION_DOWN);
        // effects is the list read before the revoke, so this passes only if the screen removes
        // the entry from that same list object, leaving one of the two.
        assertEquals(1, effects.size());

        screen.findViewById(R.id.btn_save).performClick();
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ShareActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        File saved = new File(VideoEditActivity.mStrSaveMp4FileName);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GlitchVideoEffect/GlitchVideo"), saved.getParentFile());
        // Same length as the 4096-byte source that TestMedia wrote.
        assertEquals(video.length(), saved.length());
    }
}
