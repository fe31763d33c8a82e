/*
 * Drives page changes with one Runnable on a main-thread Handler. startAutoScroll posts it after
 * interval, and each run advances a page and posts itself again while autoScroll is set.
 * stopAutoScroll or detaching from the window removes it. When stopScrollWhenTouch is on, a press
 * pauses scrolling and the release restarts it.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves to the next page every interval. With cycle on it goes back to the first
 * page after the last, otherwise it stops there; a touch can stop it until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {
    public long interval = 1500;
    public boolean cycle = true;
    public boolean stopScrollWhenTouch = true;
    public boolean autoScroll = false;
    public boolean stoppedByTouch = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // The repost check comes after scrollOnce, so a stop made inside it (at the last page
            // without cycle) also ends the loop.
            if (autoScroll) handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps at most one pending run, so calling start twice doesn't double the
        // pace.
        handler.removeCallbacks(scroll);
        handler.postDelayed(scroll, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scroll);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or fewer than two pages there is nothing to move to.
        if (adapter == null || adapter.getCount() < 2) return;
        int next = getCurrentItem() + 1;
        // Example: with 3 pages at item 2, next is 3. Cycle goes back to page 0, and otherwise
        // scrolling stops.
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else if (cycle) {
            setCurrentItem(0, true);
        } else {
            stopAutoScroll();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (stopScrollWhenTouch) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && autoScroll) {
                // Marks that this touch did the pausing, so a release restarts only scrolling that
                // was running at the press.
                stoppedByTouch = true;
                stopAutoScroll();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending run so nothing fires after the view leaves the window. The autoScroll
        // flag keeps its value.
        handler.removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }
}
