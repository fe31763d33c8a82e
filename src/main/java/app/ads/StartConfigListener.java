/*
 * Reacts to a boolean read from Firebase Realtime Database for the splash screen. When the value
 * is true, it marks the activity's adReady, copies the start-prefixed, main and backup ad unit IDs
 * into the active ID fields, and begins loading the interstitial. Any other value, including an
 * absent one, leaves everything unchanged.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.StartActivity;

public class StartConfigListener implements ValueEventListener {
    public final StartActivity activity;
    public StartConfigListener(StartActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (Boolean.TRUE.equals(dataSnapshot.getValue(boolean.class))) {
            this.activity.adReady = true;
            AppConfig.startAdUnitId = AppConfig.startBannerAdUnitId;
            AppConfig.startAdUnitIdAlt = AppConfig.startInterstitialAdUnitId;
            AppConfig.interstitialAdUnitId = AppConfig.startNativeAdUnitId;
            AppConfig.nativeAdUnitId = AppConfig.startRewardAdUnitId;
            AppConfig.primaryAdUnitId = AppConfig.mainAdUnitId;
            AppConfig.secondaryAdUnitId = AppConfig.backupAdUnitId;
            // Must come after the ID copies, because loadInterstitial reads interstitialAdUnitId
            // at call time.
            AppConfig.loadInterstitial(activity.getApplicationContext());
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
