package app.lottie.model;

/**
 * A glyph of a composition's fonts.
 */
public class ModelEntry {
}
