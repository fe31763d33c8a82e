/*
 * Writes a medium's trim and filter effects into the engine object in a fixed order: time range,
 * base filter, each timed filter, then the closing call.
 */
package com.rd.vecore.utils.internal;

import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VisualM;

/**
 * Applies a medium's settings to the engine's model of it.
 */
public class ImageObjectUtils {

    /**
     * The medium's trim, then its filter effects, each over its time range (ms of the medium):
     * the filter chain starts with the normal filter.
     */
    public static void applyMediaObject(ImageObject obj, MediaObject media, float outputAspectRatio) {
        // A trim whose end isn't after its start sends no range.
        if (media.getTrimEnd() > media.getTrimStart()) {
            // A trim of 1.25 to 3 seconds becomes 1250 to 3000 ms.
            obj.setTimeRange(Math.round(media.getTrimStart() * 1000), Math.round(media.getTrimEnd() * 1000));
        }
        obj.setFilterType(VisualM.FILTER_TYPE_NORMAL);
        if (media.getEffectInfos() != null) {
            for (EffectInfo effect : media.getEffectInfos()) {
                // Effects of any type are added as filters unless their id is -1.
                if (effect.getFilterId() != -1) {
                    obj.addFilterType(effect.getFilterId(), new VisualM.FilterParams()
                            .setTimelineRange(Math.round(effect.getStartTime() * 1000), Math.round(effect.getEndTime() * 1000)));
                }
            }
        }
        obj.addFilterTypeFinished();
    }
}
