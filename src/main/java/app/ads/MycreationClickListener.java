/*
 * Opens MycreationActivity from MainActivity. When ads are on, the interval since "mytime" has
 * passed and an ad is loaded, the shared interstitial is shown first. Every route sets
 * AppConfig.openMycreation to true just before starting the activity. When the ad is shown, the
 * launch waits for onAdClosed, which also reloads the interstitial and stores the close time in
 * seconds.
 */
package app.ads;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdListener;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.Creation.MycreationActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

import java.util.concurrent.TimeUnit;

public class MycreationClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public MycreationClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        int adTime = this.activity.preferences.getInt("mytime");
        // For example, a stored "mytime" of 5000 and a current time of 5061 give 61 seconds, which
        // meets the default interval of 60, so the ad branch is taken.
        int totalTime = currentTime - adTime;
        if (AppConfig.showAds) {
            if (totalTime >= AppConfig.adIntervalSeconds) {
                if (AppConfig.interstitialAd != null && AppConfig.interstitialAd.isLoaded()) {
                    // When the process is below STARTED, the ad is not shown and the activity is
                    // not opened on this click.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                        AppConfig.adShowing = true;
                        AppConfig.interstitialAd.show();
                    }
                    // The close callback runs the same navigation as the branches below, after
                    // reloading the ad and storing the time.
                    AppConfig.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AppConfig.loadInterstitial(activity.getApplicationContext());
                            AppConfig.adShowing = false;
                            int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            activity.preferences.putInt("mytime", currentTime);
                            AppConfig.openMycreation = true;
                            // The Intent is built with the application context, but the launch
                            // itself still goes through the activity.
                            activity.startActivity(new Intent(activity.getApplicationContext(), MycreationActivity.class));
                        }
                    });
                } else {
                    // No ready ad: a fresh load begins and the activity opens at once.
                    AppConfig.loadInterstitial(activity.getApplicationContext());
                    AppConfig.adShowing = false;
                    AppConfig.openMycreation = true;
                    activity.startActivity(new Intent(activity.getApplicationContext(), MycreationActivity.class));
                }
            } else {
                // Interval not reached: the stored time stays as it is, so the ad becomes eligible
                // once the interval has passed.
                AppConfig.adShowing = false;
                AppConfig.openMycreation = true;
                activity.startActivity(new Intent(activity.getApplicationContext(), MycreationActivity.class));
            }
        } else {
            AppConfig.adShowing = false;
            AppConfig.openMycreation = true;
            activity.startActivity(new Intent(activity.getApplicationContext(), MycreationActivity.class));
        }
    }
}
