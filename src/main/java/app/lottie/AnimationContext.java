/*
 * Holds an on/off flag, a set of progress listeners and a name-keyed map of Stats; each
 * Composition owns one as its tracker field.
 */
package app.lottie;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.lottie.utils.Stats;

/**动画上下文：开关、进度监听器及按名称存储的数据 */
public class AnimationContext {
    public boolean enabled = false;

    public final Set<ProgressListener> progressListeners = new HashSet<>();
    public final Map<String, Stats> assetsByName = new HashMap<>();


    /**进度监听器*/
    public interface ProgressListener {
        void onProgressUpdate(float progress);
    }
}
