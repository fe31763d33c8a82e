package app.lottie.utils;

public class MathUtils {
    /**
     * The value a fraction of the way from a to b.
     */
    public static float lerp(float a, float b, float fraction) {
        return a + fraction * (b - a);
    }
}
