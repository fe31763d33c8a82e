/*
 * Wraps a native editing engine. Media objects are gathered in an id-indexed MediaList, an output
 * size is derived from their aspect ratios, and the prepare, playback, snapshot and save calls
 * hand that size and packed parameter arrays to native methods. Native calls back through
 * postEventFromNative. Decode, probe, render-target, custom-draw and particle requests are
 * answered at once on the calling thread; all other events are queued to an EditorHandler, which
 * dispatches them to the listeners on its looper thread. Custom filters live in two static
 * registries shared by every editor, and each new editor pushes their entries to its native side.
 * initialize must run once before any editor is built.
 */
package com.rd.xpk.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.rd.vecore.graphics.RenderNode;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.AudioParams;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.CustomFilter;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.MediaParams;
import com.rd.xpk.editor.modal.OutputRectAware;
import com.rd.xpk.editor.modal.ParticleEffect;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.SizedMedia;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.utils.LogUtils;
import com.rd.xpk.editor.utils.EditorUtils;
import com.rd.xpk.editor.utils.NativeLoader;
import com.rd.xpk.engine.filter.NativeCustomFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 主要负责视频处理以及素材编辑。
 */
public final class EnhanceVideoEditor implements EditorController {

    /**
     * 加载图像错误
     */
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    /**
     * 加载视频错误
     */
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    /**
     * 初始化音频解码器错误
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    /**
     * 初始化视频解码器错误
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    /**
     * 初始化音频编码器错误
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    /**
     * 初始化视频编码器错误
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    /**
     * 编码视频帧时错误
     */
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    /**
     * 编码音频帧时错误
     */
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    /**
     * 解码视频帧时错误
     */
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    /**
     * 解码音频帧时错误
     */
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    /**
     * 内核接口调用失败
     */
    public static final int RESULT_CORE_API_CALL_FAILED = -7;
    /**
     * 参数无效
     */
    public static final int RESULT_INVALID_PARAM = -4;
    /**
     * 内核未知错误
     */
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    /**
     * 成功
     */
    public static final int RESULT_SUCCESS = 0;
    /**
     * 成功，且导出的视频文件所有/或绝大多数帧均为 '关键帧'
     */
    public static final int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
    /**
     * 用户取消了保存
     */
    public static final int RESULT_SAVE_CANCEL = -8;
    /**
     * 剩余空间太小
     */
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;
    /**
     * 获取到视频的高光时刻
     */
    public static final int MEDIA_INFO_GET_VIDEO_HIGHTLIGHTS = 201;

    /**
     * 自动循环播放时重新开始
     */
    public static final int MEDIA_INFO_RESTART_WHILE_AUTO_REPEAT = 202;

    /**
     * 静态资源是否已初始化
     */
    public static boolean initialized = false;

    /**
     * Registry shared by every editor and keyed by filter id, holding filters registered from
     * CustomFilter objects, whose ids count up from VisualM.FILTER_TYPE_CUSTOM_START. Each new
     * editor copies its entries to native in registerPendingFilters.
     */
    public static SparseArray<NativeCustomFilter> objectFilters = new SparseArray<>();
    /**
     * Registry of filters registered from a file or asset path, keyed by id.
     * registerCustomFilterGlobal(Context, String) stops adding entries once it holds 256.
     */
    public static SparseArray<NativeCustomFilter> globalFilters = new SparseArray<>();

    /**
     * 输出宽度
     */
    public int width = 640;
    /**
     * 输出高度
     */
    public int height = 360;

    /**
     * Ratio chosen by the last updateOutputSize call, which the prepare and save paths pass to
     * native_setSaveParam. It stays 0 until the output is first sized.
     */
    public double outAspectRatio;

    /**
     * Handler on the constructing thread's looper, or on the main looper, or null when neither
     * exists. Native events that need no immediate answer are queued here.
     */
    public EditorHandler eventHandler;

    /**
     * Holds the visual sources added through addDataSource or updateDataSource. Audio added
     * through addAudioSource is not kept here, so getMediaObjectById cannot find it.
     */
    public MediaList mediaList;
    public InfoListener infoListener;
    public ErrorListener errorListener;
    public VideoSizeChangedListener videoSizeListener;
    public CompletionListener completionListener;
    public PreparedListener preparedListener;
    public SaveListener saveListener;
    public Context context;
    /**
     * Created before initEventHandler because native_setup receives it. drawCustomMedia draws into
     * it and release destroys it.
     */
    public RenderNode rootNode;

    /**
     * Held only while a save runs: saveInternal takes it, and the MEDIA_SAVE_END info or release
     * frees it.
     */
    public PowerManager.WakeLock wakeLock;

    public int backgroundColor = Color.BLACK;

    /**
     * snapshotInitialized records whether getSnapshot has entered native snapshot mode.
     * snapshotExMode adds flag 2 to drawing-mode prepare calls.
     */
    public boolean snapshotInitialized = false, snapshotExMode;
    /**
     * setMaximumWH raises values below 112 to 112, and saveInternal overwrites this with the
     * larger export dimension.
     */
    public int maximumWH = 640;//输出画面允许的最大边长

    /**
     * Created only when the save wake lock cannot be acquired. It cancels the save when the screen
     * turns off and is unregistered at save end or in release.
     */
    public BroadcastReceiver screenOffReceiver = null;

    /**
     * Last level passed to setAudioNsLevel, stored even when native rejects it.
     */
    public int audioNsLevel = -1;

    /**
     * 对无法通过标准方式获取信息的视频，进行检测 数据复用
     */
    public MediaParams probeConfig = new MediaParams();
    /**
     * Serializes custom drawing, so one draw request's start and end on rootNode do not interleave
     * with another's.
     */
    public final Object drawLock = new Object();
    /**
     * Target and flag come from the INVOKE_SET_RENDER_TARGET callback, and drawCustomMedia reads
     * them when it starts the root canvas. A set-target request therefore has to come before the
     * draw request it applies to.
     */
    public int renderTarget;
    public int renderTargetFlag;

    static {
        // 载入内核库
        NativeLoader.loadLibrary();
    }

    /**
     * VideoEditor构造器
     *
     * @param context 当前环境的 Android 上下文
     */
    public EnhanceVideoEditor(Context context) {
        // Rejects a null context, and refuses to build an editor until initialize has completed.
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        if (!initialized)
            throw new IllegalStateException("RdVECore not initialized!");
        this.context = context;

        // Order matters here. The list and root node must exist before native_setup inside
        // initEventHandler, and registered filters can only be pushed after native setup has run.
        mediaList = new MediaList();
        rootNode = RenderNode.create("Root", true);
        initEventHandler();
        registerPendingFilters();
    }

    /**
     * Decode scratch state, allocated on first use by ensureDecodeBuffers and reused by every
     * native image request. Its users hold the editor's monitor while they touch it, and release
     * drops it.
     */
    public BitmapFactory.Options decodeOptions;
    public Rect sampledBounds;
    /**
     * The last full decode handed to native. It is recycled when the next decodeSampledBitmap
     * starts or on release, so native must be finished with it by then.
     */
    public Bitmap decodedBitmap;
    public Rect outPadding;

