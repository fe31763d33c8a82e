package app.lottie.model.content;

/**
 * A shape or other content of a layer.
 */
public interface ContentModel {
}
