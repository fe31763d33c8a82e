/*
 * Resets asset handles for frames inside a moving time window as playback advances. AnimationView
 * calls advanceTime with elapsed milliseconds. When time + windowMs passes the stored mark, the
 * mark moves there and one background task resets the handles of frames overlapping [time, time +
 * windowMs], also covering [0, windowMs] near the end. assets and frames must be set for a task to
 * run, and pending keeps at most one task in flight.
 */
package app.lottie;

import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.vecore.utils.AnimationFrame;

import java.util.ArrayList;
import java.util.List;

import app.lottie.manager.ImageAssetManager;

//帧调度器
public class FrameScheduler {
    public ImageAssetManager assets;
    public List<AnimationFrame> frames;
    public float currentFrame = 0;
    public boolean pending = false;
    public int windowMs = 1000 * 3;
    public void advanceTime(final float time) {
        // Fires only when time + windowMs exceeds the mark. With windowMs 3000 and a mark of 3000,
        // time 0 does nothing and time 100 moves the mark to 3100. While a task is pending the
        // mark still moves, but no work is queued.
        if (currentFrame < time + windowMs) {
            currentFrame = time + windowMs;
            if (!pending && null != frames) {
                pending = true;
                ThreadPoolUtils.executeEx(new Runnable() {
                    @Override
                    public void run() {
                        float start = time, end = start + windowMs;
                        releaseFramesInRange(FrameScheduler.this, start, end);
                        int lastIndex = frames.size() - 1;
                        if (lastIndex >= 0) {
                            // If the window reaches past the last frame's getEnd() value, the
                            // frames in [0, windowMs] are released as well.
                            if (end > frames.get(lastIndex).getEnd()) {
                                releaseFramesInRange(FrameScheduler.this, 0, windowMs);
                            }
                        }
                        // Cleared only after the work is done, so no second task starts while this
                        // one runs.
                        pending = false;
                    }
                });
            }
        }
    }

    /**
     * Collects the frames whose getStart()..getEnd() span overlaps [start, end], with both ends
     * inclusive, then resets each one's handle from owner.assets. Frames with no handle are
     * skipped.
     */
    public static void releaseFramesInRange(FrameScheduler owner, float start, float end) {
        List<AnimationFrame> frames = owner.frames;
        final List<AnimationFrame> list = new ArrayList<AnimationFrame>();
        int size = frames.size();
        for (int i = 0; i < size; i++) {
            AnimationFrame frame = frames.get(i);
            if (frame.getStart() <= end && frame.getEnd() >= start) {
                list.add(frame);
            }
        }
        size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                AnimationFrame frame = list.get(i);
                final ValueProvider.ValueHandle bitmap = owner.assets.getHandle(frame.getAssetId());
                if (null != bitmap) {
                    bitmap.reset();
                }
            }
            list.clear();
        }
    }
}
