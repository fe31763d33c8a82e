package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

/**
 * ImageButton that measures itself as a square and pads its image, using the display size cached
 * when it is constructed.
 */
public class SquareImageButtonPadded extends ImageButton {

    public int screenWidth;
    public int screenHeight;

    /**
     * SquareImageButtonPadded
     * @param context context
     * @param attrs attributes
     */
    public SquareImageButtonPadded(Context context, AttributeSet attrs) {
        super(context, attrs);

        cacheDisplaySize(context);
    }

    /**
     * SquareImageButtonPadded
     * @param context context
     * @param attrs attributes
     * @param defStyle default style
     */
    public SquareImageButtonPadded(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        cacheDisplaySize(context);
    }

    /**
     * cacheDisplaySize
     * @param context context
     */
    public void cacheDisplaySize(Context context){

        // The display size in pixels is read once per instance. A later rotation is seen only when
        // the view is rebuilt.
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * onMeasure
     */
    @Override
    public void onMeasure(int widthMeasureSpec,  int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The square side starts as the smaller measure size, for example 200 when offered 300 by
        // 200.
        int dimension = width > height ? height : width;

        float divisor = 5.0f;
        float sideScale = 0.9f;
        int side;

        // Skipped when the display size could not be read; only the final pass below then runs.
        if(screenHeight > 0 && screenWidth > 0) {

            float max = Math.max(screenHeight, screenWidth );
            float min = Math.min(screenWidth, screenHeight);
            float ratio = (min / max);

            // Example: a 1080 by 1920 display gives 0.5625, so this branch runs. With a 200 side,
            // (1080 / 4.2 - 200) / 2 gives 28 padding and a 256 square.
            if(ratio < 0.5635F) {
                divisor = 4.2F;
                side = (int) (dimension * 1.0F);
                int padding =  (int) (min / divisor - side) / 2;
                // When the side already exceeds the target, padding falls back to a dimension
                // resource.
                if(padding <= 0)
                    padding = (int) getResources().getDimension(R.dimen.sightseeing_file_showFilePath_height);
                dimension = side + (padding * 2);
                setMeasuredDimension(dimension, dimension);
                setPadding(padding, padding, padding, padding);
                sideScale = 1.0f;
            }

            // Both checks can match. A ratio under 0.5635 runs the block above and then continues
            // here with sideScale = 1.0 and divisor = 4.5; for example, 1080 by 1800 gives 0.6 and
            // runs only this check.
            if(ratio < 0.601F) {
                divisor = 4.5F;
            }

            side = (int) (dimension * sideScale);
            int padding =  (int) (min / divisor - side) / 2;
            dimension = side + (padding * 2);
            setMeasuredDimension(dimension, dimension);
            setPadding(padding, padding, padding, padding);
        } else {

        // Final pass, applied when the screen size was not known: a square with no padding
        side = (int) (dimension * 1.0F);
        int padding = 0;
        dimension = side + (padding * 2);
        setMeasuredDimension(dimension, dimension);
        setPadding(padding, padding, padding, padding);
        }
    }
}
