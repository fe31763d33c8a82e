/*
 * Stand-in for the AdMob SDK: a native ad's assets. A click on its call to action reaches the
 * loader's AdListener.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final AdListener listener;
    private final MediaContent mediaContent = new MediaContent();

    public UnifiedNativeAd(String headline, String body, String callToAction, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.listener = listener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /**
     * Always null here, where the SDK returns the ad's icon, price or store when it has one.
     */
    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    void performClick() {
        if (listener != null) listener.onAdClicked();
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
