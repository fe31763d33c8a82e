/*
 * Receives a loaded native ad for MainActivity and stores it as AppConfig.exitNativeAd. It
 * inflates the native_exit_new layout, has the activity fill in its UnifiedNativeAdView, and swaps
 * that layout into the given container.
 */
package app.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import valberel.glitchvideoeditor.glitchvideoeffect.R;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

public class NativeAdLoader implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final MainActivity activity;
    public final RelativeLayout container;
    public NativeAdLoader(MainActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
    }
    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        AppConfig.exitNativeAd = unifiedNativeAd;
        // Inflated with a null parent, so the root's XML layout parameters are not applied at this
        // point.
        View view = activity.getLayoutInflater().inflate(R.layout.native_exit_new, null);
        UnifiedNativeAdView adView = view.findViewById(R.id.ad_view);

        this.activity.populateUnifiedNativeAdView(AppConfig.exitNativeAd, adView);
        // Clearing the container first keeps a single ad view in it when ads load more than once.
        this.container.removeAllViews();
        this.container.addView(view);
    }
}
