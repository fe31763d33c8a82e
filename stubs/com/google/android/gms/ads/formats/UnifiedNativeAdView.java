/*
 * Stand-in for the AdMob SDK: the container that registers a native ad's asset views. Its call to
 * action view reports clicks to the ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView, bodyView, callToActionView, iconView, priceView, storeView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        this.nativeAd = ad;
        // Only the call-to-action view reports clicks here, and only if it was registered before
        // this call. The SDK tracks clicks on all registered asset views and records impressions.
        if (callToActionView != null) callToActionView.setOnClickListener(v -> ad.performClick());
    }

    public void setMediaView(MediaView v) {
        mediaView = v;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setHeadlineView(View v) {
        headlineView = v;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View v) {
        bodyView = v;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View v) {
        callToActionView = v;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View v) {
        iconView = v;
    }

    public View getIconView() {
        return iconView;
    }

    public void setPriceView(View v) {
        priceView = v;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setStoreView(View v) {
        storeView = v;
    }

    public View getStoreView() {
        return storeView;
    }
}
