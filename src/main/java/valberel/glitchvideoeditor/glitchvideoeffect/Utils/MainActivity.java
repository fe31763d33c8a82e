package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import valberel.glitchvideoeditor.glitchvideoeffect.R;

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

/**
 * Home screen: the glitch editor, the compressor, the app's creations and its store pages, with a
 * native ad below them.
 */
public class MainActivity extends AppCompatActivity {

    public PrefsManager preferences;
    public RelativeLayout adLayout;
    public Dialog connectionDialog;

    /**
     * Loads a native ad into the layout once the "Glitch_Ad" settings have set its unit id.
     */
    public static void loadNativeAd(MainActivity mainActivity, Activity activity, RelativeLayout adLayout) {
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
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Forgets the edit state of the last pick.
     */
    public static void resetState(MainActivity activity) {
        AppConfig.pendingPath = "";
        AppConfig.pendingFilter = "";
        AppConfig.effectSelected = "";
        AppConfig.selectedEffect = "";
    }

    /**
     * Opens the page of the app service's other apps.
     */
    public static void showMyApps(MainActivity activity, RelativeLayout adLayout) {
        activity.startActivity(new Intent(activity, MarketActivity.class));
    }

    public static boolean isConnected(Context context) {
        return AppConfig.isNetworkAvailable(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = new PrefsManager(getApplicationContext());
        adLayout = findViewById(R.id.ad_layout);

        findViewById(R.id.btn_glitch).setOnClickListener(new HomeClickListener(this));
        findViewById(R.id.btn_compress).setOnClickListener(new InterstitialClickListener(this));
        findViewById(R.id.btn_store).setOnClickListener(new PlayStoreClickListener(this));
        findViewById(R.id.btn_creation).setOnClickListener(new MycreationClickListener(this));
        findViewById(R.id.btn_menu).setOnClickListener(new PopupMenuClickListener(this));

        FirebaseDatabase.getInstance().getReference("Glitch_Ad").addListenerForSingleValueEvent(new MainConfigListener(this));

        if (!isConnected(this)) {
            connectionDialog = new Dialog(this);
            connectionDialog.setContentView(R.layout.dialog_connection);
            connectionDialog.setCancelable(false);
            connectionDialog.findViewById(R.id.btn_retry).setOnClickListener(new ConnectionCheckClickListener(this, this));
            connectionDialog.show();
        }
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
        text.setSpan(new LinkClickableSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setText(text);
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.findViewById(R.id.btn_allow).setOnClickListener(new AllowClickListener(this, dialog));
        dialog.findViewById(R.id.btn_close).setOnClickListener(new DismissClickListener(this, dialog));
        dialog.show();
    }

    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        Exit.populateUnifiedNativeAdView(nativeAd, adView);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Exit.class));
    }
}
