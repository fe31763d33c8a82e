/*
 * Drives the splash screen's interstitial. StartActivity registers it on its interstitial, and
 * each callback updates the shared AppConfig.adShowing flag and the activity's fields. A loaded ad
 * is shown only when the process is at least STARTED. Closing the ad or failing to load it cancels
 * the splash timer and opens MainActivity.
 */
package app.ads;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.StartActivity;

public class AdCloseListener extends AdListener {
    public final StartActivity activity;
    public AdCloseListener(StartActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        AppConfig.adShowing = false;
        this.activity.splashTimer.cancel();
        Intent intent = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(intent);
    }
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AppConfig.adShowing = false;
        this.activity.splashTimer.cancel();
        this.activity.skipNavigation = true;
        // Unlike onAdClosed, a failed load also sets skipNavigation before MainActivity is opened.
        Intent intent = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(intent);
    }
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Set before the foreground check, so it holds even when the ad loads but is not shown.
        this.activity.skipNavigation = true;
        // only show the ad while the app is in the foreground
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
            AppConfig.adShowing = true;
            this.activity.interstitialAd.show();
        }
    }
}
