package app.lottie.utils;

/**
 * Running statistics of a measured quantity (e.g. a layer's render time).
 */
public class Stats {
}
