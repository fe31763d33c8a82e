/*
 * Builds a store-style screen with a native ad banner, an auto-scrolling pager of banner pages
 * with a dots indicator, and a three-column grid of apps from AppConfig.topApps. onCreate starts
 * the native ad load. If the shared app list already has entries it builds the views at once;
 * otherwise it first requests the list with AppListRequest and builds the views from the Runnable
 * it passes. The native ad is cached in the static AppConfig.homeNativeAd and reused on later
 * visits, and a click on it clears the cache and loads a new one.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import java.util.ArrayList;

import app.ads.store.common.AppGridAdapter;
import app.ads.AppItem;
import app.ads.BannerPagerAdapter;
import app.ads.store.common.AppListRequest;
import app.ads.AppConfig;

public class PlayStoreActivity extends AppCompatActivity {

    /**
     * Static hook that lets the Runnable passed to AppListRequest.send run setupViews on this
     * activity.
     */
    public static void initViews(PlayStoreActivity startActivity) {
        startActivity.setupViews();
    }

    /**
     * Because the method is static, it needs the activity for both the ad loader and the layout
     * inflater. The container is emptied at once. On a cache miss the ad view appears only when
     * the asynchronous load completes, and on failure the container stays empty.
     */
    public static void loadNativeBannerAds(Activity context, LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        if (AppConfig.homeNativeAd == null) {
            new AdLoader.Builder(context, AppConfig.startAdUnitIdAlt)
                    .forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            AppConfig.homeNativeAd = unifiedNativeAd;
                            View inflate = context.getLayoutInflater().inflate(R.layout.google_native_banner_photo, null);
                            UnifiedNativeAdView adView = inflate.findViewById(R.id.ad_view);
                            nativeBanner(AppConfig.homeNativeAd, adView);
                            linearLayout.removeAllViews();
                            linearLayout.addView(inflate);

                        }
                    }).withAdListener(new AdListener() {
                public void onAdClicked() {
                    super.onAdClicked();
                    AppConfig.homeNativeAd = null;
                    // Recurses with the cache cleared, so the call takes the request branch and
                    // replaces the clicked ad.
                    loadNativeBannerAds(context, linearLayout);
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // With the cache left empty, the next visit makes a new request.
                    AppConfig.homeNativeAd = null;
                }
            }).build().loadAd(new AdRequest.Builder().build());
            return;
        }
        View inflate = context.getLayoutInflater().inflate(R.layout.google_native_banner_photo, null);
        UnifiedNativeAdView adView = inflate.findViewById(R.id.ad_view);
        nativeBanner(AppConfig.homeNativeAd, adView);
        linearLayout.removeAllViews();
        linearLayout.addView(inflate);
    }

    /**
     * Binds only media, headline, body and call-to-action into the google_native_banner_photo
     * layout. setNativeAd comes last so the SDK receives the already registered views.
     */
    public static void nativeBanner(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaView.setMediaContent(nativeAd.getMediaContent());


        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView tag = adView.findViewById(R.id.ad_notification_view);
        TextView body = adView.findViewById(R.id.ad_body);
        Button action = adView.findViewById(R.id.ad_call_to_action);

        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(action);

        // Populate the Ad view with the Ad Assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        adView.setNativeAd(nativeAd);
    }

    public final void setupViews() {
        AutoScrollViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.startAutoScroll();
        // Pages advance every 3000 ms, wrap from the last page back to the first, and pause while
        // the user touches the pager.
        viewPager.setInterval(3000L);
        viewPager.setCycle(true);
        viewPager.setStopScrollWhenTouch(true);
        viewPager.setAdapter(new BannerPagerAdapter(getSupportFragmentManager()));

        DotsIndicator indicator = findViewById(R.id.dots_indicator);
        indicator.setViewPager(viewPager);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        ArrayList<AppItem> appItems = new ArrayList<>();
        // With an empty list no layout manager or adapter is set, so the grid shows nothing.
        if (AppConfig.topApps != null && AppConfig.topApps.size() > 0) {
            // Starts at index 4, skipping the first four apps: with ten apps, indices 4 to 9 give
            // six grid items in two rows of three. With four or fewer apps the adapter gets an
            // empty list.
            for (int i = 4; i < AppConfig.topApps.size(); i++) {
                appItems.add(AppConfig.topApps.get(i));
            }
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.setAdapter(new AppGridAdapter(this, appItems));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_store);

        LinearLayout nativeBanner = findViewById(R.id.native_banner);
        loadNativeBannerAds(PlayStoreActivity.this, nativeBanner);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Ensures the list is non-null so the size check below cannot throw.
        if (AppConfig.topApps == null) {
            AppConfig.topApps = new ArrayList<>();
        }

        // Fetch the app list first when nothing is cached yet
        if (AppConfig.topApps.size() < 1) {
            // The early return below means setupViews runs from the Runnable handed to
            // AppListRequest.send, not a second time here.
            AppConfig.topApps = new ArrayList<>();
            AppListRequest.send(this, new Runnable() {
                @Override
                public void run() {
                    initViews(PlayStoreActivity.this);
                }
            });
            return;
        }
        initViews(this);
    }
}
