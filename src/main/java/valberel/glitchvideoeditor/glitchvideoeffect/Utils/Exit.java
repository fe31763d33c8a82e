/*
 * Shows an exit confirmation screen with a native ad above two buttons: one closes just this
 * screen, the other finishes the app's activity stack. The loaded ad is kept in the static
 * AppConfig.exitNativeAd, so a later visit reuses it without a new request. loadNativeAd either
 * requests a new ad or reuses the cached one. In both paths, populateUnifiedNativeAdView binds the
 * ad's assets into an inflated native_exit_new layout that replaces the container's contents, and
 * a click on the ad clears the cache and requests a replacement through reloadNativeAd.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import app.ads.AppConfig;

public class Exit extends AppCompatActivity {

    public LinearLayout bannerContainer;
    public Button noButton;
    public Button yesButton;
    public TextView enjoyTitle;
    public TextView enjoySubtitle;

    /**
     * Static bridge used from the anonymous AdListener, so the click handler can restart loading
     * on the given Exit instance with the same activity and container.
     */
    public static void reloadNativeAd(Exit exit, Activity activity, LinearLayout linearLayout) {
        exit.loadNativeAd(activity, linearLayout);
    }

    /**
     * The container is emptied first, so a failed request leaves it empty rather than showing an
     * old ad. With no cached ad this starts an asynchronous request and returns, and the view is
     * built later in the load callback. With a cached ad the view is built synchronously below.
     */
    public final void loadNativeAd(Activity activity, LinearLayout viewGroup) {
        viewGroup.removeAllViews();
        if (AppConfig.exitNativeAd == null) {
            new AdLoader.Builder(activity, AppConfig.startAdUnitId)
                    .forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Caching the ad here makes the next call to loadNativeAd take the
                            // synchronous branch.
                            AppConfig.exitNativeAd = unifiedNativeAd;

                            View inflate = getLayoutInflater().inflate(R.layout.native_exit_new, null);
                            UnifiedNativeAdView adView = inflate.findViewById(R.id.ad_view);

                            populateUnifiedNativeAdView(AppConfig.exitNativeAd, adView);

                            // Cleared again because the callback arrives later, so the container
                            // ends with exactly one ad view.
                            viewGroup.removeAllViews();
                            viewGroup.addView(inflate);

                        }
                    }).withAdListener(new AdListener() {
                public void onAdClicked() {
                    super.onAdClicked();
                    // A clicked ad is dropped from the cache and replaced at once, so the
                    // container receives a fresh ad.
                    AppConfig.exitNativeAd = null;
                    reloadNativeAd(Exit.this, activity, viewGroup);
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // With the cache left empty, the next call to loadNativeAd makes a new
                    // request.
                    AppConfig.exitNativeAd = null;
                }
            }).build().loadAd(new AdRequest.Builder().build());
            return;
        }
        View inflate = getLayoutInflater().inflate(R.layout.native_exit_new, null);
        UnifiedNativeAdView adView = inflate.findViewById(R.id.ad_view);

        populateUnifiedNativeAdView(AppConfig.exitNativeAd, adView);

        viewGroup.removeAllViews();
        viewGroup.addView(inflate);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.exit);

        LinearLayout nativeAdContainer = findViewById(R.id.app_ad);
        loadNativeAd(Exit.this, nativeAdContainer);

        noButton = findViewById(R.id.btn_no);
        yesButton = findViewById(R.id.btn_yes);

        bannerContainer = findViewById(R.id.linear_bb);

        enjoyTitle = findViewById(R.id.txt_enjoy_);
        enjoySubtitle = findViewById(R.id.txt_enjoy_s);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and returns to the previous activity.
                finish();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity ends this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity();
            }
        });
    }

    /**
     * Each asset view must be registered on the UnifiedNativeAdView before the final setNativeAd
     * call, which hands the ad and its registered views to the SDK.
     */
    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        if (adView.getMediaView() != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon uses GONE so its space collapses, while a missing price or store below
        // uses INVISIBLE and keeps its place in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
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
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        adView.setNativeAd(nativeAd);
    }
}
