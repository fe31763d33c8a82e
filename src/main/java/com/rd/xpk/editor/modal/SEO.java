/*
 * An overlay picture with no intrinsic length that packs its fade-in and fade-out times into one
 * long slot.
 */
package com.rd.xpk.editor.modal;

/**
 * A picture laid over the timeline (a sticker, caption or effect), which does not count towards
 * the output size.
 */
public class SEO extends ImageObject {
    public SEO(String path, int width, int height) {
        super(path, 0, width, height);
    }

    /** slot of the fades: fade-in in the high, fade-out in the low 32 bits (ms) */
    public static final int SLOT_FADE = 8;

    public void setFadeInOut(int fadeInMs, int fadeOutMs) {
        // Example: 500 and 300 ms pack as 0x000001F4_0000012C. The mask keeps the fade-out out of
        // the high half.
        native_setData(SLOT_FADE, (long) fadeInMs << 32 | (fadeOutMs & 0xFFFFFFFFL));
    }
}
