/*
 * Reacts to a boolean read from Firebase Realtime Database for MainActivity. When the value is
 * true, it copies the start-prefixed and backup ad unit IDs into the fields the ad loaders read,
 * then loads the native ad into the activity's ad layout. A false or absent value leaves every ID
 * unchanged.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

public class MainConfigListener implements ValueEventListener {
    public final MainActivity activity;
    public MainConfigListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Boolean.TRUE.equals avoids unboxing the null that getValue returns for an absent value.
        if (Boolean.TRUE.equals(dataSnapshot.getValue(boolean.class))) {
            AppConfig.startAdUnitId = AppConfig.startBannerAdUnitId;
            AppConfig.startAdUnitIdAlt = AppConfig.startInterstitialAdUnitId;
            AppConfig.interstitialAdUnitId = AppConfig.startNativeAdUnitId;
            AppConfig.nativeAdUnitId = AppConfig.startRewardAdUnitId;
            AppConfig.secondaryAdUnitId = AppConfig.backupAdUnitId;
            // The load runs only after the IDs are copied, so the request uses the new values.
            MainActivity.loadNativeAd(this.activity, this.activity, this.activity.adLayout);
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
