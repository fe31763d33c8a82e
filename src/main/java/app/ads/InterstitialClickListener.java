/*
 * Opens the picker with request code 104, first showing the shared interstitial if the checks
 * allow it. The checks match the home button's: showAds, elapsed seconds since "mytime" of at
 * least adIntervalSeconds, a loaded ad, and a foreground process. When the ad is shown, the picker
 * opens only after the ad closes; in every other case it opens right away.
 */
package app.ads;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdListener;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

import java.util.concurrent.TimeUnit;

public class InterstitialClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public InterstitialClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        int adTime = this.activity.preferences.getInt("mytime");
        // For example, 30 seconds since the last stored close is below the 60-second default, so
        // the else branch opens the picker with no ad.
        int totalTime = currentTime - adTime;
        if (AppConfig.showAds) {
            if (totalTime >= AppConfig.adIntervalSeconds) {
                if (AppConfig.interstitialAd != null && AppConfig.interstitialAd.isLoaded()) {
                    // In the background the ad is not shown, and the picker is not opened on this
                    // click.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                        AppConfig.adShowing = true;
                        AppConfig.interstitialAd.show();
                    }
                    AppConfig.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AppConfig.loadInterstitial(activity.getApplicationContext());
                            AppConfig.adShowing = false;
                            int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            // Only this path stores the time. Skipped ads leave "mytime"
                            // unchanged, so the next click may still show an ad.
                            activity.preferences.putInt("mytime", currentTime);
                            MainActivity.openPicker(activity, 104);
                        }
                    });
                } else {
                    // Starts loading a replacement so a later click can show it.
                    AppConfig.loadInterstitial(activity.getApplicationContext());
                    AppConfig.adShowing = false;
                    MainActivity.openPicker(activity, 104);
                }
            } else {
                AppConfig.adShowing = false;
                MainActivity.openPicker(activity, 104);
            }
        } else {
            AppConfig.adShowing = false;
            MainActivity.openPicker(activity, 104);
        }
    }
}
