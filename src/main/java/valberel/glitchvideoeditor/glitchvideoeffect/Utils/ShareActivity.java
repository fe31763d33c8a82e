/*
 * Presents the finished video for sharing: onCreate copies the output path from
 * VideoEditActivity.mStrSaveMp4FileName into videoPath, shows a thumbnail and the path, and wires
 * every click handler. Four buttons ask isAppInstalled whether a target package exists, then
 * either call shareVideoTo, which sends an ACTION_SEND intent carrying a URI for the file, or open
 * a not-installed dialog. A native ad is drawn through loadNativeAds and
 * populateUnifiedNativeAdView, reusing an ad held in the static AppConfig.cachedNativeAd, which
 * other classes can also read or clear. videoPath must be set in onCreate before any handler runs.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rd.veuisdk.VideoEditActivity;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import java.io.File;
import java.util.Locale;
import helper.shared.lang.locale.LocaleHelper;

import app.ads.AppConfig;
import app.ads.MediaScanListener;
import app.ads.PrefsManager;
import app.ads.RateDialog;

/**
 * ShareActivity: Handles sharing the finished video.
 *
 * Shows the output video's thumbnail + file path.
 * Provides quick-share buttons for WhatsApp, Instagram, Facebook and YouTube,
 * and a "More" button that scans the file and hands it to MediaScanListener.
 * Tapping the video name opens it in VideoPlayerActivity.
 *
 * File path is taken from mStrSaveMp4FileName (static field from VideoEditActivity).
 *
 * If the chosen app is not installed, a dialog tells the user.
 *
 * img_home opens MainActivity, img_back goes back.
 */
public class ShareActivity extends AppCompatActivity {

    /**
     * Reassigned to a new Dialog each time a share button finds its target package missing; an
     * earlier dialog is not dismissed here.
     */
    public Dialog appDialog;

    /**
     * Container that loadNativeAds empties and then fills with the inflated ad layout.
     */
    public RelativeLayout nativeAdLayout;
    /**
     * Built in onCreate and read there only for the "rate" key.
     */
    public PrefsManager prefs;
    public RelativeLayout videoLayout;

    public ImageView thumbnail;

    public TextView thumbPath;

    /**
     * Share button rows, each given a click listener in onCreate.
     */
    public LinearLayout wa;
    public LinearLayout insta;
    public LinearLayout fb;
    public LinearLayout more;

    public LinearLayout yt;

    /**
     * Absolute path of the output video, copied once in onCreate; the share, play and scan
     * handlers all read it.
     */
    public String videoPath;

