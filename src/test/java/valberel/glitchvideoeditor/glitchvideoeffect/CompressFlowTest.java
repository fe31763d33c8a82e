/*
 * End-to-end tests of the home screen's compress flow, run with native graphics. pickVideo opens
 * home, presses compress and answers the picker with a file Uri. video makes a clip in DCIM and
 * registers bit-rate and frame-count metadata for it. The tests check the figures the dialog
 * shows, that confirming writes into the compress folder and opens the share screen, the bit-rate
 * field under a comma locale, a clip with no bit rate, cancel, and the toast shown on failure.
 */
package valberel.glitchvideoeditor.glitchvideoeffect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.xpk.editor.EnhanceVideoEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home "start": pick a video, see its figures, compress it and share the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressFlowTest {

    /**
     * Opens a fresh MainActivity on the given runner each time, so a test can pick more than once.
     */
    private MainActivity pickVideo(AppRunner app, File video) throws Exception {
        MainActivity home = (MainActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The "mytime" preference is set to the current epoch second before any click.
        home.preferences.putInt("mytime", (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        // Clears the dialogs recorded so far, so getLatestDialog afterwards returns the compress
        // dialog.
        ShadowDialog.reset();
        home.findViewById(R.id.btn_compress).performClick();
        // The picker start is kept so its result can be answered.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The same start also sits in the application's queue; taking it out means later checks of
        // that queue see only what the flow starts afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Delivers RESULT_OK with the file Uri to the home screen, as a picker would.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        return home;
    }

    private static File video() throws Exception {
        // The 1280 and 720 given here come back as the source size "1280*720".
        File video = TestMedia.video(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pick.mp4", 2000, 1280, 720, true);
        // A bit rate of 4000000 shows as "4.0 M" in the source figures and as "4.00" in the
        // editable bit-rate field.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "60");
        return video;
    }

    @Test
    public void pickedVideoIsCompressedWithTheDialogSettingsAndShared() throws Exception {
        AppRunner app = new AppRunner().installProviders();
        File video = video();
        pickVideo(app, video);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1280*720", ((TextView) dialog.findViewById(R.id.srcSize)).getText().toString());
        assertEquals("30", ((TextView) dialog.findViewById(R.id.srcFrame)).getText().toString());
        assertEquals("4.0 M", ((TextView) dialog.findViewById(R.id.srcEncodingBitRate)).getText().toString());
        app.shot("compress-dialog");
        ((EditText) dialog.findViewById(R.id.etCompressVideoWidth)).setText("640");
        ((EditText) dialog.findViewById(R.id.etCompressVideoHeight)).setText("360");
        // Confirming closes the dialog first; compressing then goes on while waitFor runs the
        // threads.
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());

        // peek leaves the intent in the queue, so the next line can take it and read its class.
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ShareActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The static field holds the path of the file just written.
        File out = new File(VideoEditActivity.mStrSaveMp4FileName);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/SlideJoy/Compress"), out.getParentFile());
        // Equal lengths show that the whole picked file arrived in the compress folder; they do
        // not measure any shrinking.
        assertEquals(video.length(), out.length());
    }

    @Test
    public void theBitRateFieldReadsBackInACommaLocaleAndAVideoWithoutABitRateOpensTheDialog() throws Exception {
        AppRunner app = new AppRunner().installProviders();
        Locale locale = Locale.getDefault();
        // German uses a comma as decimal separator, yet the field is expected to read "4.00" with
        // a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            pickVideo(app, video());
            assertEquals("4.00", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCompressBitRate)).getText().toString());
        } finally {
            // Restored in finally, so later tests in the same JVM keep the usual default locale.
            Locale.setDefault(locale);
        }
        // bare.mp4 has no registered metadata; the dialog still opens and shows a bit rate of "0.0
        // M".
        pickVideo(app, TestMedia.video(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "bare.mp4", 2000, 640, 360, true));
        assertEquals("0.0 M", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.srcEncodingBitRate)).getText().toString());
    }

    @Test
    public void cancelClosesTheDialogAndAFailureIsTold() throws Exception {
        AppRunner app = new AppRunner().installProviders();
        MainActivity home = pickVideo(app, video());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog without starting anything.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        // Compressing a path that does not exist, with the home screen's own listener, drives the
        // failure branch directly.
        SdkEntry.onCompressVideo(home, new File(home.getFilesDir(), "missing.mp4").getPath(), home.compressListener);
        AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast text is compress_failed filled with the load-video error code.
        assertEquals(home.getString(R.string.compress_failed, EnhanceVideoEditor.RESULT_CORE_ERROR_LOAD_VIDEO), ShadowToast.getTextOfLatestToast());
        // No share screen follows a failure; the picker start was already taken out of the queue
        // by pickVideo.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }
}
