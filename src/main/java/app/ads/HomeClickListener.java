/*
 * Handles the home button. It may show the shared interstitial first, then resets MainActivity
 * state and opens the media picker with request code 2013. The ad is shown only when showAds is
 * set, at least adIntervalSeconds have passed since the time stored under "mytime", the
 * interstitial is loaded, and the process is at least STARTED. Every path that skips the ad runs
 * the same navigation immediately. The ad path runs that navigation from onAdClosed, after
 * recording the close time.
 */
package app.ads;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdListener;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

import java.util.concurrent.TimeUnit;

public class HomeClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public HomeClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // Seconds since the epoch, cast to int. For example, a stored time of 1000 and a current
        // time of 1075 give a totalTime of 75, which passes the default 60-second interval.
        int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        int adTime = this.activity.preferences.getInt("mytime");
        int totalTime = currentTime - adTime;
        if (AppConfig.showAds) {
            if (totalTime >= AppConfig.adIntervalSeconds) {
                if (AppConfig.interstitialAd != null && AppConfig.interstitialAd.isLoaded()) {
                    // When the app is in the background, no ad is shown and no navigation happens
                    // on this click. The listener below is still attached to the loaded ad.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                        AppConfig.adShowing = true;
                        AppConfig.interstitialAd.show();
                    }
                    // Attached after show() is called. The close callback reloads a fresh
                    // interstitial, records the close time and then navigates.
                    AppConfig.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The reload replaces AppConfig.interstitialAd, so later clicks check
                            // the new instance.
                            AppConfig.loadInterstitial(activity.getApplicationContext());
                            AppConfig.adShowing = false;
                            int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            // Recording the close time restarts the interval, so a click within
                            // the next 60 seconds skips the ad.
                            activity.preferences.putInt("mytime", currentTime);
                            AppConfig.openedFromHome = false;
                            AppConfig.openMycreation = false;
                            AppConfig.mainReady = true;
                            MainActivity.resetState(activity);
                            MainActivity.openMediaPicker(activity, 2013, 1);
                        }
                    });
                } else {
                    // No ad is ready, so a load starts for a later click and navigation happens
                    // without waiting for it.
                    AppConfig.loadInterstitial(activity.getApplicationContext());
                    AppConfig.adShowing = false;
                    AppConfig.openedFromHome = false;
                    AppConfig.openMycreation = false;
                    AppConfig.mainReady = true;
                    MainActivity.resetState(activity);
                    MainActivity.openMediaPicker(activity, 2013, 1);
                }
            } else {
                AppConfig.adShowing = false;
                AppConfig.openedFromHome = false;
                AppConfig.openMycreation = false;
                AppConfig.mainReady = true;
                MainActivity.resetState(activity);
                MainActivity.openMediaPicker(activity, 2013, 1);
            }
        } else {
            AppConfig.adShowing = false;
            AppConfig.openedFromHome = false;
            AppConfig.openMycreation = false;
            AppConfig.mainReady = true;
            MainActivity.resetState(activity);
            MainActivity.openMediaPicker(activity, 2013, 1);
        }
    }
}
