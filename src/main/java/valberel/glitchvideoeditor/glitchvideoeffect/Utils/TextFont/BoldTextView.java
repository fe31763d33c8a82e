/*
 * Text view whose constructors apply a bold font loaded from the app's assets. The Typeface is
 * cached in a static field, so every instance of this class shares one loaded font.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils.TextFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {

    public static Typeface typeface = null;

    public BoldTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BoldTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Only the first view built loads the asset. Later views reuse the cached Typeface, so the
        // context passed in then is used only for the superclass.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "bold.otf");
        }
        setTypeface(typeface);
    }
}