    /**
     * Allocates the three scratch objects lazily. Each is checked on its own, so a partly filled
     * set gets completed.
     */
    private void ensureDecodeBuffers() {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
        }
        if (sampledBounds == null) {
            sampledBounds = new Rect();
        }
        if (outPadding == null) {
            outPadding = new Rect();
        }
    }

    /**
     * Recycles and clears the last decoded bitmap. It is synchronized like decodeSampledBitmap, so
     * it cannot run in the middle of a decode.
     */
    private synchronized void releaseDecodedBitmap() {
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
    }


    /**
     * 检查视频内的所有或大多数帧，是否都是 关键帧。
     * @param videoPath 文件路径
     * @return true 检测通过
     */
    public static boolean checkVideoIsAllKeyFrame(String videoPath) {
        // Only a native result of exactly 1 counts as all key frames. 0, negative error codes and
        // any other value give false.
        return native_checkVideoIsAllKeyFrame(videoPath) == 1;
    }

    public static native int native_checkVideoIsAllKeyFrame(String videoPath);

    /**
     * 创建自定义 滤镜
     *
     * @return 滤镜
     */
    public static CustomFilter createCustomFilter() {
        // Returns a fresh NativeCustomFilter that sits in neither registry until
        // registerCustomFilter or registerCustomFilterGlobal is called with it.
        return new NativeCustomFilter();
    }

    public static List<M> createDataSources() {
        // Returns a MediaList so that sortDataSources can sort the result with the list's own
        // weight comparator.
        return new MediaList();
    }

    /**
     * 按 排序权重 对 {@link #createDataSources()} 创建的数据源排序
     *
     * @param list 数据源
     */
    public static void sortDataSources(List<M> list) {
        // Lists with fewer than two items, or lists not built by createDataSources, are left as
        // they are. A MediaList sorts by ascending sort weight.
        if (list.size() > 1 && list instanceof MediaList) {
            Collections.sort(list, (MediaList) list);
        }
    }

    /**
     * 创建数据源资源，包括图片，视频，音频。默认未拾取文件中的音轨
     *
     * @param mediaPath path of the media
     * @return 该类的实例是 VideoObject(mediaPath表示视频), AudioObject(mediaPath指向音频) 或者 ImageObject(静态/动态图像)。
     * 如果mediaPath无效，则返回null值
     */
    public static M createMediaObject(String mediaPath) {
        return createMediaObject(null, mediaPath);
    }

    /**
     * 创建数据源资源，支持 asset:// 路径
     *
     * @param context   用于读取asset资源
     * @param mediaPath path of the media
     * @return 媒体对象，mediaPath无效时返回null
     */
    public static M createMediaObject(Context context, String mediaPath) {
        return createMediaObject(context, mediaPath, false);
    }

    /**
     * 创建数据源资源
     *
     * @param context   用于读取asset资源
     * @param mediaPath path of the media
     * @param asAudio   视频含音轨时，作为 AudioObject 创建
     * @return 媒体对象，mediaPath无效时返回null
     */
    public static M createMediaObject(Context context, String mediaPath, boolean asAudio) {
        // A null or empty path returns null without touching storage.
        if (TextUtils.isEmpty(mediaPath)) {
            return null;
        }
        M media = null;
        // The branch is chosen by substring match on the MIME type, so a type containing none of
        // video, audio or image returns null.
        String mimeType = EditorUtils.getMimeType(mediaPath);
        if (mimeType.contains("video")) {
            MediaParams videoParams = new MediaParams();
            // getMediaInfo fills videoParams and supplies the duration. With asAudio set, a video
            // that has an audio track becomes an AudioObject instead of a VideoObject.
            int duration = getMediaInfo(mediaPath, videoParams, null);
            if (asAudio && videoParams.hasAudio()) {
                media = new AudioObject(mediaPath, duration);
            } else {
                media = new VideoObject(mediaPath, duration, videoParams.getVideoWidth(),
                        videoParams.getVideoHeight(), videoParams.hasAudio());
            }
        } else if (mimeType.contains("audio")) {
            int duration = getMediaInfo(mediaPath, null, null);
            media = new AudioObject(mediaPath, duration);
        } else if (mimeType.contains("image")) {
            // Only the bounds are decoded (inJustDecodeBounds), so no pixel buffer is allocated.
            // When a context is given, the stream may come from an asset.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = null;
            try {
                is = openInputStream(context, mediaPath);
                BitmapFactory.decodeStream(is, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // A failed read leaves outWidth or outHeight non-positive. No ImageObject is then
            // created, and null is returned.
            if (options.outWidth > 0 && options.outHeight > 0) {
                int angle = 0;
                ImageObject image = new ImageObject(mediaPath, 0, options.outWidth, options.outHeight);
                media = image;
                // EXIF is read from mediaPath as a file path. Orientations of 90, 180 and 270 map
                // to those angles and any other value maps to 0; an IOException leaves the angle
                // unset.
                if (mimeType.contains("jpeg")) {
                    try {
                        int orientation = new ExifInterface(mediaPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            angle = 180;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            angle = 90;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            angle = 270;
                        }
                        image.setAngle(angle);
                    } catch (IOException ignored) {
                    }
                } else if (mimeType.contains("gif")) {
                    // The GIF duration comes straight from the native probe, because
                    // onlyGetVideoFirst is true and MediaMetadataRetriever is skipped.
                    image.setIntrinsicDuration(getMediaInfo(mediaPath, null, null, true));
                    image.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
                }
            }
        }
        // Every object created gets the MIME type that chose its branch.
        if (media != null) {
            media.setMime(mimeType);
        }
        return media;
    }

    /**
     * Sends each registered filter to this editor's native side with type 0, global filters first.
     * An exception stops the loop and is only logged, so any entries after it are skipped.
     */
    private void registerPendingFilters() {
        try {

            for (int i = 0; i < globalFilters.size(); i++) {
                native_customFilter(0, globalFilters.valueAt(i).marshall());
            }
            for (int i = 0; i < objectFilters.size(); i++) {
                native_customFilter(0, objectFilters.valueAt(i).marshall());
            }
        } catch (Exception e) {
            LogUtils.w("RDVECore", "Register custom filter failed." + e.getMessage());
        }
    }


    /**
     * 获取所有 已全局注册的 自定义滤镜
     *
     * @return 所有 已注册的 自定义滤镜
     */
    public static List<CustomFilter> getAllRegistedCustomFilters() {
        // Builds a new list on each call: global filters first, then object filters, each in
        // ascending id order because SparseArray keeps its keys sorted.
        List<CustomFilter> objectFilterList = new ArrayList<CustomFilter>();
        for (int i = 0; i < globalFilters.size(); i++) {
            objectFilterList.add(globalFilters.valueAt(i));
        }
        for (int i = 0; i < objectFilters.size(); i++) {
            objectFilterList.add(objectFilters.valueAt(i));
        }
        return objectFilterList;
    }

    /**
     * @param path path of the media
     * @return 素材/媒体持续时间(以毫秒为单位)
     */
    public static int getMediaInfo(String path, MediaParams videoParams, AudioParams audioParams) {
        return getMediaInfo(path, videoParams, audioParams, false);
    }

    /**
     * 所有媒体素材的输出尺寸，最大边为 640
     *
     * @deprecated 已弃用, 请 使用新的 {@link #getMediaObjectOutSize(List, Size, float, int, boolean, boolean) getMediaObjectOutSize}
     */
    @Deprecated
    public static float getMediaObjectOutSize(List<M> spaceList, float disAspect, Size out) {
        // Fixes maximumWH at 640, and sets both hasMixVideo and sameDisplayAspect to true.
        return getMediaObjectOutSize(spaceList, disAspect, 640, out, true, true);
    }

    /**
     * 计算所有媒体素材的输出尺寸。仅 VideoObject, MGroup 以及 ImageObject(SEO、CustomDrawM 除外) 参与计算
     *
     * @param spaceList  媒体素材集合
     * @param disAspect  指定的宽高比，&lt;= 0 时由素材计算
     * @param maximumWH  输出的最大边长
     * @param out        输出的尺寸
     * @return 输出宽高比
     * @deprecated 已弃用, 请 使用新的 {@link #getMediaObjectOutSize(List, Size, float, int, boolean, boolean) getMediaObjectOutSize}
     */
    @Deprecated
    public static float getMediaObjectOutSize(List<M> spaceList, float disAspect, int maximumWH, Size out, boolean hasMixVideo, boolean sameDisplayAspect) {
        // Keeps only sized visual sources: every VideoObject and MGroup, and every ImageObject
        // except SEO and CustomDrawM. The temporary list is cleared in finally, whatever the
        // result.
        List<SizedMedia> result = new ArrayList<>();
        try {
            //对指定的 集合进行 过滤
            for (M data : spaceList) {
                if (data instanceof VideoObject || data instanceof MGroup) {
                    result.add((SizedMedia) data);
                } else if (data instanceof ImageObject && !(data instanceof SEO) && !(data instanceof CustomDrawM)) {
                    result.add((SizedMedia) data);
                }
            }
            return getMediaObjectOutSize(result, out, disAspect, maximumWH, hasMixVideo, sameDisplayAspect);
        } finally {
            result.clear();
        }
    }

    /**
     * 对 视频编辑 SDK进行 初始化操作，整个生命周期只需要调用一次即可。
     *
     * @param context 上下文
     */
    public static void initialize(Context context, String key, String inHmac, String dir, String exFh5) {
        // Uses the application context. The five strings go to native_init in this order: key,
        // dir, the package name joined to inHmac by a hyphen, the package size info, and exFh5.
        if (context == null) {
            throw new IllegalArgumentException("Context invalid.");
        }
        context = context.getApplicationContext();
        String[] archivePaths = new String[5];
        archivePaths[0] = key;
        archivePaths[1] = dir;
        archivePaths[2] = context.getPackageName() + "-" + inHmac;
        archivePaths[3] = EditorUtils.getFormatPackageSizeInfo(context);
        archivePaths[4] = exFh5;
        // initialized drops to false first and becomes true only after native_init returns. If
        // native_init throws, the constructor keeps refusing new editors.
        initialized = false;
        native_init(EditorUtils.getDebuggable(), EditorUtils.getFileLogPath(), archivePaths, context.getAssets());
        initialized = true;
    }

    private void initEventHandler() {
        Looper looper;
        // Prefers the calling thread's looper, so listener callbacks arrive on the thread that
        // built the editor, and falls back to the main looper.
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EditorHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EditorHandler(this, looper);
        } else {
            eventHandler = null;
        }

        // Native holds only a WeakReference to this editor. postEventFromNative dereferences it
        // and ignores events once the editor has been collected.
        native_setup(new WeakReference<Object>(this), rootNode);
    }

    private void unregisterScreenOffReceiver() {
        // An exception from unregisterReceiver is swallowed, and the field is cleared in every
        // case.
        if (screenOffReceiver != null) {
            try {
                getContext().unregisterReceiver(screenOffReceiver);
            } catch (Exception ignore) {
            } finally {
                screenOffReceiver = null;
            }
        }
    }

    public static int getMediaInfo(String filePath, MediaParams outVideoParams, AudioParams outAudioParams, boolean onlyGetVideoFirst) {
        return getMediaInfo(filePath, outVideoParams, outAudioParams, null, onlyGetVideoFirst);
    }

    /**
     * 获取媒体文件信息
     *
     * @param filePath          文件路径
     * @param outVideoParams    视频信息
     * @param outAudioParams    音频信息
     * @param extraInfo         传给内核的附加信息
     * @param onlyGetVideoFirst true 时不使用 MediaMetadataRetriever，直接由内核获取
     * @return media file duration
     */
    public static int getMediaInfo(String filePath, MediaParams outVideoParams, AudioParams outAudioParams, String[] extraInfo, boolean onlyGetVideoFirst) {
        try {
            // Unless onlyGetVideoFirst is set, the platform retriever is tried first. Its -1
            // failure value, or the forced skip, sends the request to the native probe.
            int duration = !onlyGetVideoFirst ? probeMediaDuration(filePath, outVideoParams) : -1;

            if (duration == -1) {
                // Missing output objects are created so that native always has configuration
                // arrays to fill. The audio configuration is marked invalid first, and hasAudio
                // then follows whether native left it valid.
                if (outVideoParams == null)
                    outVideoParams = new MediaParams();
                if (outAudioParams == null)
                    outAudioParams = new AudioParams();
                outAudioParams.setInvalidConfig();//初始化值为无效，防止脏读
                duration = native_getMediaInfo(filePath, outVideoParams.getConfiguration(), outAudioParams.getConfiguration(), extraInfo);
                outVideoParams.setHasAudio(outAudioParams.isValid());
            }
            // The buffer-size computation runs on whichever params object was used, including one
            // created above. Any exception on this path makes the method return 0.
            if (outVideoParams != null) {
                outVideoParams.calcMaxInputBufferSize(1200000);
            }
            return duration;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 计算输出尺寸
     *
     * @param spaceList   媒体素材集合
     * @param out         输出的尺寸
     * @param disAspect   指定的宽高比，&lt;= 0 时由素材计算
     * @param maximumWH   输出的最大边长
     * @param hasMixVideo true 宽按 16 对齐，否则按 2 对齐
     * @return 输出宽高比
     */
    public static float getMediaObjectOutSize(List<SizedMedia> spaceList, Size out, float disAspect, int maximumWH, boolean hasMixVideo, boolean sameDisplayAspect) {
        final AspectState aspectState = new AspectState();

        // With no forced ratio and a non-empty list, each source's ratio is accumulated until
        // accumulateAspect reports a mix of orientations.
        if (disAspect <= 0 && spaceList != null && spaceList.size() > 0) {
            Iterator<SizedMedia> iterator = spaceList.iterator();
            while (iterator.hasNext()) {
                if (!accumulateAspect(iterator.next(), aspectState, disAspect))
                    break;
            }

            //多个素材 纵横比不同时，取 16:9 或 9:16
            if (!aspectState.sameAspectRatio && aspectState.mediaCount > 1 && aspectState.outAspectRatio != 1f) {
                // Several sources of one orientation whose ratios differ collapse to 16:9 or 9:16.
                // For example, a 4:3 clip followed by a 16:9 clip keeps 4:3 from the first, then
                // becomes 16:9. A mix of orientations has already set exactly 1 and stays square.
                aspectState.outAspectRatio = aspectState.outAspectRatio > 1 ? 16f / 9f : 9f / 16f;
            }
        } else {

            // A forced ratio wins. An empty list with no forced ratio gets 16:9.
            aspectState.outAspectRatio = (disAspect > 0) ? disAspect : 16f / 9f;
        }

        int outWidth, outHeight;
        // Landscape and square outputs fix the width from maximumWH, and portrait outputs fix the
        // height. Only the width takes the 16-alignment when hasMixVideo is set.
        if (aspectState.outAspectRatio >= 1f) {

            if (aspectState.outAspectRatio == 1f) {
                if (sameDisplayAspect) {
                    // A square with sameDisplayAspect keeps the area of the 16:9 output. For
                    // maximumWH 640, the 16:9 height is 360, and floor(sqrt(360 * 640)) = 480,
                    // giving 480x480. Without sameDisplayAspect the square side is maximumWH
                    // itself.
                    outWidth = alignTo((int) Math.floor(Math.pow(alignTo((int) (maximumWH / (16f / 9f)), 2) * maximumWH, 0.5)), hasMixVideo ? 16 : 2);
                } else {
                    outWidth = alignTo(maximumWH, hasMixVideo ? 16 : 2);
                }
                outHeight = outWidth;
            } else {
                // For maximumWH 640 at 16:9, the width is 640, and (int)(640 / 1.7777778)
                // truncates to 359, which alignTo raises to 360.
                outWidth = alignTo(maximumWH, hasMixVideo ? 16 : 2);
                outHeight = alignTo((int) (outWidth / aspectState.outAspectRatio), 2);
            }
        } else {
            if (aspectState.outAspectRatio <= 0)
                aspectState.outAspectRatio = 16f / 9f;
            // For maximumWH 640 at 9:16, the height is 640 and the width is 640 * 0.5625 = 360, or
            // 368 when aligned to 16.
            outHeight = alignTo(maximumWH, 2);
            outWidth = alignTo((int) (outHeight * aspectState.outAspectRatio), hasMixVideo ? 16 : 2);
        }

        // out may be null when the caller only wants the ratio.
        if (out != null) {
            out.width = outWidth;
            out.height = outHeight;
        }
        return aspectState.outAspectRatio;
    }

    /**
     * Recomputes width, height and outAspectRatio from mediaList and the current maximumWH, then
     * lets every OutputRectAware source fit itself to the new size. The sizing prepare variants
     * and saveInternal call it before configuring native.
     */
    private void updateOutputSize(float disAspect, boolean hasMixVideo, boolean sameDisplayAspect) {
        final Size out = new Size(0, 0);
        outAspectRatio = getMediaObjectOutSize(mediaList, disAspect, getMaximumWH(), out, hasMixVideo, sameDisplayAspect);
        width = out.width;
        height = out.height;
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i) instanceof OutputRectAware) {
                ((OutputRectAware) mediaList.get(i)).applyOutputRectangle(width, height, this);
            }
        }
    }

    public boolean isSnapshotExMode() {
        return snapshotExMode;
    }

    /**
     * 设置快照 是否 为 扩展模式
     *
     * @param enable 扩展模式
     * @return 当前实例
     */
    public EnhanceVideoEditor setSnapshotExMode(boolean enable) {
        this.snapshotExMode = enable;
        return this;
    }

    /**
     * 设置画面允许的最大边长，不小于 112
     *
     * @param wh 画面允许最大边
     */
    public void setMaximumWH(int wh) {
        // Takes effect only at the next output size computation.
        maximumWH = Math.max(wh, 112);
    }

    /**
     * 获取 当前 绑定的 素材/媒体对象
     * @param objId 对象id
     * @return 素材/媒体对象，不存在时为 null
     */
    public M getMediaObjectById(int objId) {
        // Looks up the id index, so it finds only top-level sources added through mediaList.
        return mediaList.getById(objId);
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return 当前播放进度(以毫秒为单位)
     */
    public int getCurrentPostion() {
        return native_getCurrentPosition();
    }

    private native int native_getCurrentPosition();

    /**
     * @return 总时长(以毫秒为单位)
     */
    public int getDuration() {
        return native_getDuration();
    }

    private native int native_getDuration();

    /**
     * 设置播放窗口
     *
     * @param surfaceRender 渲染器
     */
    public void setDisplay(SurfaceRenderer surfaceRender) {
        // The renderer's surfaces are set up before native receives it. A null renderer is passed
        // to native unchanged.
        if (surfaceRender != null) {
            surfaceRender.initSurfaces();
        }
        native_setRenderer(surfaceRender);
    }

    private native void native_setRenderer(SurfaceRenderer render);

    /**
     * 设置 各个绑定的 素材/媒体 的滤镜
     *
     * @param type 滤镜类型
     * @return true 设置成功
     */
    public boolean setFilterType(int type) {
        return setFilterType(type, null);
    }

    /**
     * 设置 各个绑定的 素材/媒体 的滤镜
     *
     * @param type   滤镜类型
     * @param params 滤镜参数
     * @return true 设置成功
     */
    public boolean setFilterType(int type, VisualM.FilterParams params) {
        // Negative types are rejected. The type is applied to each VisualM currently in mediaList,
        // not to sources added later.
        if (type >= 0) {
            for (int i = 0; i < mediaList.size(); i++) {
                if (mediaList.get(i) instanceof VisualM) {
                    ((VisualM) mediaList.get(i)).setFilterType(type, params);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * VideoEditor完成时,需要调用此方法，释放资源。
     */
    public void release() {
        // Sources and the render tree go first, then the save resources, listeners and queued
        // events, then the native state, and finally the decode buffers. native_release is skipped
        // when m_lNativeContext is already 0.
        mediaList.clear();
        if (rootNode != null)
            rootNode.destroy();
        unregisterScreenOffReceiver();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        infoListener = null;
        errorListener = null;
        videoSizeListener = null;
        preparedListener = null;
        saveListener = null;
        completionListener = null;
        context = null;
        if (eventHandler != null) {
            // Drops pending events, so no listener callback runs after release.
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }
        probeConfig = null;
        if (m_lNativeContext != 0)
            native_release();

        // Release decode options and buffer
        releaseDecodedBitmap();
        decodeOptions = null;
        outPadding = null;
        sampledBounds = null;
    }

    /**
     * 获得当前设置值
     *
     * @return maximumWH 值
     * @see #setMaximumWH(int)
     */
    public int getMaximumWH() {
        return maximumWH;
    }

    /**
     * @return 输出宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return 输出高度
     */
    public int getHeight() {
        return height;
    }

    /**
     * 设置准备完成后回调 监听对象
     *
     * @param onPreparedListener the Listener
     */
    public void setOnPreparedListener(PreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    /**
     * Register a callback to be invoked when an info event is reported.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * Register a callback to be invoked when an error has happened during an
     * asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Register a callback to be invoked when the video size is known or updated.
     *
     * @param listener the callback that will be run
     */
    public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
        this.videoSizeListener = listener;
    }

    /**
     * Register a callback to be invoked when the end of a media source has been
     * reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * Handles a native draw request for media id mediaId; only CustomDrawM sources draw, and other
     * kinds are ignored. The canvas is ended in finally, so a throwing onDraw still closes the
     * frame.
     */
    private void drawCustomMedia(int mediaId, int step) {
        M modal = getMediaObjectById(mediaId);

        if (modal instanceof CustomDrawM) {
            synchronized (drawLock) {
                final CustomDrawM customDrawM = (CustomDrawM) modal;
                com.rd.vecore.graphics.Canvas c = rootNode.start(renderTarget, renderTargetFlag);
                try {
                    customDrawM.onDraw(c, step);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rootNode.end(c);
                }
            }
        }
    }

    private void setRenderTarget(int target, int targetFlag) {
        renderTarget = target;
        renderTargetFlag = targetFlag;
    }

    /**
     * Image,VideoObject 实现自定义滤镜
     *
     * @param filter 滤镜对象
     * @return 滤镜id（512 起）
     */
    @Override
    public int registerCustomFilter(CustomFilter filter) {
        // First assigns an id through the static registry, where -1 means the filter is not a
        // NativeCustomFilter. A successful native registration returns the filter's id; otherwise
        // the negative native code is returned.
        int rc = registerCustomFilterGlobal(filter);
        if (rc == -1) {
            return rc;
        }
        rc = native_customFilter(0, ((NativeCustomFilter) filter).marshall());
        if (rc >= 0) {
            rc = filter.getId();
        }
        return rc;
    }

    /**
     * 注册为全局自定义滤镜,自动分配ID值(512~...)
     *
     * @param filter 滤镜对象
     * @return 滤镜id，失败时为 -1
     */
    public static int registerCustomFilterGlobal(CustomFilter filter) {

        // Only NativeCustomFilter is accepted; anything else gets -1. An id of -1 means
        // unregistered: such a filter gets the lowest id from 512 that no object filter holds, and
        // is stored. A filter that already has an id is returned as is and not stored
        // again. Nothing is sent to existing editors here.
        if (filter instanceof NativeCustomFilter) {
            NativeCustomFilter nativeFilter = (NativeCustomFilter) filter;
            if (nativeFilter.getId() == -1) {
                int id = VisualM.FILTER_TYPE_CUSTOM_START;
                while (objectFilters.indexOfKey(id) >= 0) id++;
                nativeFilter.setId(id);
                objectFilters.put(nativeFilter.getId(), nativeFilter);
                return nativeFilter.getId();
            } else {
                return nativeFilter.getId();
            }
        } else {
            return -1;
        }
    }

    /**
     * 从文件或asset注册全局自定义滤镜
     *
     * @param context    用于获取asset资源
     * @param soAssetUrl asset:// 路径 或 本地文件路径
     * @return 滤镜id（256-511），失败时为 -1
     */
    public static int registerCustomFilterGlobal(Context context, String soAssetUrl) {
        InputStream inputStream = null;
        int regId = -1;
        try {
            if (TextUtils.isEmpty(soAssetUrl))
                return -1;
            if (soAssetUrl.startsWith("asset://") && context != null) {
                String assetName = soAssetUrl.startsWith("asset:///") ?
                        soAssetUrl.replace("asset:///", "") : soAssetUrl.replace("asset://", "");
                inputStream = context.getAssets().open(assetName);
            } else {
                inputStream = new FileInputStream(soAssetUrl);
            }
            // The source must open and report available() > 0. Ids run from 256 to 511: each filter
            // gets the lowest free one, and once 256 entries exist further calls return -1. Existing
            // editors see the filter only through registerPendingFilters in later constructors.
            if (inputStream.available() <= 0 || globalFilters.size() >= 256)
                return -1;
            regId = VisualM.CUSTOM_ACV_FILTER_ID_START;
            while (globalFilters.indexOfKey(regId) >= 0) regId++;
            // The filter is registered with source type 1 and the url itself. The stream opened
            // above only confirms that the source opens and is non-empty.
            NativeCustomFilter nativeCustomFilter = new NativeCustomFilter();
            nativeCustomFilter.setId(regId);
            nativeCustomFilter.setSource(1, soAssetUrl);
            globalFilters.put(regId, nativeCustomFilter);
            return regId;
        } catch (FileNotFoundException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * 反注册 之前注册的自定义滤镜
     *
     * @param id 滤镜id
     * @return 反注册成功/失败
     */
    public static boolean unregisterCustomFilterGlobal(int id) {

        // Object filters are checked first. A removed filter's id is reset to -1, so registering
        // it again assigns a new id. No native call is made, so copies already sent to editors
        // stay there.
        CustomFilter filter = objectFilters.get(id);
        if (filter != null) {
            ((NativeCustomFilter) filter).setId(-1);
            objectFilters.remove(id);
            return true;
        }
        filter = globalFilters.get(id);
        if (filter != null) {
            globalFilters.remove(id);
            ((NativeCustomFilter) filter).setId(-1);
            return true;
        }
        return false;
    }

    /**
     * 反注册 所有 自定义滤镜
     *
     * @return 反注册成功
     */
    public static boolean unregisterAllGlobalCustomFilters() {
        // Empties both registries but does not reset the ids held by the filter objects, unlike
        // unregisterCustomFilterGlobal.
        globalFilters.clear();
        objectFilters.clear();
        return true;
    }


    /**
     * 替换数据源
     *
     * @param oldSource  原先的数据源
     * @param source     修改后的数据源
     * @param nextSource 相关联的数据源
     * @return true 更新成功
     */
    public boolean updateDataSource(M oldSource, M source, M nextSource, boolean isBackward, boolean isDeleted) {
        // The old source leaves the list before the native call, and the new one is added in
        // finally whether native succeeds or not; MediaList.add refuses a null source. The new
        // source is first fitted to the current output size.
        mediaList.remove(oldSource);
        if (source != null && source instanceof OutputRectAware) {
            ((OutputRectAware) source).applyOutputRectangle(width, height, this);
        }
        try {
            int rc = native_updateDataSource(oldSource, source, nextSource, isBackward, isDeleted);
            if (rc < 0) {
                LogUtils.e("RDVECore", "Update source failed,result: " + rc);
            }
            return rc >= 0;
        } finally {
            mediaList.add(source);
        }
    }

    private native int native_updateDataSource(M oldSource, M source, M nextSource, boolean isBackward, boolean isDeleted);

    /**
     * 添加一个音频素材
     *
     * @param source 音频素材
     * @return true 操作成功
     */
    @Override
    public boolean addAudioSource(AudioObject source, boolean isOverlay) {
        // Audio sources added here are held only by native; mediaList is not updated.
        int rc = native_addAudioSource(source, isOverlay);

        return rc >= 0;
    }

    @Override
    public boolean addDataSource(M m) {
        // Rejects null, group children and ids already present. If native then rejects the source,
        // false is returned but the source stays in mediaList.
        if (m == null) {
            LogUtils.w("RDVECore", "Data source invlid");
            return false;
        }
        if (m instanceof VisualM && ((VisualM) m).getParentGroup() != null) {
            LogUtils.w("RDVECore", "Add Group child source id:" + m.getId());
            return false;
        }
        if (mediaList.getById(m.getId()) != null) {
            LogUtils.w("RDVECore", "Duplicate addDataSource id:" + m.getId());
            return false;
        }
        boolean rc;
        if (rc = mediaList.add(m)) {
            rc = native_addDataSource(m) >= 0;
        }
        return rc;
    }

    private native int native_addAudioSource(M source, boolean isOverlay);

    private native int native_addDataSource(M source);

    /**
     * 使用设备默认音频参数准备
     *
     * @return true 成功
     * @see #prepare(AudioParams)
     */
    public boolean prepare() {
        // Uses the device's AudioManager settings, built by buildAudioParams.
        return prepare(buildAudioParams());
    }

    /**
     * 设置降噪级别，默认-1
     *
     * @param level 降噪级别
     * @return true 成功
     */
    @Override
    public boolean setAudioNsLevel(int level) {
        this.audioNsLevel = level;
        return native_setAudioNsLevel(level) >= 0;

    }

    public boolean setAutoRepeat(boolean on) {
        return native_setAutoRepeat(on) >= 0;
    }

    @Override
    public int getAudioNsLevel() {
        return audioNsLevel;
    }

    private native int native_setAudioNsLevel(int level);

    private native int native_setAutoRepeat(boolean isAutoRepeat);

    /**
     * 按设备输出采样率和缓冲帧数构建音频参数
     *
     * @return 音频参数
     */
    private AudioParams buildAudioParams() {
        // Missing or unparseable AudioManager properties fall back to 44100 Hz and 192 frames per
        // buffer, and the channel count is set to 1. With no AudioManager, a default AudioParams
        // is returned.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioParams audioParams = new AudioParams();
        if (am != null) {
            int sampleRate, framesPerBuffer;
            try {
                sampleRate = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            } catch (Exception e) {
                sampleRate = 44100;
            }

            try {
                framesPerBuffer = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            } catch (Exception e) {
                framesPerBuffer = 192;
            }

            audioParams.setFrameSizePerBuffer(framesPerBuffer);
            audioParams.setInSamplerate(sampleRate);
            audioParams.setNumChannels(1);//default
        }
        return audioParams;
    }


    /**
     * 准备预览
     *
     * @param audioParams 音频参数
     * @return true 成功
     */
    public boolean prepare(AudioParams audioParams) {
        // Uses width, height and outAspectRatio as they stand without recomputing them. On an
        // editor whose output has not yet been sized, they are 640x360 and 0. Only audio
        // parameters are sent.
        int[] audioCfg = audioParams.getConfiguration();
        double spaceAspectRatio = outAspectRatio;

        native_setSaveParam(null, audioCfg, spaceAspectRatio,  SaveMode.SAVE_MODE_NORMAL.ordinal());
        return native_prepare(width, height, EnhancePlaybackView.getPlaybackId(), 0) >= 0;
    }

    /**
     * 等同于 {@code prepare(drawMode, 0, false, false, false, Color.BLACK)}
     */
    @Deprecated
    public boolean prepare(boolean drawMode) {
        return prepare(drawMode, 0f, false, false, false, Color.BLACK);
    }

    /**
     * 等同于 {@code prepare(drawMode, outAspectRatio, false, false, false, Color.BLACK)}
     */
    public boolean prepare(boolean drawMode, float outAspectRatio) {
        return prepare(drawMode, outAspectRatio, false, false, false, Color.BLACK);
    }

    /**
     * 准备预览
     *
     * @param drawMode          true 时设置视频参数
     * @param outAspectRatio    指定输出宽高比，&lt;= 0 时由素材计算
     * @param enableHWDecoder   启用硬件 解码支持
     * @param backgroundColor   指定一个预览背景颜色
     * @return true 成功
     */
    public boolean prepare(boolean drawMode, float outAspectRatio, boolean enableHWDecoder, boolean hasMixVideo, boolean sameDisplayAspect, int backgroundColor) {
        // Bit 1 of the flag marks drawing mode, and bit 2 is added for snapshot extended mode, but
        // only in drawing mode. Without drawing mode, no save parameters are sent before
        // native_prepare.
        int prepareFlag = drawMode ? 1 : 0;
        updateOutputSize(outAspectRatio, hasMixVideo, sameDisplayAspect);
        if (prepareFlag != 0) {
            MediaParams mediaParams = new MediaParams();
            mediaParams.enableHWDecoder(enableHWDecoder);
            mediaParams.setBackgroundColor(backgroundColor);
            int[] videoCfg = mediaParams.getConfiguration();
            int[] audioCfg = null;
            double spaceAspectRatio = this.outAspectRatio;

            native_setSaveParam(videoCfg, audioCfg, spaceAspectRatio,  SaveMode.SAVE_MODE_NORMAL.ordinal());
            if (snapshotExMode) {
                prepareFlag |= 2;
            }
        }
        return native_prepare(width, height, EnhancePlaybackView.getPlaybackId(), prepareFlag) >= 0;
    }

    /**
     * Prepares the preview of a playback view: auto repeat, the output's aspect (0 for the
     * sources'), the preview frame rate and software decoder size, audio as the device's audio
     * manager plays it or none, and a square output sized like a 16:9 one when sameDisplayAspect.
     */
    public boolean prepare(boolean autoRepeat, float outAspectRatio, int frameRate, int swDecoderSize, boolean useAudioManagerConfig, boolean sameDisplayAspect) {
        // Sizes the output with hasMixVideo false, so the width aligns to 2. When
        // useAudioManagerConfig is false, a default AudioParams is sent.
        setAutoRepeat(autoRepeat);
        updateOutputSize(outAspectRatio, false, sameDisplayAspect);
        MediaParams mediaParams = new MediaParams();
        mediaParams.setVideoFrameRate(frameRate);
        mediaParams.setSWDecoderSize(swDecoderSize);
        AudioParams audioParams = useAudioManagerConfig ? buildAudioParams() : new AudioParams();
        native_setSaveParam(mediaParams.getConfiguration(), audioParams.getConfiguration(), this.outAspectRatio, SaveMode.SAVE_MODE_NORMAL.ordinal());
        return native_prepare(width, height, EnhancePlaybackView.getPlaybackId(), 0) >= 0;
    }

    public boolean refresh() {
        int rc = native_refresh();
        return rc >= 0;
    }

    public void prepareAsync(boolean drawMode, float outAspectRatio, int maximumWH, int backgroundColor, boolean enableAudio, boolean sameDisplayAspect) {

        // The maximumWH argument goes only to native; the output size comes from the editor's own
        // maximumWH. Without enableAudio, no save parameters are sent.
        updateOutputSize(outAspectRatio, false, sameDisplayAspect);
        if (enableAudio) {
            int[] audioCfg = buildAudioParams().getConfiguration();
            double spaceAspectRatio = this.outAspectRatio;

            native_setSaveParam(null, audioCfg, spaceAspectRatio,  SaveMode.SAVE_MODE_NORMAL.ordinal());
        }
        native_prepareAsync(width, height, maximumWH, backgroundColor, drawMode);
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        native_start();
    }

    /**
     * 停止播放
     */
    public void stop() {
        native_stop();
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        native_pause();
    }

    private native void native_pause();


    /**
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        return native_isPlaying();
    }

    private native boolean native_isPlaying();

    /**
     * 跳转到指定播放进度时间点
     *
     * @param msec 指定的时间(毫秒)
     */
    public void seekTo(int msec) {
        seekTo(msec, 0);
    }

    /**
     * 跳转到指定播放进度时间点
     *
     * @param msec Indicates the playback time, in ms unit.
     * @param mode seek 模式
     */
    public void seekTo(int msec, int mode) {
        // Clamps the time to the range 0 through the duration. With a 5000 ms timeline,
        // seekTo(7000) seeks to 5000 and seekTo(-10) seeks to 0.
        native_seekTo(Math.max(Math.min(msec, getDuration()), 0), mode);
    }

    private native void native_seekTo(int msec, int mode);

    /**
     * 获取指定时间点的画面
     *
     * @param msec   指定的时间(毫秒)
     * @param bitmap 用于存储画面的bitmap
     * @return true 成功
     */
    public boolean getSnapshot(int msec, Bitmap bitmap) {
        return getSnapshot(msec, bitmap, true);
    }

    /**
     * 获取指定媒体文件的画面
     *
     * @param mediaPath     资源路径(path)
     * @param out           用于存储画面的bitmap
     * @return true 成功
     */
    public static boolean getSnapshot(String mediaPath, Bitmap out, int desiredWidth, boolean keepAspectRto) {
        return native_getSnapshot(mediaPath, out, desiredWidth, keepAspectRto) >= 0;
    }

    public static native int native_getSnapshot(String mediaPath, Bitmap out, int desiredWidth, boolean keepAspectRto);

    private native int native_getSnapshot(int type, int msec, Bitmap bitmap);

    /**
     * 获取指定时间点的画面
     *
     * @param msec         指定的时间(毫秒)
     * @param bitmap       用于存储画面的bitmap
     * @return true 成功
     */
    public boolean getSnapshot(int msec, Bitmap bitmap, boolean enableAdjust) {
        // Snapshot mode is entered lazily with a single setup call, so enableAdjust matters only
        // for that first call until resetSnapshot leaves the mode. While setup keeps failing,
        // every call returns false.
        int param = enableAdjust ? 4 : 0;
        if (!snapshotInitialized && native_getSnapshot(param, 0, null) >= 0) {
            snapshotInitialized = true;
        }
        if (snapshotInitialized) {
            // The target bitmap is cleared to black before capture, and the canvas is detached
            // from it afterwards.
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            canvas.setBitmap(null);
            return native_getSnapshot(1, msec, bitmap) >= 0;
        } else {
            return false;
        }
    }

    /**
     * 重置
     * 将清除所有已绑定的素材/媒体
     */
    @Override
    public void reset() {
        // Leaves snapshot mode before the sources are cleared and native is reset.
        if (snapshotInitialized)
            resetSnapshot();
        if (mediaList != null) {
            mediaList.clear();
        }
        native_reset();
    }

    /**
     * 结束快照模式
     */
    public boolean resetSnapshot() {
        // Leaves snapshot mode through the type 2 native call. If native refuses, the flag stays
        // set and the next reset tries again.
        if (native_getSnapshot(2, 0, null) >= 0) {
            snapshotInitialized = false;
            return true;
        }
        return false;
    }

    public boolean cancelSave() {
        return native_cancelSave() >= 0;
    }

    /**
     * 快速拼接导出
     *
     * @param savePath 导出文件路径
     */
    public int fastSave(String savePath, SaveListener saveListener) {
        // Fast saves pass no video or audio parameters, so saveInternal uses a default MediaParams
        // and a cropRatio of 0, which sizes the output from the sources.
        return saveInternal(savePath, null, null, saveListener, 0, SaveMode.SAVE_MODE_FASTJOIN, null);
    }

    public int fastReverseSave(String savePath, SaveListener saveListener) {
        return saveInternal(savePath, null, null, saveListener, 0, SaveMode.SAVE_MODE_FAST_REVERSE, null);
    }

    /**
     * 转换 数据源 格式
     *
     * @param savePath     导出文件路径
     * @param videoParams  视频 编码参数
     * @param audioParams  音频 编码参数
     * @param saveListener 导出过程进度监听
     */
    public int convert(String savePath, MediaParams videoParams, AudioParams audioParams, SaveListener saveListener) {
        return saveInternal(savePath, videoParams, audioParams, saveListener, 0, SaveMode.SAVE_MODE_CONVERT, null);
    }

    public int reverseSave(String savePath, MediaParams videoParams, AudioParams audioParams, SaveListener saveListener, float cropRatio) {
        return reverseSave(savePath, null, videoParams, audioParams, saveListener, cropRatio);
    }

    public int reverseSave(String savePath, String fid, MediaParams videoParams, AudioParams audioParams, SaveListener saveListener, float cropRatio) {
        return saveInternal(savePath, videoParams, audioParams, saveListener, cropRatio, SaveMode.SAVE_MODE_REVERSE, fid);
    }

    /**
     * @param targetPath 导出的文件地址
     * @param videoParams  视频导出的参数
     * @param audioParams  音频参数
     * @param saveListener  进行导出时的 监听
     * @param cropRatio 输出宽高比
     **/
    @Deprecated
    public int save(String targetPath, MediaParams videoParams, AudioParams audioParams, SaveListener saveListener, float cropRatio) {
        return saveInternal(targetPath, videoParams, audioParams, saveListener, cropRatio, SaveMode.SAVE_MODE_NORMAL, null);
    }

    public int save(String targetPath, MediaParams videoParams, AudioParams audioParams, boolean sameDisplayAspect, SaveListener saveListener) {
        return save(targetPath, null, videoParams, audioParams, sameDisplayAspect, saveListener);
    }

    public int save(String targetPath, String fid, MediaParams videoParams, AudioParams audioParams, boolean sameDisplayAspect, SaveListener saveListener) {
        // A cropRatio of -1 makes the ratio follow the video parameters' width and height. The
        // hardware-encoder flag decides the width alignment: 16 when it is set, 2 otherwise.
        MediaParams params = videoParams == null ? new MediaParams() : videoParams;
        return saveInternal(targetPath, params, audioParams, saveListener, -1, params.HWEncoderEnabled(), sameDisplayAspect, SaveMode.SAVE_MODE_NORMAL, fid);
    }

    /**
     * @param targetPath 导出的文件地址
     * @param videoParams  视频导出的参数
     * @param audioParams  音频参数
     * @param saveListener  进行导出时的 监听
     * @param cropRatio 输出宽高比
     **/
    @Deprecated
    public int save(String targetPath, MediaParams videoParams, AudioParams audioParams, SaveListener saveListener, float cropRatio, boolean forceEncode) {
        // forceEncode takes the place of hasMixVideo, choosing a width alignment of 16 or 2.
        return saveInternal(targetPath, videoParams, audioParams, saveListener, cropRatio, forceEncode, true, SaveMode.SAVE_MODE_NORMAL, null);
    }

    private int saveInternal(String targetPath, MediaParams videoParams, AudioParams audioParams, SaveListener saveListener, float cropRatio, SaveMode saveMode, String fid) {
        // The parameters' hardware-encoder flag chooses the width alignment, and sameDisplayAspect
        // is passed as true.
        MediaParams params = videoParams == null ? new MediaParams() : videoParams;
        return saveInternal(targetPath, params, audioParams, saveListener, cropRatio, params.HWEncoderEnabled(), true, saveMode, fid);
    }

    /**
     * @param targetPath 导出的文件地址
     * @param videoParams  视频导出的参数
     * @param audioParams  音频参数
     * @param saveListener  进行导出时的 监听
     * @param cropRatio 输出宽高比，-1 时使用视频参数的宽高比
     * @param saveMode  save模式
     * @return &lt;= 0 错误码
     **/
    private int saveInternal(String targetPath, MediaParams videoParams, AudioParams audioParams, SaveListener saveListener, float cropRatio, boolean hasMixVideo, boolean sameDisplayAspect, SaveMode saveMode, String fid) {
        if (videoParams == null) {
            videoParams = new MediaParams();
        }
        // The larger requested dimension becomes maximumWH (at least 112), and the output is
        // recomputed. A 1280x720 request with cropRatio -1 gives ratio 1.778 and an output of
        // 1280x720. The caller's MediaParams then receive the computed size. sameDisplayAspect
        // applies only to non-square requests.
        setMaximumWH(Math.max(videoParams.getVideoWidth(), videoParams.getVideoHeight()));
        updateOutputSize(cropRatio == -1 ? (float) videoParams.getVideoWidth() / videoParams.getVideoHeight() : cropRatio,
                hasMixVideo,
                videoParams.getVideoWidth() != videoParams.getVideoHeight() && sameDisplayAspect);
        videoParams.setVideoSize(width, height);

        int[] audioCfg = null;
        if (audioParams != null) {
            audioCfg = audioParams.getConfiguration();
        }

        double spaceAspectRatio = this.outAspectRatio;

        if (saveMode == SaveMode.SAVE_MODE_REVERSE) {
            videoParams.calcMaxInputBufferSize(1200000);
        }

        // Only a positive result continues. 0 or a negative code is returned before any listener,
        // wake lock or receiver is set up.
        int rc = native_setSaveParam(videoParams.getConfiguration(), audioCfg, spaceAspectRatio, saveMode.ordinal());
        if (rc <= 0) {
            return rc;
        }

        // Stored for the MEDIA_INFO save events that dispatchMessage handles later.
        this.saveListener = saveListener;
        wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rdve:VideoEditorSave");
        try {
            // If the wake lock cannot be acquired, a screen-off receiver cancels the save instead;
            // an existing receiver is reused.
            wakeLock.acquire();
        } catch (Exception ignore) {
            wakeLock = null;
            if (screenOffReceiver == null) {
                screenOffReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        cancelSave();
                    }
                };
            }
            getContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }

        // The target path and the free space at it, in MB, go to native_save.
        return native_save(targetPath, fid, availableSpaceMb(targetPath));
    }

    /**
     * 导出路径所在存储的剩余空间(MB)
     */
    private double availableSpaceMb(String targetPath) {
        // An existing directory is measured itself. A file, or a path that does not exist yet,
        // uses its parent, and a missing parent falls back to external storage.
        File file = new File(targetPath);
        if (!file.exists() || file.isFile()) {
            file = file.getParentFile();
        }
        File dir = !file.exists() ? Environment.getExternalStorageDirectory() : file;
        StatFs fs = new StatFs(dir.getAbsolutePath());
        long blockSize = EditorUtils.hasJellyBeanMR2() ? fs.getBlockSizeLong() : fs.getBlockSize();
        long availableBlocks = EditorUtils.hasJellyBeanMR2() ? fs.getAvailableBlocksLong() : fs.getAvailableBlocks();
        // Four blocks are held back before converting. With 4096-byte blocks and 262148 free,
        // (262148 - 4) * 4096 / 1048576 = 1024 MB.
        double available = availableBlocks - 4L;
        double size = blockSize;
        return available * size / 1024.0 / 1024.0;
    }


    /**
     * saveMode receives a SaveMode ordinal, so reordering the enum changes what native receives.
     */
    private native int native_setSaveParam(int[] videoParams, int[] audioParams, double spaceAspectRatio, int saveMode);

    private native void native_reset();

    private native int native_prepare(int outWidth, int outHeight, int embedded, int renderContext);

    private native int native_refresh();

    private native void native_prepareAsync(int outWidth, int outHeight, int maximumWH, int backgroundColor, boolean outDrawMode);

    private native int native_save(String targetPath, String fid, double available);

    private native int native_cancelSave();

    private native int native_getSavingProgress();

    /**
     * 视频保存类型。
     */
    public enum SaveMode {
        /**
         * 普通导出
         */
        SAVE_MODE_NORMAL,
        /**
         * 快速拼接导出
         */
        SAVE_MODE_FASTJOIN,
        /**
         * 倒序导出
         */
        SAVE_MODE_REVERSE,
        /**
         * 快速倒序导出
         */
        SAVE_MODE_FAST_REVERSE,
        /**
         * 导出gif图
         */
        SAVE_MODE_GIF,
        /**
         * 导出webp
         */
        SAVE_MODE_WEBP,
        /**
         * 格式转换
         */
        SAVE_MODE_CONVERT
    }

    private native void native_setup(Object weak_this, Object obj);

    private native void native_start();

    private native void native_stop();

    /**
     * 释放当前 创建的 媒体对象
     */
    private native void native_release();

    @Override
    public void finalize() throws Throwable {
        try {
            reset();
            release();
        } finally {
            super.finalize();
        }
    }

    private native void native_finalize();

    public static native int native_getMediaInfo(String mediaPath, int[] video, int[] audio, String[] output);

    /**
     * Folds one source into the running state. The first source sets the ratio, and later sources
     * of the same orientation keep it, only updating sameAspectRatio, which reflects the latest
     * comparison alone. A square source, a square state or a landscape/portrait mix forces 1 and
     * returns false so the caller stops. For example, 16:9 followed by 9:16 gives 1.
     */
    public static boolean accumulateAspect(SizedMedia sizedMedia, AspectState aspectState, float disAspect) {
        aspectState.mediaCount++;
        if (aspectState.outAspectRatio == 0f) {
            aspectState.outAspectRatio = sizedMedia.getDisAspectRatio(disAspect);
        } else {
            if (aspectState.outAspectRatio == 1f
                    || sizedMedia.getDisAspectRatio(disAspect) == 1f
                    || aspectState.outAspectRatio > 1f && sizedMedia.getDisAspectRatio(disAspect) < 1f
                    || aspectState.outAspectRatio < 1f && sizedMedia.getDisAspectRatio(disAspect) > 1f) {
                // 纵横比方向不一致时，输出为正方形
                aspectState.outAspectRatio = 1f;
                aspectState.sameAspectRatio = false;
                return false;
            }
            aspectState.sameAspectRatio = aspectState.outAspectRatio == sizedMedia.getDisAspectRatio(disAspect);
        }
        return true;
    }

    /**
     * Rounds up to a multiple of align, which must be a power of two: alignTo(360, 16) = 375 & ~15
     * = 368, and alignTo(360, 2) = 360.
     */
    public static int alignTo(int value, int align) {
        return (value + align - 1) & (~(align - 1));
    }

    private native int native_customFilter(int type, byte[] config);

    public static native void native_init(boolean debugAble, String filePath, String[] hub, Object mgr);

    /**
     * 媒体对象列表，按id索引
     */
    public static class MediaList extends ArrayList<M> implements Comparator<M> {
        /**
         * add, addAll, remove(M) and clear keep this index in step with the list. Inherited
         * ArrayList methods not overridden here, such as remove(int) or removeAll, change only the
         * list.
         */
        public SparseArray<M> byId;

        public MediaList() {
            byId = new SparseArray<M>();
        }

        public M getById(int id) {
            return byId.get(id);
        }

        @Override
        public boolean addAll(Collection<? extends M> collection) {
            // Only items whose ids are not yet indexed are indexed and added. Those still on the
            // default weight are numbered after the current end: adding two new items to a list
            // of three gives weights 3 and 4.
            ArrayList<M> source = new ArrayList<>();
            for (M modal : collection) {
                if (byId.get(modal.getId()) == null) {
                    source.add(modal);
                    byId.append(modal.getId(), modal);
                }
            }

            for (int i = 0; i < source.size(); i++) {
                M modal = source.get(i);
                if (modal.isDefaultSortWeight()) {
                    modal.setSortWeight(this.size() + i);
                }
            }

            return super.addAll(source);
        }

        @Override
        public boolean addAll(int index, Collection<? extends M> c) {
            // Positional bulk inserts are refused, so the id index and sort weights cannot be
            // bypassed; add(int, M) below is refused the same way.
            throw new UnsupportedOperationException("Not support!");
        }

        @Override
        public void clear() {
            byId.clear();
            super.clear();
        }

        /**
         * Overloads remove(Object) rather than overriding it, so it runs only when the argument's
         * static type is M. It removes the given object and also whichever instance the index
         * holds for that id. It returns true only if the id was indexed.
         */
        public boolean remove(M object) {
            if (object != null) {
                super.remove(object);
                M modal = byId.get(object.getId());
                if (modal != null) {
                    byId.remove(object.getId());
                    super.remove(modal);
                    return true;
                }
            }
            return false;
        }

        public void resetSortWeight() {
            for (Iterator<M> iterator = this.iterator(); iterator.hasNext(); ) {
                iterator.next().resetSortWeight();
            }
        }

        @Override
        public int compare(M md1, M md2) {
            // A null compares equal to anything; otherwise the order is ascending sort weight.
            // Collections.sort is stable, so ties keep their order.
            if (md1 == null || md2 == null) {
                return 0;
            } else if (md1.getSortWeight() < md2.getSortWeight()) {
                return -1;
            } else if (md1.getSortWeight() > md2.getSortWeight()) {
                return 1;
            }
            return 0;
        }

        @Override
        public boolean add(M object) {
            return add(object, null, false);
        }

        /**
         * 添加到 refObj 之前，alignEnding 为 true 时添加到其之后
         *
         * @param object      待添加的对象
         * @param refObj      参照对象，为 null 时添加到末尾
         * @param alignEnding 是否添加到参照对象之后
         * @return true 添加成功
         */
        public boolean add(M object, M refObj, boolean alignEnding) {

            // Rejects null, group children and duplicate ids, leaving the list unchanged.
            if (object == null) {
                return false;
            }

            if (object instanceof VisualM && ((VisualM) object).getParentGroup() != null) {
                LogUtils.w("RDVECore", "Add invalid child media");
                return false;
            }
            if (byId.get(object.getId()) != null) {
                return false;
            }
            // The default position is the end. With refObj, the position is refObj's index by id,
            // one further when alignEnding is set. If refObj is absent, the loop runs to the end
            // and the object is appended.
            int pos = this.size();
            if (refObj != null) {
                for (pos = 0; pos < this.size(); pos++) {
                    if (this.get(pos).getId() == refObj.getId()) {
                        if (alignEnding) {
                            pos++;
                            pos = Math.min(pos, this.size());
                        }
                        break;
                    }
                }
            }

            boolean result = false;
            try {
                super.add(pos, object);
                result = true;
            } catch (Exception ignored) {

            }
            if (!result) {
                return false;
            }
            // After insertion, each item from pos onward that still has the default weight takes
            // its index. Inserting before the second of three items gives the new item weight 1
            // and the shifted default items weights 2 and 3.
            byId.append(object.getId(), object);
            if (pos < size()) {
                for (int i = pos; i < this.size(); i++) {
                    M item = this.get(i);

                    if (item.isDefaultSortWeight()) {
                        item.setSortWeight(i);
                    }
                }

            } else if (object.isDefaultSortWeight()) {
                object.setSortWeight(this.size());
            }
            return true;
        }

        @Override
        public void add(int index, M object) {
            throw new UnsupportedOperationException("Not support!");
        }
    }

    public interface SaveListener {
        /**
         * 开始导出
         */
        void onSaveStart(EnhanceVideoEditor editor);

        /**
         * 导出结束
         */
        void onSavePost(EnhanceVideoEditor editor, int status);

        /**
         * 导出进度
         *
         * @param current 当前进度
         * @param threshold 最大进度
         */
        void onSaving(EnhanceVideoEditor editor, int current, int threshold);
    }

    /**
     * release and EditorHandler read a nonzero value as live native state; no Java method here
     * assigns it.
     */
    public long m_lNativeContext;

    /**
     * Entry point for native callbacks, run on the calling thread. Type 300 returns a decoded
     * Bitmap, 301 a bounds Rect, 400 a probed configuration array and 600 a ParticleEffect. Types
     * 500 and 501 act and return null. Any other type is queued to eventHandler and answered with
     * null; decode errors also give null.
     */
    public static Object postEventFromNative(Object thisEditor, int type, int ext, int ext2, Object info) {
        EnhanceVideoEditor editor = (EnhanceVideoEditor) ((WeakReference) thisEditor).get();
        if (editor == null)
            return null;
        if (type >= MEDIA_PARAM_SIZE_CHANGED && type <= MEDIA_PARAM_SIZE_CHANGED + 1) {
            try {
                return type == MEDIA_PARAM_SIZE_CHANGED ? editor.decodeSampledBitmap(ext, ext2, (String) info) :
                        editor.loadImageBounds((String) info, ext, ext2);
            } catch (Exception e) {
                return null;
            }
        } else if (MEDIA_PARAM_SCAN_CONFIG == type) {
            return editor.probeConfiguration((String) info);
        } else if (type >= INVOKE_BEGIN && type < INVOKE_END) {//属于内核请求

            if (type == INVOKE_SET_RENDER_TARGET) {
                editor.setRenderTarget(ext, ext2);
            } else if (type == INVOKE_DRAW_CUSTOMDRAW_IF_NEED) {
                editor.drawCustomMedia(ext, ext2);
            }

        } else if (type == INVOKE_GET_PARTICLE_IF_NEED) {
            return editor.getParticleEffect(ext);
        } else {
            // Without a handler, which happens when no looper existed at construction, these
            // events are dropped.
            if (editor.eventHandler != null) {
                Message m = editor.eventHandler.obtainMessage(type, ext, ext2, info);
                editor.eventHandler.sendMessage(m);
            }
        }
        return null;
    }

    /**
     * Fills the shared probeConfig and returns its configuration array, or null when the retriever
     * fails. It is synchronized because every probe request reuses probeConfig.
     */
    private synchronized int[] probeConfiguration(String info) {
        int rc = probeMediaDuration(info, probeConfig);
        if (rc >= 0) {
            probeConfig.setDuration(rc);
            probeConfig.calcMaxInputBufferSize(1200000);
            return probeConfig.getConfiguration();
        }
        return null;
    }


    /**
     * Synchronized on the class, so only one retriever probe runs at a time across all editors.
     * Returns the duration in ms, or -1 if any key is missing or unparseable; params may already
     * hold values written before the failing key.
     */
    public static synchronized int probeMediaDuration(String mediaPath, MediaParams params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaPath);
            if (params != null) {
                if (Build.VERSION.SDK_INT >= 17) {
                    params.setVideoRotate(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                }
                // For a rotation of 90 or 270 degrees, width and height are read swapped, so a
                // 1920x1080 clip rotated 90 is stored as 1080x1920.
                boolean swapWh = (params.getVideoRotate() % 180) != 0;
                String extraData = retriever.extractMetadata(swapWh ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT :
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                int videoWidth = Integer.parseInt(extraData);
                extraData = retriever.extractMetadata(swapWh ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH :
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                int videoHeight = Integer.parseInt(extraData);
                extraData = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                params.setHasAudio("yes".equals(extraData));
                params.setVideoSize(videoWidth, videoHeight);

            }
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Types 1, 2, 5, 100 and 200 arrive as handler messages. Types 300, 301, 400, 500 to 598, and
     * 600 are answered directly in postEventFromNative.
     */
    private static final int MEDIA_NOP                    = 0;
    private static final int MEDIA_PREPARED               = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE      = 2;
    private static final int MEDIA_SET_VIDEO_SIZE         = 5;
    private static final int MEDIA_PARAM_SIZE_CHANGED = 300;
    private static final int MEDIA_PARAM_SCAN_CONFIG  = 400;
    private static final int MEDIA_SAVE_START = 101;
    private static final int MEDIA_SAVE_END = 102;
    private static final int MEDIA_SAVE_PROG = 103;

    /**
     * INVOKE_DRAW_CUSTOMDRAW_IF_NEED equals INVOKE_BEGIN. INVOKE_GET_PARTICLE_IF_NEED lies outside
     * the invoke range, so it needs its own branch.
     */
    private static final int INVOKE_BEGIN  = 500;
    private static final int INVOKE_END    = 599;
    private static final int INVOKE_GET_PARTICLE_IF_NEED         = 600;
    private static final int INVOKE_DRAW_CUSTOMDRAW_IF_NEED      = 500;
    private static final int INVOKE_SET_RENDER_TARGET            = 501;

    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_ERROR = 100;
    /**
     * Runs on the handler's looper thread and routes each message to its listener. A missing
     * listener drops the event, and listener return values are ignored.
     */
    private void dispatchMessage(Message msg) {

        Handler handler = msg.getTarget();
        switch (msg.what) {
            case MEDIA_NOP:
                return;

            case MEDIA_PREPARED:
                if (preparedListener != null)
                    preparedListener.onPrepared(this);
                return;

            case MEDIA_PLAYBACK_COMPLETE:
                if (completionListener != null) {
                    completionListener.onCompletion(this);
                }
                return;
            case MEDIA_SET_VIDEO_SIZE:
                if (videoSizeListener != null)
                    videoSizeListener.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                return;
            case MEDIA_ERROR:
                LogUtils.e("RDVECore", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if (errorListener != null)
                    errorListener.onError(this, msg.arg1, msg.arg2);
                return;
            case MEDIA_INFO:
                // arg1 values 101 to 103 are save events; every other MEDIA_INFO goes to
                // infoListener.
                if (msg.arg1 >= MEDIA_SAVE_START && msg.arg1 <= MEDIA_SAVE_PROG) {
                    if (msg.arg1 == MEDIA_SAVE_END) {
                        // Save end frees whatever kept the save running, the wake lock or the
                        // screen-off receiver, even when no saveListener is set.
                        if (wakeLock != null) {
                            wakeLock.release();
                            wakeLock = null;
                        } else {
                            unregisterScreenOffReceiver();
                        }
                    }
                    if (saveListener != null) {
                        switch (msg.arg1) {
                            case MEDIA_SAVE_END:
                                saveListener.onSavePost(this, msg.arg2);
                                // Removing every queued MEDIA_INFO message stops the progress
                                // polling, and it also drops any other info message still in the
                                // queue.
                                handler.removeMessages(MEDIA_INFO);
                                return;
                            case MEDIA_SAVE_START:
                                break;
                            case MEDIA_SAVE_PROG:
                                // Progress is read from native, clamped to 1000, and reported
                                // against a threshold of 1000.
                                int progress = native_getSavingProgress();
                                saveListener.onSaving(this, Math.min(progress, 1000), 1000);
                                break;
                            default:
                                return;
                        }

                        // Save start and each progress tick schedule the next poll 100 ms later,
                        // so progress repeats until save end. Without a saveListener, no polling
                        // starts.
                        if (msg.arg1 == MEDIA_SAVE_START) {
                            saveListener.onSaveStart(this);
                        }

                        // 定时轮询导出进度
                        handler.sendMessageDelayed(handler.obtainMessage(MEDIA_INFO, MEDIA_SAVE_PROG, 0), 100);
                    }
                } else {
                    if (infoListener != null) {
                        infoListener.onInfo(this, msg.arg1, msg.arg2, msg.obj);
                    }
                }
                return;

            default:
                LogUtils.e("RDVECore", "Unknown message type " + msg.what);
        }
    }

    public static class EditorHandler extends Handler {

        public EnhanceVideoEditor editor;

        public EditorHandler(EnhanceVideoEditor editor, Looper looper) {
            super(looper);
            this.editor = editor;
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages arriving after native state has been released are logged and dropped.
            if (editor == null || editor.m_lNativeContext == 0) {
                LogUtils.w("RDVECore", "EnhanceVideoEditor went away with unhandled events");
                return;
            }

            editor.dispatchMessage(msg);
        }
    }

    /**
     * Answers a native bounds request with the shared Rect: the sampled size in left and top, the
     * original size in right and bottom. If calculateInSampleSize yields 4 for a 4000x3000 image,
     * the result is (1000, 750, 4000, 3000). The next call overwrites it. Non-positive requested
     * sizes fall back to the output size.
     */
    private Rect loadImageBounds(String file, int width, int height) {
        synchronized (this) {
            InputStream is = null;
            try {
                ensureDecodeBuffers();
                is = openInputStream(getContext(), file);
                // inSampleSize is reset because decodeOptions is shared with decodeSampledBitmap.
                decodeOptions.inSampleSize = 0;
                decodeOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(is, null, decodeOptions);
                if (decodeOptions.outWidth <= 0 || decodeOptions.outHeight <= 0) {
                    return null;
                }
                if (width <= 0 || height <= 0) {
                    width = this.width;
                    height = this.height;
                }
                int sampleSize = EditorUtils.calculateInSampleSize(decodeOptions, width, height);
                sampledBounds.set((decodeOptions.outWidth / sampleSize), (decodeOptions.outHeight / sampleSize),
                        decodeOptions.outWidth, decodeOptions.outHeight);
                return sampledBounds;
            } catch (Exception e) {
                LogUtils.e("RDVECore", "loadImageBounds unable to decode stream: " + e);
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public static InputStream openInputStream(Context context, String mediaPath) throws IOException, FileNotFoundException {
        InputStream is;
        if (mediaPath.startsWith("asset://") && context != null) {
            String assetName = mediaPath.startsWith("asset:///") ?
                    mediaPath.replace("asset:///", "") : mediaPath.replace("asset://", "");
            is = context.getAssets().open(assetName);
        } else {
            is = new FileInputStream(mediaPath);
        }
        return is;
    }

    /**
     * Makes two passes over the file: bounds first, then a decode at the sample size calculated
     * for the requested size, or for the output size when the request is non-positive. The
     * previous bitmap is recycled first, and the editor keeps ownership of the result.
     */
    private synchronized Bitmap decodeSampledBitmap(int width, int height, String file) {
        releaseDecodedBitmap();
        ensureDecodeBuffers();
        if (width <= 0 || height <= 0) {
            width = this.width;
            height = this.height;
        }

        if (!decodeBitmap(file, true)) {
            return null;
        }
        int sampleSize = EditorUtils.calculateInSampleSize(decodeOptions, width, height);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = sampleSize;
        // Perform the second decoding pass with the actual decode options.
        return decodeBitmap(file, false) ? decodedBitmap : null;
    }

    /**
     * Opens a fresh stream for each pass. The bounds pass reports success even though decodeStream
     * returns null, which is its normal result with inJustDecodeBounds.
     */
    private boolean decodeBitmap(String file, boolean justDecode) {
        InputStream is = null;
        try {
            is = openInputStream(context, file);
            if (justDecode) {
                decodeOptions.inSampleSize = 0;
            }
            decodeOptions.inJustDecodeBounds = justDecode;
            // Perform the decode operation.
            decodedBitmap = BitmapFactory.decodeStream(is, outPadding, decodeOptions);
            return justDecode || null != decodedBitmap;
        } catch (IOException e) {
            LogUtils.e("RDVECore", "decodeBitmap while unable to decode stream: " + e);
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Size)) {
                return false;
            }
            Size other = (Size) obj;
            return (width == other.width) && (height == other.height);
        }

        @Override
        public int hashCode() {
            // Combines both fields, so sizes that are equal under equals hash alike.
            return width * 32713 + height;
        }
    }

    /**
     * Running state for accumulateAspect; the private constructor keeps creation inside this
     * class.
     */
    public static class AspectState {
        public int mediaCount = 0;
        public float outAspectRatio = 0f;
        public boolean sameAspectRatio = false;

        private AspectState() {
        }
    }

    /**
     * Answers native particle requests: the source under that id is returned only if it is a
     * ParticleEffect, otherwise null.
     */
    private M getParticleEffect(int engineId) {
        M dataSource = getMediaObjectById(engineId);
        if (dataSource != null && dataSource instanceof ParticleEffect) {
            return dataSource;
        }
        return null;
    }

    /**
     * Optionally register this callback to be notified of media end events.
     */
    public interface CompletionListener {
        void onCompletion(EnhanceVideoEditor mp);
    }

    /**
     * Optionally register this callback to be notified of info events.
     */
    public interface InfoListener {

        /**
         * Receives MEDIA_INFO events other than save events; dispatchMessage ignores the boolean
         * result.
         */
        boolean onInfo(EnhanceVideoEditor vePlayer, int what, int extra, Object info);
    }

    /**
     * Optionally register this callback to be notified of error events.
     */
    public interface ErrorListener {
        /**
         * Receives the message's arg1 and arg2. The error is logged before the call, and the
         * result is ignored.
         */
        boolean onError(EnhanceVideoEditor mp, int what, int extra);
    }

    public interface PreparedListener {
        /**
         * Called when the media editor is ready to be played.
         */
        void onPrepared(EnhanceVideoEditor mp);
    }

    /**
     * Optionally register this callback to be notified of video size change events.
     */
    public interface VideoSizeChangedListener {
        void onVideoSizeChanged(EnhanceVideoEditor mp, int width, int height);
    }
}
