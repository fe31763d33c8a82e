/*
 * Shows a screen of swipeable pages with a native ad above them, switching its resources to the
 * saved language before the activity's context is attached. onCreate fills the ad container
 * through a static loader that reuses the ad cached in AppConfig or requests a new one. It then
 * binds a VideoPagerAdapter to the ViewPager and links the TabLayout to it. nativeBanner maps the
 * ad's media, headline, body and call to action onto the inflated ad view.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils.Creation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import java.util.Locale;

import helper.shared.lang.locale.LocaleHelper;
import app.ads.AppConfig;
import video.creation.ui.VideoPagerAdapter;

public class MycreationActivity extends AppCompatActivity {
    /**
     * Shows one native ad in adLayout. The ad is cached in AppConfig.homeNativeAd and shared
     * across activities, so a network request is made only when nothing is cached.
     */
    public static void loadNativeBannerAds(final Activity mainActivity, final LinearLayout adLayout) {
        // Clears the container first, so it stays empty while a request is pending and remains
        // empty if that request fails.
        adLayout.removeAllViews();
        if (AppConfig.homeNativeAd == null) {
            new AdLoader.Builder(mainActivity, AppConfig.startAdUnitIdAlt).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Cached before binding, so later calls from any activity take the cached
                    // branch below instead of making a new request.
                    AppConfig.homeNativeAd = unifiedNativeAd;
                    View inflate = mainActivity.getLayoutInflater().inflate(R.layout.google_native_banner_photo, null);
                    UnifiedNativeAdView adView = inflate.findViewById(R.id.ad_view);
                    MycreationActivity.nativeBanner(AppConfig.homeNativeAd, adView);
                    // The load completes asynchronously, so the container is cleared again to make
                    // sure it holds exactly one ad view.
                    adLayout.removeAllViews();
                    adLayout.addView(inflate);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // After a click the cached ad is dropped and a new one is requested for the
                    // same container, so the next display shows a different ad.
                    AppConfig.homeNativeAd = null;
                    MycreationActivity.loadNativeBannerAds(mainActivity, adLayout);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Leaving the cache empty means the next call retries a network request.
                    AppConfig.homeNativeAd = null;
                }
            }).build().loadAd(new AdRequest.Builder().build());
            return;
        }
        View inflate = mainActivity.getLayoutInflater().inflate(R.layout.google_native_banner_photo, null);
        UnifiedNativeAdView adView = inflate.findViewById(R.id.ad_view);
        nativeBanner(AppConfig.homeNativeAd, adView);
        adLayout.removeAllViews();
        adLayout.addView(inflate);
    }

    /**
     * Registers each asset view with the ad view and then fills it from the ad; setNativeAd comes
     * last so it sees every registered view.
     */
    public static void nativeBanner(UnifiedNativeAd ads, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // CENTER_CROP fills the media frame and crops the edges of images whose aspect ratio
        // differs from it.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaView.setMediaContent(ads.getMediaContent());
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView notification = adView.findViewById(R.id.ad_notification_view);
        TextView body = adView.findViewById(R.id.ad_body);
        Button action = adView.findViewById(R.id.ad_call_to_action);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        ((TextView) adView.getHeadlineView()).setText(ads.getHeadline());
        ((TextView) adView.getBodyView()).setText(ads.getBody());
        ((Button) adView.getCallToActionView()).setText(ads.getCallToAction());
        adView.setNativeAd(ads);
    }

    public ViewPager viewPager;
    public VideoPagerAdapter pagerAdapter;
    public LinearLayout nativeAdLayout;

    @Override
    public void attachBaseContext(Context context) {
        // Reads the language code from the "modeoneuvs" preferences and falls back to "en" when
        // none is saved.
        Locale locale = LocaleHelper.localeFromCode(context.getSharedPreferences("modeoneuvs", MODE_PRIVATE).getString("language", "en"));
        // From API 24 the context is wrapped with the new locale. Older versions instead change
        // the shared resource configuration in place.
        if (Build.VERSION.SDK_INT >= 24) {
            context = LocaleHelper.wrapWithLocale(context, locale);
        } else {
            Resources newres = context.getResources();
            Configuration newConfig = newres.getConfiguration();
            newConfig.locale = locale;
            newres.updateConfiguration(newConfig, newres.getDisplayMetrics());
        }
        // super must receive the possibly wrapped context; otherwise the activity's resources keep
        // the device locale.
        super.attachBaseContext(context);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_creation);

        nativeAdLayout = findViewById(R.id.native_ad);
        // Runs before the pager is set up; without a cached ad, the container is filled later when
        // the request returns.
        loadNativeBannerAds(this, nativeAdLayout);

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.sliding_tabs);
        // Builds the tabs from the adapter's pages and keeps the selected tab and the swipe
        // position in step.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
