/*
 * Drives playback of a Composition. setComposition clears earlier state, wraps the composition's
 * top-level layers under a synthetic container layer as a CompositionLayer, and then replays the
 * requests queued while no composition was set. A FrameAnimator tick reaches the listener
 * registered in the constructor, which sends elapsed time to the FrameScheduler and progress to
 * the layer tree. getImageAssetManager lazily builds the ImageAssetManager that both the scheduler
 * and findFontAsset use; it and setupCompositionLayer read composition, so a composition must be
 * set before either is called.
 */
package app.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.rd.vecore.graphics.Matrix;
import com.rd.vecore.models.TextDelegate;

import java.util.ArrayList;
import java.util.Collections;

import app.lottie.manager.ImageAssetManager;
import app.lottie.model.animatable.AnimatableOptions;
import app.lottie.model.animatable.AnimatableTransform;
import app.lottie.model.content.ContentModel;
import app.lottie.model.content.Mask;
import app.lottie.model.layer.CompositionLayer;
import app.lottie.model.layer.Layer;
import app.lottie.utils.FrameAnimator;
import app.lottie.utils.MathUtils;
import app.lottie.value.Keyframe;

public class AnimationView {
    /**与Composition资产相对应的层次结构   */
    public CompositionLayer compositionLayer;
    public float scale = 1f;
    public final Matrix matrix = new Matrix();
    public final FrameAnimator animator = new FrameAnimator();
    public ImageAssetManager imageAssetManager;
    /**
     * Callbacks queued by setProgress while composition is null; setComposition runs them once and
     * then empties the list.
     */
    public final ArrayList<CompositionListener> lazyTasks = new ArrayList<>();
    public int alpha = 255;
    public Composition composition;

    //图像asset文件夹
    public String imageAssetsFolder;
    //值句柄提供者
    public ValueProvider fontAssetDelegate;
    public TextDelegate textDelegate;
    //是否使用MipMaps
    public boolean useMipMaps;
    public Context context;
    public boolean initialized;
    public FrameScheduler frameScheduler;

