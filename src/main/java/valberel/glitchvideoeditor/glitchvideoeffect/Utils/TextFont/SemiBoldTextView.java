/*
 * Text view that applies a semi-bold font from the app's assets. The font is held in a static
 * Typeface that all instances reuse after the first one loads it.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils.TextFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SemiBoldTextView extends TextView {

    public static Typeface typeface = null;

    public SemiBoldTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SemiBoldTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The first construction fills the cache and later constructions skip the asset read. The
        // Typeface is then applied to this view in every case.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "semi_bold.otf");
        }
        setTypeface(typeface);
    }


}
