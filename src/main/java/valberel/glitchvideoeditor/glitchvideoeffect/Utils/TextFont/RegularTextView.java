/*
 * Text view that sets a regular-weight font read from the app's assets. The Typeface is kept in a
 * static field that all instances of this class share.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils.TextFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RegularTextView extends TextView {

    public static Typeface typeface = null;

    public RegularTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RegularTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The null check means the asset file is read once per process. This cache is separate
        // from the ones the bold and semi-bold views keep.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "normal.otf");
        }
        setTypeface(typeface);
    }
}
