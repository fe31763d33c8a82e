/*
 * Stand-in for the AdMob SDK: loads one plain native ad (headline, body, call to action; no icon,
 * price or store) and delivers it on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Always delivers this one fixed ad and never calls onAdFailedToLoad, unlike the AdMob
            // SDK, which requests an ad over the network and can fail.
            UnifiedNativeAd ad = new UnifiedNativeAd("Glitch effects", "Ad for " + builder.adUnitId, "Open", builder.adListener);
            if (builder.adListener != null) builder.adListener.onAdLoaded();
            if (builder.nativeListener != null) builder.nativeListener.onUnifiedNativeAdLoaded(ad);
        });
    }

    public static class Builder {
        final String adUnitId;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
