/*
 * Pairs a sticker with an MGroup and builds a blur or pixelation blend visual over a timeline span
 * for a dewatermark type. The constructor places the sticker at a relative range and stores the
 * span, and createBlendVisual then builds the visual over the absolute span. release frees the
 * group, the sticker and the visual.
 */
package com.rd.vecore.models.internal;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.xpk.editor.modal.BlendVisualM;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

public class ExtMosaic {

    public DewatermarkObject.Type type;

    public BlendVisualM blendVisual;
    public MGroup group;
    public SEO seo;

    public int lineFrom;
    public int lineTo;

    public float value = 0.5f;


    public ExtMosaic() {
    }

    public ExtMosaic(SEO sticker,
                     int lineFrom,
                     int lineOutFrom, DewatermarkObject.Type type, float value) {
        seo = sticker;
        // The sticker gets a range that starts at zero and has the span's length: lineFrom 1000
        // and lineOutFrom 3000 give 0 to 2000, while the blend visual later covers 1000 to 3000.
        // The sticker must not be null.
        seo.setTimelineRange(0, lineOutFrom - lineFrom);
        group = new MGroup(seo);
        this.lineFrom = lineFrom;
        this.lineTo = lineOutFrom;
        this.value = value;
        this.type = type;
    }

    public SEO getSeo() {
        return seo;
    }

    public void release() {
        if (group != null) {
            group.clear();
            group = null;
        }
        if (seo != null) {
            seo.recycle();
        }
        if (blendVisual != null) {
            blendVisual.recycle();
            blendVisual = null;
        }
    }


    public BlendVisualM createBlendVisual() {
        VisualFilterConfig filterConfig = null;
        // Any type other than blur, including null, falls through to pixelation, and value becomes
        // the filter's default value.
        if (type == DewatermarkObject.Type.blur) {//高斯模糊
            filterConfig = new VisualFilterConfig(VisualM.FILTER_TYPE_GAUSSIAN_BLUR);
        } else {
            filterConfig = new VisualFilterConfig(VisualM.FILTER_TYPE_PIXELATION);
        }
        filterConfig.setDefaultValue(value);
        blendVisual = new BlendVisualM(4, group);
        blendVisual.
                setTimelineRange(lineFrom, lineTo);
        blendVisual.setBlendSourceFilterType(filterConfig.getId(), filterConfig.build());
        return blendVisual;
    }

    public BlendVisualM getBlendVisual() {
        return blendVisual;
    }

    @Override
    public String toString() {
        return "ExtMosaic{" + "hash=" + hashCode() + ", mMGroup=" + group + ", lineFrom=" + lineFrom + ", lineTo=" + lineTo + ", value=" + value + '}';
    }
}
