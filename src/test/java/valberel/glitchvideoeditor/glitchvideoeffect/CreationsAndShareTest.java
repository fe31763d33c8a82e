/*
 * Tests of the My creations screen and of the share screen's buttons. setUp opens a runner and
 * registers MediaStoreRows under the media store authority, so each delete the app sends there is
 * recorded as one string. video writes small files into the two creations folders under DCIM, home
 * opens the home screen with the dialogs reset, and nextStarted takes the next intent from the
 * application's queue. The tests follow clicks to the started intents, deleted files, toasts and
 * views the app shows.
 */
package valberel.glitchvideoeditor.glitchvideoeffect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rd.veuisdk.VideoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.ads.AppConfig;
import app.ads.MediaScanListener;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.Creation.MycreationActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.ShareActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.VideoPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My creations (both folders, share and delete) and the share screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsAndShareTest {
    /**
     * A fresh runner per test, made in setUp.
     */
    private AppRunner app;

    /**
     * JUnit makes a new test object for each test, so the deleted list starts empty every time.
     */
    private final MediaStoreRows mediaStore = new MediaStoreRows();

    /**
     * The device's media store, as far as the app uses it: it records the rows it is asked to
     * delete.
     */
    public static class MediaStoreRows extends android.content.ContentProvider {
        /**
         * Each delete as "uri where firstArg", in call order.
         */
        public final java.util.List<String> deleted = new java.util.ArrayList<>();

        /**
         * Only delete does any work; query and insert return null and update reports no rows.
         */
        public boolean onCreate() { return true; }
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            deleted.add(uri + " " + where + " " + args[0]);
            // Reports one row deleted.
            return 1;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = new AppRunner().installProviders();
        // Registered after installProviders, so the media store authority leads to this instance.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    private static File video(String folder, String name) throws Exception {
        // Creations live under DCIM/GlitchVideoEffect, one subfolder per tab.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GlitchVideoEffect/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file holds 2048 zero bytes; the tests use only names and paths.
            out.write(new byte[2048]);
        }
        return file;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private MainActivity home() throws Exception {
        MainActivity home = (MainActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home.preferences.putInt("mytime", (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        // Drops dialogs shown while home opened, so the tests see only their own.
        ShadowDialog.reset();
        return home;
    }

    private static RecyclerView list(ViewGroup page) {
        // Each pager page holds its list under rv_videolist.
        return page.findViewById(R.id.rv_videolist);
    }

    @Test
    public void myCreationsListsBothFoldersSharesAndDeletes() throws Exception {
        File older = video("VideoEdit", "a.mp4");
        // b.mp4 is written after a.mp4 and is expected at the top of the list.
        File newer = video("VideoEdit", "b.mp4");
        video("GlitchVideo", "glitch.mp4");
        MainActivity home = home();
        home.findViewById(R.id.btn_creation).performClick();
        MycreationActivity creations = (MycreationActivity) app.start(nextStarted());
        // Lets the lists load before they are read.
        ShadowLooper.idleMainLooper();

        TabLayout tabs = creations.findViewById(R.id.sliding_tabs);
        assertEquals("Edited Videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Glitch Videos", tabs.getTabAt(1).getText().toString());
        ViewPager pager = creations.findViewById(R.id.viewpager);
        // Both pages are read as pager children; a ViewPager keeps one page on each side attached
        // by default, so with two tabs both are present.
        RecyclerView edits = list((ViewGroup) pager.getChildAt(0));
        RecyclerView glitches = list((ViewGroup) pager.getChildAt(1));
        assertEquals(1, glitches.getAdapter().getItemCount());
        assertEquals(2, edits.getAdapter().getItemCount());
        assertEquals("b.mp4", ((TextView) edits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        app.shot("my-creations");

        edits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the adapter apply the removal before the count is read.
        ShadowLooper.idleMainLooper();
        assertFalse(newer.exists());
        // The deleted file is also removed from the media store by its path.
        assertEquals("content://media/external/file _data=? " + newer.getAbsolutePath(), mediaStore.deleted.get(0));
        assertEquals(1, edits.getAdapter().getItemCount());

        // the row that moved up now shares its own file
        edits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivItemImage).performClick();
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older.getPath(), share.getStringExtra("VideoPath"));
        // The shared path is also put in the static field the share screen shows.
        assertEquals(older.getPath(), VideoEditActivity.mStrSaveMp4FileName);

        edits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the last item shows the notcreated view on that page.
        assertEquals(View.VISIBLE, ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.notcreated).getVisibility());
    }

    @Test
    public void popupMenuOpensMyCreations() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.btn_menu).performClick();
        // The popup window must be added before clickPopupItem takes the last window.
        ShadowLooper.idleMainLooper();
        AppRunner.clickPopupItem(1);
        assertEquals(MycreationActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening creations from the menu also sets this flag.
        assertTrue(AppConfig.openMycreation);
    }

    @Test
    public void shareScreenSharesPlaysScansAndRates() throws Exception {
        File saved = video("GlitchVideo", "saved.mp4");
        // The share screen shows the path in this static field.
        VideoEditActivity.mStrSaveMp4FileName = saved.getPath();
        AppConfig.cachedNativeAd = null;
        ShareActivity share = (ShareActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
        ShadowLooper.idleMainLooper();
        assertEquals(saved.getPath(), ((TextView) share.findViewById(R.id.path)).getText().toString());
        // With no cached ad, the ad view's media area still gets a background.
        assertNotNull(share.findViewById(R.id.native_ad).findViewById(R.id.ad_media).getBackground());
        app.shot("share");

        // A rate dialog shows on the first opening; its button opens the store page of the app's
        // own package.
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + share.getPackageName(), nextStarted().getDataString());
        ShadowDialog.reset();
        ShareActivity again = (ShareActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
        // A second share screen shows no rate dialog after the user rated once.
        assertEquals(null, ShadowDialog.getLatestDialog());

        again.findViewById(R.id.wa).performClick();
        // The wa app is not installed, so appDialog names it and gives the notb message.
        assertEquals("WhatsApp", ((TextView) again.appDialog.findViewById(R.id.txt_select)).getText().toString());
        assertEquals(again.getString(R.string.notb), ((TextView) again.appDialog.findViewById(R.id.txt_view)).getText().toString());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Installing this package is enough for yt to send to it directly.
        shadowOf(again.getPackageManager()).installPackage(youtube);
        again.findViewById(R.id.yt).performClick();
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.google.android.youtube", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video goes out through the app's FileProvider, whose authority is the package name
        // plus ".fileprovider".
        assertEquals(share.getPackageName() + ".fileprovider", stream.getAuthority());

        again.findViewById(R.id.more).performClick();
        // "more" first asks the media scanner to scan the saved file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // The shadow scanner never calls back, so the test calls the listener itself; it then
        // starts a chooser around ACTION_SEND.
        new MediaScanListener(again).onScanCompleted(saved.getPath(), null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        again.findViewById(R.id.rel).performClick();
        // rel opens the player, which gets the saved path and is started.
        VideoPlayerActivity player = (VideoPlayerActivity) app.start(nextStarted());
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(saved.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        again.findViewById(R.id.photovideomaker).performClick();
        assertEquals("market://details?id=videomedia.photovideomaker", nextStarted().getDataString());
        ConnectivityManager connectivity = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same button shows a toast instead of opening the store.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        again.findViewById(R.id.photovideomaker).performClick();
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());

        again.findViewById(R.id.img_home).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        again.findViewById(R.id.img_back).performClick();
        // img_back finishes the share screen itself.
        assertTrue(again.isFinishing());
    }
}
