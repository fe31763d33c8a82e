package com.rd.xpk.editor.modal;

/**
 * A picture laid over the timeline (a sticker, caption or effect), which does not count towards
 * the output size.
 */
public class SEO extends ImageObject {
    public SEO(String path, int width, int height) {
        super(path, 0, width, height);
    }
}
