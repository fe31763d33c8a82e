/*
 * Stand-in for the AdMob SDK: the ad event callbacks, empty by default.
 */
package com.google.android.gms.ads;

/**
 * Unlike the AdMob SDK's AdListener, this stub has no onAdOpened or onAdImpression callback.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
