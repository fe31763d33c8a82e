/*
 * Creates handles for image assets, either a regular or a frame handle per asset. Each handle
 * exposes a value, layer info and a reset, which FrameScheduler calls to release frames.
 */
package app.lottie;

import com.rd.vecore.models.AEFragmentInfo;

/**为资源提供值句柄。  */
public interface ValueProvider {
    /** 为给定的asset创建值句柄。 */
    ValueHandle createHandle(ImageAsset asset);
    /**
     * 为给定的asset创建帧值句柄。
     */
    ValueHandle createFrameHandle(ImageAsset asset);
    /**
     *  清除。
     */
    public abstract void clear();
    public abstract class ValueHandle<T> {
        /**
         * 获取值。
         */
        public abstract T getValue();
        public abstract AEFragmentInfo.LayerInfo getLayerInfo();
        /**重置*/
        public abstract void reset();
    }
}
