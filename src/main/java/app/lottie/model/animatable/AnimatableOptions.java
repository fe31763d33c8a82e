package app.lottie.model.animatable;

/**
 * Options of a layer's animated properties.
 */
public class AnimatableOptions {
}