    /**
     * Check if a specific app is installed
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // The package manager returns ApplicationInfo for an installed package and throws
        // NameNotFoundException otherwise, so the exception is the false case; flag 0 asks for no
        // extra metadata.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Reads the saved language code from the "modeoneuvs" preferences before the activity has
        // its own resources, falling back to "en" when none is stored, so the screen is inflated
        // in that language.
        String language = context.getSharedPreferences("modeoneuvs", Context.MODE_PRIVATE).getString("language", "en");

        Locale locale = LocaleHelper.localeFromCode(language);

        // On API 24 and up LocaleHelper wraps the context with the locale; older versions instead
        // change the base context's Resources configuration in place.
        if (Build.VERSION.SDK_INT >= 24) {
            context = LocaleHelper.wrapWithLocale(context, locale);
        } else {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // The possibly wrapped context must be passed up so later resource lookups in this
        // activity use the chosen locale.
        super.attachBaseContext(context);
    }

    /**
     * shareVideoTo
     * Shares the saved video with the given app package
     */
    public void shareVideoTo(String packageName) {

        // When no file exists at videoPath the method returns without any message, so the tap has
        // no visible effect.
        File f = new File(videoPath);

        if (f.exists()) {

            Uri videoUri;

            // API 22 and up get a content URI from FileProvider, whose authority, package name
            // plus ".fileprovider", must match a provider declared for this app or getUriForFile
            // throws; API 21 and below pass a plain file URI.
            if (Build.VERSION.SDK_INT > 21) {

                videoUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", f);

            } else {

                videoUri = Uri.fromFile(f);
            }

            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);

            // Restricting the intent to one package skips the chooser and sends the video straight
            // to that app.
            shareIntent.setPackage(packageName);

            // A promotional text with a store link travels next to the video stream.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Glitch Video Effect Application :  https://play.google.com/store/apps/details?id=valberel.glitchvideoeditor.glitchvideoeffect");

            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

            // The generic video MIME type lets any video-accepting activity in the chosen package
            // match.
            shareIntent.setType("video/*");

            // Any exception from startActivity, not only a missing activity, ends in the same
            // toast.
            try {

                startActivity(shareIntent);

            } catch (Exception e) {

                // App not installed
                Toast.makeText(this, "Sharing App Not Installed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * loadNativeAds
     * To Load Native Ad in Share Activity
     * @param activity context
     * @param adLayout layout
     */
    public final void loadNativeAds(final Activity activity, final RelativeLayout adLayout) {

        // Emptying first means a repeat call replaces the old ad view instead of adding a second
        // one.
        adLayout.removeAllViews();

        // The static cache chooses the path: with no cached ad a fresh request is made, otherwise
        // the cached ad is drawn at once without a request.
        if (AppConfig.cachedNativeAd == null) {

            AdLoader.Builder builder = new AdLoader.Builder(activity, AppConfig.nativeAdUnitId);

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // The new ad is cached before display so later calls, here or in other
                    // classes, reuse it instead of requesting again.
                    AppConfig.cachedNativeAd = unifiedNativeAd;

                    View view = ShareActivity.this.getLayoutInflater().inflate(R.layout.native_exit_new, null);

                    UnifiedNativeAdView unifiedNativeAdView = view.findViewById(R.id.ad_view);

                    populateUnifiedNativeAdView(AppConfig.cachedNativeAd, unifiedNativeAdView);

                    // Emptied again because this callback runs asynchronously, after the earlier
                    // clear.
                    adLayout.removeAllViews();
                    adLayout.addView(view);
                }
            });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    // A failed load leaves the layout empty and the cache null, so the next call
                    // to this method requests again.
                    AppConfig.cachedNativeAd = null;
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    // A clicked ad is dropped from the cache and a new one is requested into the
                    // same layout, so the slot does not keep showing the used ad.
                    AppConfig.cachedNativeAd = null;

                    loadNativeAds(activity, adLayout);
                }
            }).build();

            // A default request with no extra targeting.
            AdRequest.Builder requestBuilder = new AdRequest.Builder();

            // Start loading ads here...
            adLoader.loadAd(requestBuilder.build());

        } else {

            // Cached path: the same inflate and populate steps as the load callback, done
            // synchronously.
            View view = ShareActivity.this.getLayoutInflater().inflate(R.layout.native_exit_new, null);

            UnifiedNativeAdView unifiedNativeAdView = view.findViewById(R.id.ad_view);

            populateUnifiedNativeAdView(AppConfig.cachedNativeAd, unifiedNativeAdView);

            adLayout.removeAllViews();
            adLayout.addView(view);
        }
    }

    @Override
    public void onBackPressed() {

        // System back just finishes this activity, returning to whatever lies below it in the
        // task.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below or they return null.
        setContentView(R.layout.share_activity);

        nativeAdLayout = findViewById(R.id.native_ad);
        // The ad starts loading before the rest of the screen is wired, since it needs only
        // nativeAdLayout.
        loadNativeAds(ShareActivity.this, nativeAdLayout);

        prefs = new PrefsManager(getApplicationContext());

        // RateDialog appears on every creation of this screen while the "rate" preference is still
        // an empty string.
        if (prefs.getValue("rate").equals("")) {

            new RateDialog(ShareActivity.this).show();
        }

        // Flips the static AppConfig.shareFlag on every creation: false becomes true and true
        // becomes false, so two visits in a row leave it where it started.
        if(AppConfig.shareFlag) {

            AppConfig.shareFlag = false;

        } else {

            AppConfig.shareFlag = true;
        }

        thumbnail = findViewById(R.id.thumb);
        thumbPath = findViewById(R.id.path);
        videoLayout = findViewById(R.id.rel);
        wa = findViewById(R.id.wa);
        insta = findViewById(R.id.insta);
        fb = findViewById(R.id.fb);
        more = findViewById(R.id.more);
        yt = findViewById(R.id.yt);

        // Every share, play and scan action uses this value, so the editing screen has to have
        // filled the static field before this activity starts.
        videoPath = VideoEditActivity.mStrSaveMp4FileName;

        // Glide decodes a still frame from the local video file for the thumbnail.
        Glide.with(this).load(videoPath).into(thumbnail);

        thumbPath.setText(videoPath);
        // A TextView only runs marquee scrolling while selected, which matters if the layout
        // ellipsizes the long path as a marquee.
        thumbPath.setSelected(true);

        /*
         * On clicking Video Name and Path
         */
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The path travels under the "VideoPath" extra key, which the player has to read
                // with the same key.
                Intent intent = new Intent(ShareActivity.this, VideoPlayerActivity.class);
                intent.putExtra("VideoPath", videoPath);
                startActivity(intent);
            }
        });

        /*
         * On clicking WhatsApp Button
         */
        wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // WhatsApp
                if(isAppInstalled(getApplicationContext(), "com.whatsapp")) {

                    // Sharing only goes ahead after the package check, and shareVideoTo still
                    // catches a failed start.
                    shareVideoTo("com.whatsapp");

                } else {

                    // Missing package: builds a fresh untitled dialog on a transparent background;
                    // requestWindowFeature has to run before setContentView or Android throws.
                    appDialog = new Dialog(ShareActivity.this);
                    appDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    appDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    appDialog.setContentView(R.layout.dialog_shows);
                    appDialog.setCancelable(true);
                    appDialog.show();

                    // These views exist only after setContentView; the title names the missing
                    // app, while the message string is the same for all four buttons.
                    TextView textViewMessage = appDialog.findViewById(R.id.txt_view);
                    TextView textViewTitle = appDialog.findViewById(R.id.txt_select);

                    // Set custom text values
                    textViewTitle.setText(getResources().getString(R.string.wa));
                    textViewMessage.setText(getResources().getString(R.string.notb));
                }
            }
        });

        // Same flow as the first button, with its own package name and title string.
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Instagram
                if(isAppInstalled(getApplicationContext(), "com.instagram.android")) {

                    shareVideoTo("com.instagram.android");

                } else {

                    appDialog = new Dialog(ShareActivity.this);
                    appDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    appDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    appDialog.setContentView(R.layout.dialog_shows);
                    appDialog.setCancelable(true);
                    appDialog.show();

                    TextView textViewMessage = appDialog.findViewById(R.id.txt_view);
                    TextView textViewTitle = appDialog.findViewById(R.id.txt_select);

                    // Set custom text values
                    textViewTitle.setText(getResources().getString(R.string.insta));
                    textViewMessage.setText(getResources().getString(R.string.notb));
                }
            }
        });

        // Same flow again, differing only in package name and title string.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Facebook
                if(isAppInstalled(getApplicationContext(), "com.facebook.katana")) {

                    shareVideoTo("com.facebook.katana");

                } else {

                    appDialog = new Dialog(ShareActivity.this);
                    appDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    appDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    appDialog.setContentView(R.layout.dialog_shows);
                    appDialog.setCancelable(true);
                    appDialog.show();

                    TextView textViewMessage = appDialog.findViewById(R.id.txt_view);
                    TextView textViewTitle = appDialog.findViewById(R.id.txt_select);

                    // Set custom text values
                    textViewTitle.setText(getResources().getString(R.string.fb));
                    textViewMessage.setText(getResources().getString(R.string.notb));
                }
            }
        });

        // Same flow again, differing only in package name and title string.
        yt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Youtube
                if(isAppInstalled(getApplicationContext(), "com.google.android.youtube")) {

                    shareVideoTo("com.google.android.youtube");

                } else {

                    appDialog = new Dialog(ShareActivity.this);
                    appDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    appDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    appDialog.setContentView(R.layout.dialog_shows);
                    appDialog.setCancelable(true);
                    appDialog.show();

                    TextView textViewMessage = appDialog.findViewById(R.id.txt_view);
                    TextView textViewTitle = appDialog.findViewById(R.id.txt_select);

                    // Set custom text values
                    textViewTitle.setText(getResources().getString(R.string.yt));
                    textViewMessage.setText(getResources().getString(R.string.notb));
                }
            }
        });

        /*
         * On clicking More Button
         */
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adds the file to the media store with a null MIME type, so the scanner infers it
                // from the extension; the completion callback goes to a MediaScanListener built
                // with this activity.
                MediaScannerConnection.scanFile(
                        ShareActivity.this.getApplicationContext(),
                        new String[]{videoPath}, null,
                        new MediaScanListener(ShareActivity.this));
            }
        });

        /*
         * On clicking Video Maker Button
         */
        findViewById(R.id.photovideomaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without network a toast is shown and no store page opens.
                if(AppConfig.isNetworkAvailable(ShareActivity.this)) {

                    final String appPackageName = "videomedia.photovideomaker";

                    // Tries the market scheme first; if no activity handles it,
                    // ActivityNotFoundException leads to the web page fallback below.
                    Uri uri = Uri.parse("market://details?id=" + appPackageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it as its own task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                } else {

                    Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*
         * On clicking Back Button
         */
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Click listeners already run on the main thread, so the runnable runs at once; it
                // calls the inherited back handling directly, not the onBackPressed override
                // above.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        ShareActivity.super.onBackPressed();
                    }
                });
            }
        });

        /*
         * On clicking Home Button
         */
        findViewById(R.id.img_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts MainActivity with no flags and without finishing, so this screen stays in
                // the back stack.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * populateUnifiedNativeAdView
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // Registering each asset view is what lets getMediaView, getHeadlineView and the other
        // getters below return them.
        adView.setMediaView(mediaView);
        // Center crop fills the media area and trims overflow instead of letterboxing.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));

        // Media content is set only when a media view was registered, since the layout might lack
        // R.id.ad_media.
        if (adView.getMediaView() != null) {

            mediaView.setMediaContent(nativeAd.getMediaContent());
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are shown only when present.
        if (nativeAd.getIcon() == null) {

            // A missing icon uses GONE and frees its space, while a missing price or store below
            // uses INVISIBLE and keeps its space.
            adView.getIconView().setVisibility(View.GONE);

        } else {

            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {

            adView.getPriceView().setVisibility(View.INVISIBLE);

        } else {

            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {

            adView.getStoreView().setVisibility(View.INVISIBLE);

        } else {

            // After the store text, setNativeAd binds the ad last, once every asset view is
            // registered and filled.
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }
}
