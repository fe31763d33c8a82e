/*
 * Runs the home screen: onCreate wires each button to its click listener, reads the "Glitch_Ad"
 * settings from Firebase once, and may show a blocking no-connection dialog and then the consent
 * dialog. A picked video comes back through the system picker into onActivityResult, which turns
 * the returned address into a file path with pathOf and opens either the compress settings or the
 * glitch editor. A running compression reports back through compressListener, which tracks
 * progress in compressProgress and hands the output path to the share screen through a static
 * field. The static helpers take the activity as an argument instead of using this.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.database.FirebaseDatabase;

import com.rd.vecore.utils.ExportUtils;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.demo.VideoEffectEditAloneActivity;
import com.rd.veuisdk.manager.VideoMetadataRetriever;

import valberel.glitchvideoeditor.glitchvideoeffect.R;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.dialog.ConfigData;

import app.compress.CompressDialog;
import app.ads.CompressHost;

import app.ads.AllowClickListener;
import app.ads.AppConfig;
import app.ads.ConnectionCheckClickListener;
import app.ads.DismissClickListener;
import app.ads.HomeClickListener;
import app.ads.InterstitialClickListener;
import app.ads.LinkClickableSpan;
import app.ads.MainConfigListener;
import app.ads.MycreationClickListener;
import app.ads.NativeAdLoader;
import app.ads.PlayStoreClickListener;
import app.ads.PopupMenuClickListener;
import app.ads.PrefsManager;
import app.ads.store.common.AppListRequest;

/**
 * Home screen: the glitch editor, the compressor, the app's creations and its store pages, with a
 * native ad below them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Stored choices; the value under "allow" decides whether the consent dialog appears at start.
     */
    public PrefsManager preferences;
    public RelativeLayout adLayout;
    /**
     * Set only when onCreate finds no network, so it stays null otherwise.
     */
    public Dialog connectionDialog;
    /**
     * Made anew by each onCompressStart, so it is null until the first compression starts.
     */
    public ProgressDialog compressProgress;

    /**
     * Shows how the compression of a picked video goes, then shares the result.
     */
    public ExportUtils.CompressVideoListener compressListener = new ExportUtils.CompressVideoListener() {
        @Override
        public void onCompressStart() {
            // A fresh dialog for each compression. It cannot be cancelled, so it blocks the screen
            // until completion or an error dismisses it.
            compressProgress = new ProgressDialog(MainActivity.this);
            compressProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            compressProgress.setMessage(getString(R.string.compressing));
            compressProgress.setCancelable(false);
            compressProgress.show();
        }

        @Override
        public void onProgress(int progress, int max) {
            // The maximum is set again on every update, so the bar follows whatever scale the
            // exporter reports; for example, 40 of 200 fills one fifth.
            compressProgress.setMax(max);
            compressProgress.setProgress(progress);
        }

        @Override
        public void onCompressComplete(String outFile) {
            compressProgress.dismiss();
            // The output path is handed over through this static field, which is set before the
            // share screen starts.
            VideoEditActivity.mStrSaveMp4FileName = outFile;
            startActivity(new Intent(MainActivity.this, ShareActivity.class));
        }

        @Override
        public void onCompressError(int errorCode) {
            // The null check covers an error reported before any onCompressStart has made the
            // dialog.
            if (compressProgress != null) compressProgress.dismiss();
            // The error code is formatted into the message string.
            Toast.makeText(MainActivity.this, getString(R.string.compress_failed, errorCode), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Loads a native ad into the layout once the "Glitch_Ad" settings have set its unit id.
     */
    public static void loadNativeAd(MainActivity mainActivity, Activity activity, RelativeLayout adLayout) {
        // The unit id is read when this runs, so a call made before the settings arrive uses
        // whatever AppConfig held then. NativeAdLoader receives the loaded ad along with the
        // layout to place it in.
        new AdLoader.Builder(activity, AppConfig.nativeAdUnitId)
                .forUnifiedNativeAd(new NativeAdLoader(mainActivity, adLayout))
                .build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Opens the system picker for one video.
     */
    public static void openPicker(MainActivity activity, int requestCode) {
        openMediaPicker(activity, requestCode, 1);
    }

    /**
     * Opens the system picker for videos; more than one may be picked when count is over 1.
     */
    public static void openMediaPicker(MainActivity activity, int requestCode, int count) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // Multiple selection is requested only when count exceeds 1, so openPicker's count of 1
        // leaves it off. The count is not otherwise passed to the picker.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Forgets the edit state of the last pick.
     */
    public static void resetState(MainActivity activity) {
        // Empty strings, not null, mark that nothing is selected.
        AppConfig.pendingPath = "";
        AppConfig.pendingFilter = "";
        AppConfig.effectSelected = "";
        AppConfig.selectedEffect = "";
    }

    /**
     * Opens the page of the app service's other apps, once the list is fetched when none is held.
     */
    public static void showMyApps(MainActivity activity, RelativeLayout adLayout) {
        Intent intent = new Intent(activity, MarketActivity.class);
        // When no app list is held yet, the screen opens only from the request's completion
        // callback, and the return below prevents a second start. When a list is already held, the
        // screen opens at once.
        if (AppConfig.topApps.isEmpty()) {
            AppListRequest.send(activity, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
            return;
        }
        activity.startActivity(intent);
    }

    public static boolean isConnected(Context context) {
        return AppConfig.isNetworkAvailable(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The SDK is initialized before any button can lead into its screens.
        SdkEntry.initialize(this);
        preferences = new PrefsManager(getApplicationContext());
        adLayout = findViewById(R.id.ad_layout);

        findViewById(R.id.btn_glitch).setOnClickListener(new HomeClickListener(this));
        findViewById(R.id.btn_compress).setOnClickListener(new InterstitialClickListener(this));
        findViewById(R.id.btn_store).setOnClickListener(new PlayStoreClickListener(this));
        findViewById(R.id.btn_creation).setOnClickListener(new MycreationClickListener(this));
        findViewById(R.id.btn_menu).setOnClickListener(new PopupMenuClickListener(this));

        // This is a single read, not a standing listener, so later changes to the settings are
        // seen only on the next start. MainConfigListener receives the activity so it can apply
        // them.
        FirebaseDatabase.getInstance().getReference("Glitch_Ad").addListenerForSingleValueEvent(new MainConfigListener(this));

        // Without a connection, a dialog that cannot be cancelled covers the screen, and its retry
        // button, handled by ConnectionCheckClickListener, is the only way out.
        if (!isConnected(this)) {
            connectionDialog = new Dialog(this);
            connectionDialog.setContentView(R.layout.dialog_connection);
            connectionDialog.setCancelable(false);
            connectionDialog.findViewById(R.id.btn_retry).setOnClickListener(new ConnectionCheckClickListener(this, this));
            connectionDialog.show();
        }
        // The consent dialog returns on every start until the stored value is exactly "true".
        if (!preferences.getValue("allow").equals("true")) {
            showConsentDialog();
        }
    }

    /**
     * Asks to accept the privacy policy, whose link opens in a viewer app.
     */
    public void showConsentDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_consent);
        TextView policy = dialog.findViewById(R.id.txt_policy);
        SpannableString text = new SpannableString(getString(R.string.privacy_policy));
        // The span covers the whole policy text, so a tap anywhere on it counts as a link tap.
        text.setSpan(new LinkClickableSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setText(text);
        // Without LinkMovementMethod, the TextView would not pass taps on to the clickable span.
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.findViewById(R.id.btn_allow).setOnClickListener(new AllowClickListener(this, dialog));
        dialog.findViewById(R.id.btn_close).setOnClickListener(new DismissClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Fills the ad view through Exit's static method, so this screen and Exit fill native ads the
     * same way.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        Exit.populateUnifiedNativeAdView(nativeAd, adView);
    }

    /**
     * A video picked for compression (104) opens the compress settings for it; one picked for
     * glitch effects (2013) opens the glitch screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no address, stops here before any path lookup.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // This may be null when the media store has no file for the address, and both branches
        // then do nothing.
        String path = pathOf(data.getData());
        if (requestCode == 104 && path != null) {
            // One retriever, opened on the path, is shared by the host and the dialog, so both
            // read the same metadata.
            VideoMetadataRetriever retriever = new VideoMetadataRetriever();
            retriever.setDataSource(path);
            new CompressDialog(this, new CompressHost(this, path, retriever), retriever, new ConfigData());
        } else if (requestCode == 2013 && path != null) {
            // The path reaches the glitch editor in the "VideoPath" extra.
            startActivity(new Intent(this, VideoEffectEditAloneActivity.class).putExtra("VideoPath", path));
        }
    }

    /**
     * The file of a picked item: a file address's path, or the media store's file for a content
     * address.
     */
    public String pathOf(Uri uri) {
        // A file address already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Other addresses are looked up through their DATA column. Try-with-resources closes the
        // cursor and also accepts a null cursor from a failed query.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Only the first row is read, and an empty result gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the Exit screen instead of the default finish.
        startActivity(new Intent(this, Exit.class));
    }
}
