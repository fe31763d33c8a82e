/*
 * Robolectric tests of AnimationView built on a hand-made Composition of frames 0 to 60 at 30 fps
 * on a 100 by 50 canvas. One test checks that setting a composition wraps it in a pre-comp
 * container layer and that progress maps to frames. Another feeds image assets through a counting
 * ValueProvider installed as fontAssetDelegate and drives the FrameScheduler. The last checks
 * Trace's static sectioning and restores that static state before finishing.
 */
package app.lottie;

import android.graphics.Rect;
import android.util.LongSparseArray;

import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.utils.AnimationFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lottie.model.layer.Layer;
import valberel.glitchvideoeditor.glitchvideoeffect.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The animation view: a composition set on it, its progress, its image assets through the value
 * provider, the frame scheduler and tracing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationViewTest {

    /** Hands out a counting handle for each asset. */
    static class Provider implements ValueProvider {
        /**
         * Each handle made for an asset id, kept so the test can read the reset counts back.
         */
        final Map<String, Handle> made = new HashMap<>();
        /**
         * Counts clear calls; clearComposition should cause exactly one.
         */
        int cleared;

        static class Handle extends ValueHandle<String> {
            final String id;
            int resets;

            Handle(String id) { this.id = id; }
            public String getValue() { return id; }
            /**
             * The layer info carries the same id as the handle's value.
             */
            public AEFragmentInfo.LayerInfo getLayerInfo() { return new AEFragmentInfo.LayerInfo(id); }
            public void reset() { resets++; }
        }

        public ValueHandle createHandle(ImageAsset asset) {
            Handle handle = new Handle(asset.id);
            made.put(asset.id, handle);
            return handle;
        }

        /**
         * Frame handles are not put in made, so an asset served this way has no entry there.
         */
        public ValueHandle createFrameHandle(ImageAsset asset) {
            return new Handle("frame " + asset.id);
        }

        public void clear() { cleared++; }
    }

    private static Composition composition(String... assetIds) {
        Composition c = new Composition();
        c.bounds = new Rect(0, 0, 100, 50);
        c.startFrame = 0;
        c.endFrame = 60;
        c.frameRate = 30;
        c.layers = new ArrayList<>();
        c.layerIdMap = new LongSparseArray<>();
        c.images = new HashMap<>();
        // Each asset is 10 by 10 and named after its id, with a .png file under "images/".
        for (String id : assetIds) c.images.put(id, new ImageAsset(10, 10, id, id + ".png", "images/"));
        return c;
    }

    @Test
    public void compositionBuildsItsLayerAndProgressMovesTheFrame() {
        AnimationView view = new AnimationView(RuntimeEnvironment.getApplication());
        // Progress is set before any composition exists and must still apply once one is set: 0.5
        // of frames 0 to 60 gives frame 30.
        view.setProgress(0.5f);
        view.setComposition(composition());
        assertEquals("__container", view.compositionLayer.layer.layerName);
        assertEquals(Layer.LayerType.PRE_COMP, view.compositionLayer.layer.layerType);
        assertEquals(100, view.compositionLayer.layer.preCompWidth);
        assertEquals(30f, view.animator.frame, 0f);
        assertEquals(0.5f, view.compositionLayer.progress, 0f);

        // 0.25 of 60 frames is frame 15.
        view.setProgress(0.25f);
        assertEquals(15f, view.animator.frame, 0f);
        assertEquals(0.25f, view.compositionLayer.progress, 0f);
        // Seeking to frame 45 on load gives 45 / 60 = 0.75.
        new SeekOnLoadListener(view, 45).onCompositionLoaded(view.composition);
        assertEquals(0.75f, view.compositionLayer.progress, 0f);
    }

    @Test
    public void imageAssetsComeThroughTheValueProviderAndTheSchedulerReleasesItsWindow() throws Exception {
        AnimationView view = new AnimationView(RuntimeEnvironment.getApplication());
        Provider provider = new Provider();
        // With the provider installed here, findFontAsset serves image assets through it.
        view.fontAssetDelegate = provider;
        // The folder is given without a slash; the manager's folder gains a trailing one.
        view.imageAssetsFolder = "images";
        view.setComposition(composition("a", "b", "c"));
        assertEquals("images/", view.getImageAssetManager().imagesFolder);
        ValueProvider.ValueHandle a = view.findFontAsset("a");
        assertEquals("a", a.getValue());
        // A second lookup returns the cached handle rather than calling createHandle again.
        assertSame(a, view.findFontAsset("a"));
        // Marking b as a frame asset sends its lookup to createFrameHandle.
        view.getImageAssetManager().frameAssetIds.add("b");
        assertEquals("frame b", view.findFontAsset("b").getValue());

        // c is looked up so that it has a handle in made for the scheduler to reset.
        view.findFontAsset("c");
        FrameScheduler scheduler = view.frameScheduler;
        // The time windows in ms are a 0–1000, b 5000–6000 and c 2000–4000, listed out of time
        // order.
        scheduler.frames = Arrays.asList(new AnimationFrame(0, 1000, "a"),
                new AnimationFrame(5000, 6000, "b"), new AnimationFrame(2000, 4000, "c"));
        // The scheduler's work finishes away from this call, so the test waits for its pending
        // flag to clear.
        scheduler.advanceTime(0);
        AppRunner.waitFor(() -> !scheduler.pending);
        // a and c are each reset once and the current frame ends at 3000. b has no entry in made
        // because it came from createFrameHandle.
        assertEquals(1, provider.made.get("a").resets);
        assertEquals(1, provider.made.get("c").resets);
        assertEquals(3000f, scheduler.currentFrame, 0f);

        view.clearComposition();
        assertEquals(1, provider.cleared);
    }

    @Test
    public void tracingTimesBalancedSectionsOnlyWhenEnabled() {
        // While tracing is disabled, begin and end do nothing and end reports 0.
        Trace.enabled = false;
        Trace.beginSection("off");
        assertEquals(0f, Trace.endSection("off"), 0f);
        Trace.enabled = true;
        try {
            Trace.beginSection("draw");
            Trace.beginSection("layer");
            // An end that matches the innermost begin returns the elapsed time, which is never
            // negative.
            assertTrue(Trace.endSection("layer") >= 0f);
            try {
                // The open section is now "draw", so ending "other" must throw.
                Trace.endSection("other");
                fail("unbalanced section ended");
            } catch (IllegalStateException expected) {
            }
        } finally {
            // Trace is static, so the flag and depth are reset to keep the still-open "draw"
            // section from leaking into other tests.
            Trace.enabled = false;
            Trace.depth = 0;
        }
        assertNotNull(Collections.emptyList());
    }
}