    public AnimationView(Context context) {
        this.context = context;
        frameScheduler = new FrameScheduler();
        // Each tick turns progress into elapsed milliseconds as duration × progress (a 2000 ms
        // duration at progress 0.25 gives 500). It advances the scheduler before updating the
        // layers, and ignores ticks that come before a layer tree exists.
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (null != compositionLayer) {
                    float progress = animator.getProgress();
                    float time = (float) (animation.getDuration() * progress);
                    frameScheduler.advanceTime(time);
                    compositionLayer.setProgress(progress);
                }
            }
        };
        animator.updateListeners.add(animatorUpdateListener);
        // In a new instance composition is still null at this point, so this branch only sets
        // initialized; the layer tree is built later by setComposition.
        if (!initialized && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            initialized = true;
            if (null != composition)
                setupCompositionLayer();
        }
    }

    /**
     * 设置组合层
     */
    public final void setupCompositionLayer() {
        Rect bounds = composition.bounds;
        // The container is a PRE_COMP layer named __container with -1 ids, no shapes, masks or
        // matte, and a transform built from all-null parts, sized to the composition bounds; the
        // composition's top-level layers become its children.
        Layer containerLayer = new Layer(Collections.<ContentModel>emptyList(),
                composition,
                "__container",
                -1L,
                Layer.LayerType.PRE_COMP,
                -1L,
                null,
                Collections.<Mask>emptyList(),
                new AnimatableTransform(null, null, null, null, null, null, null, null, null),
                0,
                0,
                0,
                0.0F,
                0.0F,
                bounds.width(),
                bounds.height(),
                null,
                null,
                Collections.<Keyframe<Float>>emptyList(),
                Layer.MatteType.NONE,
                null,
                false,
                new AnimatableOptions());
        compositionLayer = new CompositionLayer(this, containerLayer, composition.layers, composition);
        // Gives the scheduler the same asset manager that findFontAsset uses, creating it if
        // needed, so resets reach the handles in use.
        frameScheduler.assets = getImageAssetManager();
    }

    /**
     * Shows the composition: its layer tree is built, and the requests made before it came are
     * run.
     */
    public void setComposition(Composition composition) {
        // Cancels a running animation, releases the old asset manager and resets the frame limits
        // before the new composition is installed.
        clearComposition();
        this.composition = composition;
        animator.composition = composition;
        setupCompositionLayer();
        // Iterates over a copy so that tasks adding to lazyTasks don't disturb the loop; anything
        // added during the loop is dropped by the clear.
        for (CompositionListener task : new ArrayList<>(lazyTasks)) {
            task.onCompositionLoaded(composition);
        }
        lazyTasks.clear();
    }

    public void clearComposition() {
        if (null != imageAssetManager) {
            imageAssetManager.release();
        }
        if (animator.running) {
            animator.cancel();
        }
        composition = null;
        compositionLayer = null;
        imageAssetManager = null;
        animator.composition = null;
        animator.minFrame = -2.1474836E9F;
        animator.maxFrame = 2.1474836E9F;
    }

    /**
     *@return 根据名称获取值句柄。
     */
    public ValueProvider.ValueHandle findFontAsset(String fontName) {
        // Names listed in the manager's frameAssetIds get a frame handle; every other name gets a
        // regular handle.
        ImageAssetManager manager = getImageAssetManager();
        ValueProvider.ValueHandle handle = null;
        if (null != manager) {
            if (manager.frameAssetIds != null && manager.frameAssetIds.contains(fontName)) {
                handle = manager.getFrameHandle(fontName);
            } else {
                handle = manager.getHandle(fontName);
            }
        }
        return handle;
    }


    /**
     * @return 获取图像资产管理器。
     */
    public final ImageAssetManager getImageAssetManager() {
        // An existing manager is kept only while its context matches this view's; otherwise it is
        // released and rebuilt.
        if (null != imageAssetManager) {
            boolean sameContext = (imageAssetManager.context == null && context == null) || imageAssetManager.context.equals(context);
            if (!sameContext) {
                imageAssetManager.release();
                imageAssetManager = null;
            }
        }
        if (null == imageAssetManager) {
            imageAssetManager = new ImageAssetManager(context, fontAssetDelegate, composition.images,useMipMaps);
        }
        // The folder is applied again on every call and normalized to end with '/', so "images"
        // becomes "images/"; a null or empty folder is stored as it is.
        boolean empty = TextUtils.isEmpty(imageAssetManager.imagesFolder = imageAssetsFolder);
        if (!empty && imageAssetManager.imagesFolder.charAt(imageAssetManager.imagesFolder.length() - 1) != '/') {
            imageAssetManager.imagesFolder = imageAssetManager.imagesFolder + "/";
        }
        // Applied again on each call, so later changes to the view's textDelegate reach the
        // manager.
        imageAssetManager.textDelegate = textDelegate;
        return imageAssetManager;
    }

    /**
     * Interpolates with MathUtils.lerp between startFrame and endFrame and truncates toward zero,
     * so a result of 30.9 becomes frame 30. With no composition set, the call is deferred and
     * replayed by setComposition.
     */
    public void setProgress(final float progress) {
        if (null == composition) {
            lazyTasks.add(new CompositionListener() {
                @Override public void onCompositionLoaded(Composition composition) {
                    setProgress(progress);
                }
            });
            return;
        }
        int frame = (int) MathUtils.lerp(composition.startFrame, composition.endFrame, progress);
        if (composition == null) {
            lazyTasks.add(new SeekOnLoadListener(this, frame));
            return;
        }
        animator.setFrame(frame);
    }

    /**
     * 合成加载监听回调
     */
    public interface CompositionListener {
        void onCompositionLoaded(Composition composition);
    }
}
