package app.lottie.model.animatable;

/**
 * A layer's animated transform: anchor, position, scale, rotation, opacity, start and end
 * opacity, skew and skew angle; null where the layer does not animate it.
 */
public class AnimatableTransform {
    public final Object anchorPoint, position, scale, rotation, opacity, startOpacity, endOpacity, skew, skewAngle;

    public AnimatableTransform(Object anchorPoint, Object position, Object scale, Object rotation, Object opacity,
                               Object startOpacity, Object endOpacity, Object skew, Object skewAngle) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
    }
}
