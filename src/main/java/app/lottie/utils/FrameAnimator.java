package app.lottie.utils;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import app.lottie.Composition;

/**
 * Moves through a composition's frames, within minFrame and maxFrame, and tells its update
 * listeners of each frame it sets.
 */
public class FrameAnimator extends ValueAnimator {
    public final List<AnimatorUpdateListener> updateListeners = new ArrayList<>();
    public Composition composition;
    public float minFrame = -2.1474836E9F;
    public float maxFrame = 2.1474836E9F;
    public float frame;
    public boolean running;

    public void setFrame(int frame) {
        float min = composition == null ? minFrame : Math.max(minFrame, composition.startFrame);
        float max = composition == null ? maxFrame : Math.min(maxFrame, composition.endFrame);
        this.frame = Math.max(min, Math.min(max, frame));
        for (AnimatorUpdateListener listener : updateListeners) {
            listener.onAnimationUpdate(this);
        }
    }

    /**
     * How far the frame is through the composition, 0 to 1.
     */
    public float getProgress() {
        if (composition == null || composition.getDurationFrames() == 0) return 0;
        return (frame - composition.startFrame) / composition.getDurationFrames();
    }

    @Override
    public long getDuration() {
        return composition == null ? 0 : (long) composition.getDurationMs();
    }

    @Override
    public void cancel() {
        running = false;
        super.cancel();
    }
}
