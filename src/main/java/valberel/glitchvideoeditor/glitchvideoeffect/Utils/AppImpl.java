/*
 * Keeps one banner ad in the shared AppConfig.bannerAd. loadBannerAd creates and requests a new ad
 * and shows it, and showBannerAd moves that same view into another layout.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.ads.AppConfig;

/**
 * The banner ad, loaded once into AppConfig.bannerAd and moved into each layout that shows it.
 */
public class AppImpl {

    public static void loadBannerAd(Context context, RelativeLayout layout) {
        AppConfig.bannerAd = new AdView(context);
        AppConfig.bannerAd.setAdUnitId(AppConfig.primaryAdUnitId);
        AppConfig.bannerAd.loadAd(new AdRequest.Builder().build());
        showBannerAd(layout);
    }

    public static void showBannerAd(RelativeLayout layout) {
        // A view can have only one parent, so the ad is taken out of its last layout first. This
        // method needs loadBannerAd to have run, or bannerAd is not yet set.
        if (AppConfig.bannerAd.getParent() != null) {
            ((ViewGroup) AppConfig.bannerAd.getParent()).removeView(AppConfig.bannerAd);
        }
        // Whatever the layout held is removed, so the banner is its only child.
        layout.removeAllViews();
        layout.addView(AppConfig.bannerAd);
    }
}
