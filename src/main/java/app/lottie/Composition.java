/*
 * Holds parsed animation data: bounds, frame range and rate, image assets, and layers indexed by
 * name and by id, along with warnings and a tracker context. Duration helpers derive time from the
 * frame range and the rate; toString prints each top-level layer indented by one tab.
 */
package app.lottie;

import android.graphics.Rect;
import android.util.LongSparseArray;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.lottie.model.ModelEntry;
import app.lottie.model.layer.Layer;

/**合成数据   */
public class Composition {
    public Rect bounds;
    public float startFrame;
    public float endFrame;
    public float frameRate; // 帧率，单位（f/s）
    public Map<String, List<Layer>> layersByName;
    public Map<String, ImageAsset> images;
    public List<Layer> layers;
    public LongSparseArray<Layer> layerIdMap;
    public SparseArray<ModelEntry> layersById;
    public final HashSet<String> warnings = new HashSet<>();
    public final AnimationContext tracker = new AnimationContext();

    public int formatVersion = 1;
    public int flags = 0;

    /***@return 指定id的层。*/
    public Layer getLayerById(long id) {
        // Returns null for an unknown id, as LongSparseArray.get does.
        return layerIdMap.get(id);
    }

    /**
     * 获取持续时间（毫秒）
     */
    public float getDurationMs() {
        // Frames divided by rate gives seconds, and × 1000 gives ms, truncated to a whole number
        // by the long cast: 90 frames at 30 fps gives 3000, and 100 frames at 30 fps gives 3333.
        return (long) (getDurationFrames() / frameRate * 1000);
    }

    /**
     * 获取持续帧数
     */
    public float getDurationFrames() {
        return endFrame - startFrame;
    }

    /***
     *@return 具有给定名称的所有层。
     */
    public List<Layer> getLayersByName(String layerName) {
        return layersByName.get(layerName);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LottieComposition:\n");
        for (Layer layer : layers) {
            sb.append(layer.toString("\t"));
        }
        return sb.toString();
    }
}
