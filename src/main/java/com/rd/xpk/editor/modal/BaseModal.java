/*
 * Holds the two animation types of the media models and two viewport helpers that centre a
 * rectangle of a given aspect ratio in a view. Both helpers write into the caller's Rect and
 * allocate nothing.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;

/**
 * Base of the media models: their animation types and the viewport helpers of the renderer.
 */
public abstract class BaseModal {

    public enum AnimationType {
        MO_ANIMATION_TYPE_STATIC,
        MO_ANIMATION_TYPE_MOVE;

        public static AnimationType valueOf(int ordinal) {
            AnimationType[] types = values();
            // An ordinal out of range, such as -1 or 2, falls back to MO_ANIMATION_TYPE_STATIC
            // instead of throwing as values()[i] would.
            return ordinal >= 0 && ordinal < types.length ? types[ordinal] : MO_ANIMATION_TYPE_STATIC;
        }
    }

    /**
     * The largest rectangle of the aspect ratio that fits in the view, centred.
     */
    public static void getClipSrcRect(int viewWidth, int viewHeight, float aspectRatio, Rect out) {
        int width = viewWidth, height = viewHeight;
        // Example: for 1920x1080 at ratio 1.0, 1.78 > 1, so the width shrinks to 1080 and out
        // becomes 420,0,1500,1080.
        if ((float) viewWidth / viewHeight > aspectRatio) {
            width = (int) (viewHeight * aspectRatio);
        } else {
            height = (int) (viewWidth / aspectRatio);
        }
        out.set((viewWidth - width) / 2, (viewHeight - height) / 2, (viewWidth + width) / 2, (viewHeight + height) / 2);
    }

    /**
     * The smallest rectangle of the aspect ratio that covers the view, centred (parts fall
     * outside).
     */
    public static void getClipDstRect(float aspectRatio, int viewWidth, int viewHeight, Rect out) {
        int width = viewWidth, height = viewHeight;
        // The same view and ratio grow the height to 1920 here, so out is 0,-420,1920,1500 and
        // reaches past the view.
        if ((float) viewWidth / viewHeight > aspectRatio) {
            height = (int) (viewWidth / aspectRatio);
        } else {
            width = (int) (viewHeight * aspectRatio);
        }
        out.set((viewWidth - width) / 2, (viewHeight - height) / 2, (viewWidth + width) / 2, (viewHeight + height) / 2);
    }
}
