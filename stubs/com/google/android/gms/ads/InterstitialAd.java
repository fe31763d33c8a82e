/*
 * Stand-in for the AdMob SDK: a full-screen ad. loadAd reports loaded on the main looper; show()
 * shows nothing and ends in onAdClosed on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // No ad unit ID is needed here, whereas the SDK throws without one.
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // onAdOpened is never called, unlike in the SDK.
        handler.post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
