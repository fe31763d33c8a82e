package app.lottie.model.layer;

import java.util.List;

import app.lottie.Composition;
import app.lottie.model.animatable.AnimatableOptions;
import app.lottie.model.animatable.AnimatableTransform;
import app.lottie.model.content.ContentModel;
import app.lottie.model.content.Mask;
import app.lottie.value.Keyframe;

/**
 * A layer of a composition: its content, place in the layer tree, size and timing.
 */
public class Layer {
    public enum LayerType {PRE_COMP, SOLID, IMAGE, NULL, SHAPE, TEXT}

    public enum MatteType {NONE, ADD, INVERT}

    public final List<ContentModel> shapes;
    public final Composition composition;
    public final String layerName;
    public final long layerId;
    public final LayerType layerType;
    public final long parentId;
    public final String refId;
    public final List<Mask> masks;
    public final AnimatableTransform transform;
    public final int solidWidth, solidHeight, solidColor;
    public final float timeStretch, startFrame;
    public final int preCompWidth, preCompHeight;
    public final Object text, textProperties;
    public final List<Keyframe<Float>> inOutKeyframes;
    public final MatteType matteType;
    public final Object timeRemapping;
    public final boolean hidden;
    public final AnimatableOptions options;

    public Layer(List<ContentModel> shapes, Composition composition, String layerName, long layerId, LayerType layerType,
                 long parentId, String refId, List<Mask> masks, AnimatableTransform transform, int solidWidth,
                 int solidHeight, int solidColor, float timeStretch, float startFrame, int preCompWidth,
                 int preCompHeight, Object text, Object textProperties, List<Keyframe<Float>> inOutKeyframes,
                 MatteType matteType, Object timeRemapping, boolean hidden, AnimatableOptions options) {
        this.shapes = shapes;
        this.composition = composition;
        this.layerName = layerName;
        this.layerId = layerId;
        this.layerType = layerType;
        this.parentId = parentId;
        this.refId = refId;
        this.masks = masks;
        this.transform = transform;
        this.solidWidth = solidWidth;
        this.solidHeight = solidHeight;
        this.solidColor = solidColor;
        this.timeStretch = timeStretch;
        this.startFrame = startFrame;
        this.preCompWidth = preCompWidth;
        this.preCompHeight = preCompHeight;
        this.text = text;
        this.textProperties = textProperties;
        this.inOutKeyframes = inOutKeyframes;
        this.matteType = matteType;
        this.timeRemapping = timeRemapping;
        this.hidden = hidden;
        this.options = options;
    }

    /**
     * The layer's name and those of its parents, each line behind the prefix.
     */
    public String toString(String prefix) {
        StringBuilder sb = new StringBuilder(prefix).append(layerName).append('\n');
        Layer parent = composition == null || composition.layerIdMap == null ? null : composition.getLayerById(parentId);
        while (parent != null) {
            sb.append(prefix).append("\tParent: ").append(parent.layerName).append('\n');
            parent = composition.getLayerById(parent.parentId);
        }
        return sb.toString();
    }
}
