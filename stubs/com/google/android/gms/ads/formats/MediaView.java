/*
 * Stand-in for the AdMob SDK: the media area of a native ad, shown as a plain coloured box.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private MediaContent mediaContent;
    private ImageView.ScaleType scaleType;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
        this.mediaContent = mediaContent;
        // Paints a solid box in place of the SDK's image or video.
        setBackgroundColor(Color.rgb(0x5E, 0x35, 0xB1));
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // Only stored here; nothing is scaled.
        this.scaleType = scaleType;
    }
}
