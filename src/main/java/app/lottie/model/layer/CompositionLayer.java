package app.lottie.model.layer;

import java.util.List;

import app.lottie.AnimationView;
import app.lottie.Composition;

/**
 * The root layer of a composition: it holds the composition's layers and moves them all to a
 * progress.
 */
public class CompositionLayer {
    public final AnimationView view;
    public final Layer layer;
    public final List<Layer> layers;
    public final Composition composition;
    public float progress;

    public CompositionLayer(AnimationView view, Layer layer, List<Layer> layers, Composition composition) {
        this.view = view;
        this.layer = layer;
        this.layers = layers;
        this.composition = composition;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
    }
}
