package app.lottie.value;

/**
 * A value of an animated property at a frame.
 */
public class Keyframe<T> {
}
