package app.lottie.model.content;

/**
 * A mask over a layer.
 */
public class Mask {
}
