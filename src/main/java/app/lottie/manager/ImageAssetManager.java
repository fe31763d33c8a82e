package app.lottie.manager;

import android.content.Context;

import com.rd.vecore.models.TextDelegate;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.lottie.ImageAsset;
import app.lottie.ValueProvider;

/**
 * The image assets of a composition: the value provider makes a handle for each asset on first
 * use, a frame handle for the assets in frameAssetIds.
 */
public class ImageAssetManager {
    public final Context context;
    public String imagesFolder;
    public TextDelegate textDelegate;
    public final Collection<String> frameAssetIds = new HashSet<>();
    private final ValueProvider provider;
    private final Map<String, ImageAsset> images;
    private final Map<String, ValueProvider.ValueHandle> handles = new HashMap<>();

    public ImageAssetManager(Context context, ValueProvider provider, Map<String, ImageAsset> images, boolean useMipMaps) {
        this.context = context;
        this.provider = provider;
        this.images = images;
    }

    public ValueProvider.ValueHandle getHandle(String id) {
        return handle(id, false);
    }

    public ValueProvider.ValueHandle getFrameHandle(String id) {
        return handle(id, true);
    }

    private ValueProvider.ValueHandle handle(String id, boolean frame) {
        String key = frame ? "frame:" + id : id;
        ValueProvider.ValueHandle handle = handles.get(key);
        ImageAsset asset = images == null ? null : images.get(id);
        if (handle == null && asset != null && provider != null) {
            handle = frame ? provider.createFrameHandle(asset) : provider.createHandle(asset);
            handles.put(key, handle);
        }
        return handle;
    }

    public void release() {
        handles.clear();
        if (provider != null) provider.clear();
    }
}
