/*
 * A visual model that shows a group blended over the timeline. The blend mode is written to its
 * slot on construction and blending is switched on, while the source filter goes through
 * setFilterType.
 */
package com.rd.xpk.editor.modal;

/**
 * A group shown blended over the timeline in a blend mode, its source filtered (a blur or mosaic
 * over a region, say).
 */
public class BlendVisualM extends VisualM {
    /** slot of the blend mode */
    public static final int SLOT_BLEND_MODE = 9;
    public final MGroup group;

    public BlendVisualM(int blendMode, MGroup group) {
        this.group = group;
        native_setData(SLOT_BLEND_MODE, blendMode);
        setBlendEnabled(true);
    }

    public void setBlendSourceFilterType(int filterId, FilterParams params) {
        setFilterType(filterId, params);
    }
}
