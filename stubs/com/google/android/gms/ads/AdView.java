/*
 * Stand-in for the AdMob SDK: a banner ad view; a load shows a plain banner with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // The request and ad unit ID go unused and no ad size is needed, whereas the SDK throws
        // when either is unset.
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView banner = new TextView(getContext());
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.rgb(0x5E, 0x35, 0xB1));
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            // the standard banner size, 320 x 50 dp
            addView(banner, new LayoutParams((int) (320 * density), (int) (50 * density)));
        });
    }
}
