/*
 * Runs one-shot media jobs on the editor library: a fast save of video sources, normal and fast
 * reversing, compression with an optional scaled watermark, a range-trimmed recompress with a
 * stall watchdog, and an audio-only save. Each job creates an EnhanceVideoEditor, stores it in one
 * of the public static fields, adds data sources and starts a save with an anonymous SaveListener.
 * That listener forwards start, progress and end to the caller's listener. When the save ends it
 * releases the editor and clears the field. Each field holds only the most recent editor of its
 * kind, and cancel and release calls in the listeners act on whatever the field holds when they
 * run.
 */
package com.rd.vecore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.utils.internal.PathUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioConfiguration;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.BaseModal;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no instance state; every field, method and nested type is static, and jobs share state
 * only through the editor fields.
 */
public final class ExportUtils {
    /**
     * Assigned by reverseSaveVideo and cleared in that save's onSavePost; its listener cancels
     * through this field.
     */
    public static com.rd.xpk.editor.EnhanceVideoEditor reverseEditor;
    /**
     * Assigned by compressVideo and by getBackgroundMusicWithVideo. It is cleared when their save
     * ends or when their source fails to open.
     */
    public static com.rd.xpk.editor.EnhanceVideoEditor compressEditor;
    /**
     * Assigned by fastSave; the listener from fastSaveListener cancels and releases through this
     * field rather than the editor passed to its callbacks.
     */
    public static com.rd.xpk.editor.EnhanceVideoEditor fastSaveEditor;
    /**
     * Assigned by fastReverseSaveMedia; the listener from getFastReverseLis cancels and releases
     * through it.
     */
    public static com.rd.xpk.editor.EnhanceVideoEditor reverseMediaEditor;
    /**
     * Only compressVideoWebp assigns and clears it, and that job's listener cancels and releases
     * through a captured local reference instead.
     */
    public static com.rd.xpk.editor.EnhanceVideoEditor webpEditor;

    /**
     * Trim points in seconds are scaled to milliseconds and truncated, so a trimStart of 1.2345
     * becomes 1234 and a trimEnd of 3.5 becomes 3500.
     */
    public static void applyTrim(M mediaParams, MediaObject originMedia) {
        mediaParams.setTimeRange((int) (originMedia.getTrimStart() * 1000),
                (int) (originMedia.getTrimEnd() * 1000));
    }

    /**
     * Adapts editor callbacks to an ExportListener. A false return from onExporting cancels the
     * save through fastSaveEditor. The VideoObjects built by fastSave are recycled only after
     * onExportEnd has run.
     */
    private static com.rd.xpk.editor.EnhanceVideoEditor.SaveListener fastSaveListener(final ExportListener listener, final ArrayList<VideoObject> objects) {
        return new com.rd.xpk.editor.EnhanceVideoEditor.SaveListener() {
            private boolean cancelled;

            @Override
            public void onSaveStart(com.rd.xpk.editor.EnhanceVideoEditor editor) {
                if (null != listener) {
                    listener.onExportStart();
                }
            }

            @Override
            public void onSaving(com.rd.xpk.editor.EnhanceVideoEditor editor, int progress, int max) {
                // After the first cancel, later progress callbacks are dropped, so the listener is
                // not asked again and cancelSave is not repeated.
                if (cancelled)
                    return;
                if (listener != null) {
                    if (!listener.onExporting(progress, max)) {
                        cancelled = true;
                        if (null != fastSaveEditor) {
                            fastSaveEditor.cancelSave();
                        }
                    }
                }
            }

            @Override
            public void onSavePost(com.rd.xpk.editor.EnhanceVideoEditor editor, int result) {
                // The field is released and nulled before onExportEnd. A new fastSave started from
                // inside that callback therefore keeps its own editor, because nothing clears the
                // field afterwards.
                if (null != fastSaveEditor) {
                    fastSaveEditor.release();
                    fastSaveEditor = null;
                }
                if (null != listener) {
                    listener.onExportEnd(result);
                }
                // The sources are recycled after the end callback, so the listener must not rely
                // on them once onExportEnd returns.
                for (VideoObject mediaObject : objects) {
                    mediaObject.recycle();
                }
            }
        };
    }

    /**
     * Works the same way as fastSaveListener but targets reverseMediaEditor and has no source
     * objects to recycle.
     */
    private static EnhanceVideoEditor.SaveListener getFastReverseLis(final ExportListener listener) {
        return new EnhanceVideoEditor.SaveListener() {
            private boolean cancelled = false;

            @Override
            public void onSaveStart(com.rd.xpk.editor.EnhanceVideoEditor editor) {
                if (null != listener) {
                    listener.onExportStart();
                }
            }

            @Override
            public void onSaving(com.rd.xpk.editor.EnhanceVideoEditor editor, int progress, int max) {
                // Once cancelled, remaining progress is ignored so cancelSave runs at most once
                // per listener.
                if (cancelled)
                    return;
                if (null != listener) {
                    if (!listener.onExporting(progress, max)) {
                        cancelled = true;
                        if (null != reverseMediaEditor) {
                            reverseMediaEditor.cancelSave();
                        }
                    }
                }
            }

            @Override
            public void onSavePost(com.rd.xpk.editor.EnhanceVideoEditor editor, int result) {
                // The field is nulled before onExportEnd, so a fast reverse started from that
                // callback keeps its new editor.
                if (null != reverseMediaEditor) {
                    reverseMediaEditor.release();
                    reverseMediaEditor = null;
                }
                if (null != listener) {
                    listener.onExportEnd(result);
                }
            }
        };
    }

    /**
     * Only items of MEDIA_VIDEO_TYPE become sources; other types are skipped, and trim points are
     * ignored because each source uses its full intrinsic duration. A list with no video items
     * still reaches fastSave with no sources added.
     */
    public static void fastSave(Context context, ArrayList<MediaObject> medias,
                                String filename, ExportListener listener) {
        fastSaveEditor = new EnhanceVideoEditor(context);
        ArrayList<VideoObject> builds = new ArrayList<VideoObject>();
        // On this path the listener is called directly, so a null listener throws a
        // NullPointerException here.
        if (medias == null || medias.size() == 0) {
            fastSaveEditor.release();
            fastSaveEditor = null;
            listener.onExportEnd(VirtualVideo.RESULT_EDITOR_NO_MEDIA);
        } else {
            VideoObject mediaParams;
            for (MediaObject item : medias) {
                if (item.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // The intrinsic duration is converted from seconds to truncated milliseconds,
                    // for example 12.3456 becomes 12345.
                    mediaParams = new VideoObject(item.getMediaPath(), (int) (item.getIntrinsicDuration() * 1000),
                            item.getWidth(), item.getHeight(), item.isHasAudio());
                    fastSaveEditor.addDataSource(mediaParams);
                    builds.add(mediaParams);
                }
            }

            // A null or empty filename releases the editor and throws here, after the sources were
            // added but before any save starts.
            if (TextUtils.isEmpty(filename)) {
                fastSaveEditor.release();
                fastSaveEditor = null;
                throw new NullPointerException("The file name invalid while call fastSave..");
            }
            // builds is handed to the listener so every VideoObject created above is recycled when
            // the save ends.
            fastSaveEditor.fastSave(filename, fastSaveListener(listener, builds));
        }
    }

    /**
     * Reaches only compressVideo and getBackgroundMusicWithVideo, which share compressEditor.
     * compressVideoWebp uses its own editor, webpEditor.
     */
    public static void cancelCompress() {
        if (null != compressEditor) {
            compressEditor.cancelSave();
        }
    }


    /**
     * The varargs are copied into a new list. Calling with no media objects reaches the no-media
     * branch of the list overload.
     */
    public static void fastSave(Context context, String filename, ExportListener listener, MediaObject... mediaObjects) {
        fastSave(context, new ArrayList<MediaObject>(Arrays.asList(mediaObjects)), filename, listener);
    }

    public static void getBackgroundMusicWithVideo(Context context, String audioPath, String outputPath,
                                                   VideoConfig config, final CompressVideoListener listener) {
        // Passing a start of 0 and a duration of 0 fails the duration > 0 check in the full
        // overload, so no time range is set and the whole audio track is saved.
        getBackgroundMusicWithVideo(context, audioPath, 0, 0, outputPath, config, listener);
    }

    /**
     * 反转视频
     *
     * @param context    上下文
     * @param video      反转源
     * @param path       输出路径
     * @param config     配置
     * @param saveLister 监听器
     */
    public static void reverseSave(Context context, final String video, String path,
                                   final VideoConfig config, final ExportListener saveLister) {
        // Only a source that opens as a VideoObject is reversed. A null result or any other media
        // type reports -4 through onExportEnd, and onExportStart is never called.
        M obj = EnhanceVideoEditor.createMediaObject(video);
        if (obj != null && obj instanceof VideoObject) {
            reverseSaveVideo(context, (VideoObject) obj, path, config, saveLister);
        } else {
            if (null != saveLister) {
                saveLister.onExportEnd(-4);
            }
        }
    }

    /**
     * 快速反转
     *
     * @param context    上下文
     * @param videoPath  路径
     * @param path       输出路径
     * @param saveLister 监听器
     */
    public static void fastReverseSave(Context context, String videoPath, String path,
                                       final ExportListener saveLister) {
        M obj = EnhanceVideoEditor.createMediaObject(videoPath);
        // Unlike reverseSave, any media type that opens is accepted here, and only a null result
        // reports -4.
        if (obj != null) {
            fastReverseSaveMedia(context, obj, path, saveLister);
        } else {
            if (null != saveLister) {
                saveLister.onExportEnd(-4);
            }
        }
    }

    /**
     * 快速反转
     *
     * @param context    上下文
     * @param video      反转源
     * @param path       输出路径
     * @param saveLister 监听器
     */
    public static void fastReverseSave(Context context, MediaObject video, String path,
                                       final ExportListener saveLister) {
        // video must be non-null because its path is read before any check. The trim is applied
        // before the fast reverse, so only the trimmed segment is reversed.
        M obj = EnhanceVideoEditor.createMediaObject(video.getMediaPath());
        if (obj != null) {
            applyTrim(obj, video);
            fastReverseSaveMedia(context, obj, path, saveLister);
        } else {
            if (null != saveLister) {
                saveLister.onExportEnd(-4);
            }
        }
    }

    /**
     * 反转
     *
     * @param context    上下文
     * @param video      反转源
     * @param path       路径
     * @param config     配置
     * @param saveLister 监听器
     */
    public static void reverseSave(Context context, MediaObject video, String path,
                                   final VideoConfig config, final ExportListener saveLister) {
        M obj = EnhanceVideoEditor.createMediaObject(video.getMediaPath());
        // Same rule as the path overload: only a VideoObject is reversed, here after the
        // MediaObject's trim has been copied onto it.
        if (obj != null && obj instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) obj;
            applyTrim(videoObject, video);
            reverseSaveVideo(context, videoObject, path, config, saveLister);
        } else {
            if (null != saveLister) {
                saveLister.onExportEnd(-4);
            }
        }
    }

    /**
     * The hardware encoder is always disabled. Without a config, a new VideoConfiguration also
     * disables hardware decoding and the aspect ratio passed to reverseSave is 0. With a config,
     * its VideoConfiguration and aspect ratio are used, and the hardware encoder is switched off
     * on the object that getVideoConfiguration returns.
     */
    public static void reverseSaveVideo(Context context,
                                        final VideoObject obj, String path, final VideoConfig config,
                                        final ExportListener saveLister) {
        reverseEditor = new EnhanceVideoEditor(context);
        reverseEditor.addDataSource(obj);
        VideoConfiguration videoConfig;
        if (config != null) {
            videoConfig = config.getVideoConfiguration();
        } else {
            videoConfig = new VideoConfiguration();
            videoConfig.enableHWDecoder(false);
        }
        videoConfig.enableHWEncoder(false);
        reverseEditor.reverseSave(path, videoConfig, null, new EnhanceVideoEditor.SaveListener() {
            private boolean cancelled = false;

            @Override
            public void onSaveStart(com.rd.xpk.editor.EnhanceVideoEditor editor) {
                if (null != saveLister) {
                    saveLister.onExportStart();
                }
            }

            @Override
            public void onSaving(com.rd.xpk.editor.EnhanceVideoEditor editor, int progress, int max) {
                // Progress after a cancel is dropped, so cancelSave on reverseEditor runs at most
                // once.
                if (cancelled)
                    return;
                if (null != saveLister) {
                    if (!saveLister.onExporting(progress, max)) {
                        cancelled = true;
                        if (null != reverseEditor) {
                            reverseEditor.cancelSave();
                        }
                    }
                }
            }

            @Override
            public void onSavePost(com.rd.xpk.editor.EnhanceVideoEditor editor, int result) {
                // The field is cleared before onExportEnd, so a reverse started from that callback
                // is not nulled by this one.
                if (null != reverseEditor) {
                    reverseEditor.release();
                    reverseEditor = null;
                }
                if (null != saveLister) {
                    saveLister.onExportEnd(result);
                }
                // The source object is recycled after the end callback, so a caller must not reuse
                // the VideoObject it passed in once the save has ended.
                obj.recycle();
            }
        }, config != null ? config.getAspectRatio() : 0);
    }


    /**
     * 快速反转(视频或音频)
     *
     * @param context         上下文
     * @param mediaObject     反转源
     * @param out             输出视频
     * @param exportListener     监听器
     */
    public static void fastReverseSaveMedia(final Context context, final M mediaObject, String out,
                                            final ExportListener exportListener) {
        // The media object is not recycled when this save ends, unlike in reverseSaveVideo, so the
        // caller still owns it.
        reverseMediaEditor = new EnhanceVideoEditor(context);
        reverseMediaEditor.addDataSource(mediaObject);
        reverseMediaEditor.fastReverseSave(out, getFastReverseLis(exportListener));
    }

    /**
     * Compress video
     *
     * @param context Context instance
     * @param src     src file
     * @param dest    dest file
     * @param config  compress config
     * @param listener     listener
     */
    public static void compressVideo(final Context context, String src, final String dest,
                                     final CompressConfig config, final CompressVideoListener listener) {
        // The editor is assigned before the source is checked. On open failure it is released, the
        // listener receives OPEN_VIDEO_FAILED and no save runs. The listener and config must not
        // be null.
        compressEditor = new EnhanceVideoEditor(context);

        final M mediaObject = EnhanceVideoEditor.createMediaObject(src);
        if (mediaObject == null) {
            compressEditor.release();
            compressEditor = null;
            listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
            return;
        }
        compressEditor.addDataSource(mediaObject);

        // A zero in either dimension gives an aspect ratio of 0. Otherwise it is width over
        // height, for example 1280 and 720 give about 1.778.
        int width = config.videoWidth;
        int height = config.videoHeight;
        float aspectRatio = (width == 0 || height == 0) ? 0 : width * 1.0f / height;
        final ArrayList<M> medias = new ArrayList<M>();
        medias.add(mediaObject);

        final EnhanceVideoEditor.Size outSize = new EnhanceVideoEditor.Size(0, 0);
        // outSize is filled from the single source and the aspect ratio. It sizes the watermark
        // and replaces any zero output dimension below.
        EnhanceVideoEditor.getMediaObjectOutSize(medias, aspectRatio, outSize);

        if (config.enableWatermark) {
            String watermarkPath = config.watermarkPath;
            if (watermarkPath == null) {
                // With no configured path, the watermark comes from getWatermarkPath with an empty
                // asset name, and it is skipped if that returns null.
                watermarkPath = getWatermarkPath(context, "");
            }
            if (watermarkPath != null) {
                // The cast means a watermark file that opens as a media type other than
                // ImageObject throws a ClassCastException here.
                VisualM watermarkObject = (ImageObject) EnhanceVideoEditor.createMediaObject(watermarkPath);
                if (watermarkObject != null) {
                    int watermarkW = watermarkObject.getWidth();
                    int watermarkH = watermarkObject.getHeight();

                    int videoWidthActual = outSize.width;
                    int videoHeightActual = outSize.height;
                    Rect markRect = new Rect();
                    // spec is the smaller of outSize.width / 1242 and outSize.height / 2208. For a
                    // 1280x720 output that is min(1.031, 0.326) = 0.326, so a 300x100 image
                    // becomes 97x32.
                    float spec = videoWidthActual / (float) 1242;
                    spec = spec < videoHeightActual / (float) 2208 ? spec : videoHeightActual / (float) 2208;

                    int markWidth = (int) (watermarkW * spec);
                    int markHeight = (int) (watermarkH * spec);

                    // right and bottom multiply the mark size, and the int compound assignment
                    // truncates the result. left and top place the mark as a fraction of the
                    // remaining space. With 1280x720, a 97x32 mark and a rect of (1, 0, 2, 2), the
                    // mark becomes 194x64 at x = (1280 - 194) * 1 = 1086, y = 0.
                    if (config.compressWatermarkRectF != null) {
                        float heightScale = config.compressWatermarkRectF.bottom;
                        float widthScale = config.compressWatermarkRectF.right;
                        markWidth *= widthScale;
                        markHeight *= heightScale;
                        int x = (int) ((videoWidthActual - markWidth) * config.compressWatermarkRectF.left);
                        int y = (int) ((videoHeightActual - markHeight) * config.compressWatermarkRectF.top);
                        markRect.set(x, y, x + markWidth, y + markHeight);
                    } else {
                        int x = 0;
                        int y = 0;
                        // A position matching none of the constants leaves x and y at 0, the same
                        // as WATERMARK_LEFT_TOP.
                        switch (config.watermarkPosition) {
                            case CompressConfig.WATERMARK_LEFT_BOTTOM:
                                y = videoHeightActual - markHeight;
                                break;
                            case CompressConfig.WATERMARK_LEFT_TOP:
                                break;
                            case CompressConfig.WATERMARK_RIGHT_TOP:
                                x = videoWidthActual - markWidth;
                                break;
                            case CompressConfig.WATERMARK_RIGHT_BOTTOM:
                                x = videoWidthActual - markWidth;
                                y = videoHeightActual - markHeight;
                                break;
                        }

                        markRect.set(x, y, x + markWidth, y + markHeight);
                    }

                    SEO watermark = new SEO(watermarkPath, markWidth, markHeight);
                    watermark.setShowRectangle(markRect, markRect, markWidth, markHeight);
                    watermark.setAnimationType(BaseModal.AnimationType.MO_ANIMATION_TYPE_STATIC);
                    watermark.setTimelineRange(-mediaObject.getDuration(), 0);
                    watermark.setLayoutMode(0);
                    compressEditor.addDataSource(watermark);
                    // watermarkObject was only used to read the image size. The SEO is built from
                    // watermarkPath, so the measuring object is recycled once the watermark is
                    // added.
                    watermarkObject.recycle();
                }
            }
        }

        VideoConfiguration videoConfig = new VideoConfiguration();

        // bitRate is given in millions of bits per second, so the default of 4 becomes 4000000. A
        // value of -1 skips setting the encoding bit rate.
        double bitRate = config.bitRate;
        if (bitRate != -1)
            videoConfig.setVideoEncodingBitRate((int) (bitRate * 1000000));
        videoConfig.setVideoFrameRate(config.frameRate);
        // Hardware encoding follows the config, while hardware decoding is always enabled for
        // compression.
        videoConfig.enableHWEncoder(config.enableHWCode);
        videoConfig.enableHWDecoder(true);

        // Each dimension falls back to outSize independently. A config of 0x720 uses outSize.width
        // and 720.
        videoConfig.setVideoSize(config.videoWidth == 0 ? outSize.width : config.videoWidth,
                config.videoHeight == 0 ? outSize.height : config.videoHeight);

        // This listener has no way to cancel; cancellation comes only from outside through
        // compressEditor.
        compressEditor.save(dest, videoConfig, null, new EnhanceVideoEditor.SaveListener() {
            @Override
            public void onSaveStart(com.rd.xpk.editor.EnhanceVideoEditor editor) {
                listener.onCompressStart();
            }

            @Override
            public void onSaving(com.rd.xpk.editor.EnhanceVideoEditor editor, int progress, int max) {
                listener.onProgress(progress, max);
            }

            @Override
            public void onSavePost(com.rd.xpk.editor.EnhanceVideoEditor editor, int result) {
                // The shared field is released and cleared before the callbacks run, so a new
                // compression started from onCompressComplete or onCompressError keeps its editor.
                if (null != compressEditor) {
                    compressEditor.release();
                    compressEditor = null;
                }
                // On failure the partial dest file is deleted. A result of -8 produces no further
                // callback, so the listener sees onCompressStart with neither completion nor
                // error. Any other negative result reaches onCompressError with the raw code.
                if (result >= 0) {
                    listener.onCompressComplete(dest);
                } else {
                    new File(dest).delete();
                    if (result != -8) {
                        if (result == -264 && config.enableHWCode) {
                            listener.onCompressError(result);
                        } else {
                            listener.onCompressError(result);
                        }
                    }

                }

            }
        }, aspectRatio);
    }


    /**
     * Holds the options that compressVideo reads. The defaults are 4 for bitRate, 25 frames per
     * second, hardware encoding on, no watermark and output size taken from the source.
     */
    public static class CompressConfig {
        public static final int WATERMARK_LEFT_BOTTOM = 0;
        public static final int WATERMARK_LEFT_TOP = 1;
        public static final int WATERMARK_RIGHT_BOTTOM = 2;
        public static final int WATERMARK_RIGHT_TOP = 3;

        /**
         * Multiplied by 1000000 in compressVideo; -1 leaves the encoding bit rate unset.
         */
        public double bitRate = 4;
        public int frameRate = 25;
        public boolean enableWatermark = false;
        public boolean enableHWCode = true;
        /**
         * Read only when compressWatermarkRectF is null.
         */
        public int watermarkPosition = WATERMARK_LEFT_BOTTOM;
        /**
         * Zero in either dimension makes compressVideo use the computed output size for that
         * dimension and an aspect ratio of 0.
         */
        public int videoWidth = 0;
        public int videoHeight = 0;
        /**
         * When set, it takes precedence over watermarkPosition and holds fractional placement and
         * scale factors for the watermark.
         */
        public RectF compressWatermarkRectF = null;
        /**
         * No constructor sets this field, so assign it after construction. When it is null,
         * compressVideo looks up a default through getWatermarkPath.
         */
        public String watermarkPath;

        /**
         * CompressConfig
         *
         * @param bitRata            比特率
         * @param frameRate          帧率
         * @param enableWatermark    是否添加水印
         * @param enableHWCode       是否硬编
         * @param watermarkPosition  水印位置
         * @param compressVideoRecit 水印位置与缩放比例
         */
        public CompressConfig(double bitRata, int frameRate,
                              boolean enableWatermark, boolean enableHWCode, int watermarkPosition, int videoWidth, int videoHeight, RectF compressVideoRecit) {
            // Delegates every other field and then overrides frameRate; the seven-argument form
            // keeps the default of 25.
            this(bitRata, enableWatermark, enableHWCode, watermarkPosition, videoWidth, videoHeight, compressVideoRecit);
            this.frameRate = frameRate;
        }

        /**
         * CompressConfig
         *
         * @param bitRate            比特率
         * @param enableWatermark    是否添加水印
         * @param enableHWCode       是否硬编
         * @param watermarkPosition  水印位置
         * @param compressVideoRecit 水印位置与缩放比例
         */
        public CompressConfig(double bitRate, boolean enableWatermark,
                              boolean enableHWCode, int watermarkPosition, int videoWidth, int videoHeight, RectF compressVideoRecit) {
            this.bitRate = bitRate;
            this.enableWatermark = enableWatermark;
            this.enableHWCode = enableHWCode;
            this.watermarkPosition = watermarkPosition;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.compressWatermarkRectF = compressVideoRecit;
        }
    }


    /**
     * cfg and listener must be non-null. The source is limited to startTime..endTime in seconds,
     * converted to truncated milliseconds, and both hardware encoding and decoding are off. A
     * watchdog cancels the save when progress stalls.
     */
    public static void compressVideoWebp(Context context, String src, String dest, VideoConfig cfg,
                                         float startTime, float endTime, final CompressVideoListener listener) {
        final EnhanceVideoEditor editor = webpEditor = new EnhanceVideoEditor(context);
        M media = EnhanceVideoEditor.createMediaObject(src);
        if (media == null) {
            editor.release();
            webpEditor = null;
            listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
            return;
        }
        media.setTimeRange((int) (startTime * 1000), (int) (endTime * 1000));
        editor.addDataSource(media);

        // A zero in either cfg dimension gives an aspect ratio of 0, matching the rule in
        // compressVideo.
        float aspectRatio = (cfg.getVideoHeight() == 0 || cfg.getVideoWidth() == 0) ? 0
                : cfg.getVideoWidth() * 1.0f / cfg.getVideoHeight();
        ArrayList<M> medias = new ArrayList<M>();
        medias.add(media);

        final EnhanceVideoEditor.Size outSize = new EnhanceVideoEditor.Size(0, 0);
        EnhanceVideoEditor.getMediaObjectOutSize(medias, aspectRatio, outSize);


        VideoConfiguration videoConfig = new VideoConfiguration();
        videoConfig.setVideoSize(cfg.getVideoWidth(), cfg.getVideoHeight());
        if (cfg.getVideoEncodingBitRate() != -1)
            videoConfig.setVideoEncodingBitRate(cfg.getVideoEncodingBitRate());
        videoConfig.enableHWEncoder(false);
        videoConfig.enableHWDecoder(false);
        // A zero cfg dimension is replaced by the computed outSize in that dimension.
        videoConfig.setVideoSize(cfg.getVideoWidth() == 0 ? outSize.width : cfg.getVideoWidth(),
                cfg.getVideoHeight() == 0 ? outSize.height : cfg.getVideoHeight());
        editor.save(dest, videoConfig, null, new EnhanceVideoEditor.SaveListener() {
            private final int timeout = 8000;//如果合成时间超过此事间,则取消
            private long lastProgressTime = 0;
            private int lastProgress = 0;

            @Override
            public void onSaveStart(com.rd.xpk.editor.EnhanceVideoEditor saveEditor) {
                // The watchdog state is reset when the save starts, so the stall timer begins
                // then.
                lastProgress = 0;
                lastProgressTime = System.currentTimeMillis();
                listener.onCompressStart();
            }

            @Override
            public void onSaving(com.rd.xpk.editor.EnhanceVideoEditor saveEditor, int progress, int max) {
                // The stall check runs only when a progress callback arrives. For example, if
                // progress stays at 40 and a callback comes more than 8000 ms after it last rose,
                // the save is cancelled and that progress is not forwarded. Every later stalled
                // callback calls cancelSave again.
                if (progress == lastProgress && System.currentTimeMillis() - lastProgressTime > timeout) {//超时
                    editor.cancelSave();//关闭之,,
                } else {
                    // Only a rise in progress resets the timer; equal or lower values keep the old
                    // timestamp.
                    if (progress > lastProgress) {
                        lastProgress = progress;
                        lastProgressTime = System.currentTimeMillis();
                    }
                    listener.onProgress(progress, max);
                }
            }

            @Override
            public void onSavePost(com.rd.xpk.editor.EnhanceVideoEditor saveEditor, int result) {
                // The captured editor is released, and webpEditor is set to null whichever editor
                // it holds by then.
                if (null != editor) {
                    editor.release();
                }
                webpEditor = null;
                // Unlike compressVideo, every negative result, -8 included, reaches
                // onCompressError after dest is removed with FileUtils.deleteAll.
                if (result >= 0) {
                    listener.onCompressComplete(dest);
                } else {
                    FileUtils.deleteAll(dest);
                    if (result != -8) {
                        if (result == -264 && cfg.isEnableHWEncoder()) {
                            listener.onCompressError(result);
                        } else {
                            listener.onCompressError(result);
                        }
                    } else
                        listener.onCompressError(result);

                }
            }

        }, aspectRatio);
    }

    /**
     * Opens audioPath as audio and saves only its audio to outputPath, with no video configuration
     * and the audio configuration from config when one is given. Media that does not open as an
     * AudioObject ends the job without onCompressStart.
     */
    public static void getBackgroundMusicWithVideo(Context context, String audioPath, float videoStartTime,
                                                   float videoDuration, String outputPath, VideoConfig config, final CompressVideoListener listener) {

        compressEditor = new EnhanceVideoEditor(context);
        M media = EnhanceVideoEditor.createMediaObject(context, audioPath, true);
        if (media instanceof AudioObject) {
            final AudioObject audioObject = (AudioObject) media;
            compressEditor.addDataSource(audioObject);
            int duration_s2ms = MiscUtils.s2ms(videoDuration);

            // The range is applied only for a non-negative start, a positive duration, and a
            // converted duration no longer than the track; otherwise the whole track is saved. The
            // end is clamped to the track. For example, start 10000, duration 30000 and an
            // intrinsic 35000 give a range of 10000 to 35000.
            if (videoStartTime >= 0 && videoDuration > 0 && duration_s2ms <= audioObject.getIntrinsicDuration()) {
                int videoStartTime_s2ms = MiscUtils.s2ms(videoStartTime);
                audioObject.setTimeRange(videoStartTime_s2ms, Math.min(
                        videoStartTime_s2ms + duration_s2ms, audioObject.getIntrinsicDuration()));
            }

            AudioConfiguration audioConfiguration = null;
            if (config != null) {
                audioConfiguration = config.getAudioConfiguration();
            }

            compressEditor.save(outputPath, null, audioConfiguration, false, new EnhanceVideoEditor.SaveListener() {
                @Override
                public void onSaveStart(com.rd.xpk.editor.EnhanceVideoEditor editor) {
                    listener.onCompressStart();
                }

                @Override
                public void onSaving(com.rd.xpk.editor.EnhanceVideoEditor editor, int progress, int max) {
                    listener.onProgress(progress, max);
                }

                @Override
                public void onSavePost(com.rd.xpk.editor.EnhanceVideoEditor editor, int result) {
                    // Releasing and clearing the shared field before the callbacks lets a new job
                    // started from them keep its editor.
                    if (null != compressEditor) {
                        compressEditor.release();
                        compressEditor = null;
                    }
                    // As in compressVideo, the output file is deleted on failure and -8 produces
                    // no callback.
                    if (result >= 0) {
                        listener.onCompressComplete(outputPath);
                    } else {
                        new File(outputPath).delete();
                        if (result != -8) {
                            listener.onCompressError(result);
                        }
                    }

                }
            });
        } else {
            // Media that does not open as an AudioObject releases the editor and is reported as
            // OPEN_VIDEO_FAILED.
            compressEditor.release();
            compressEditor = null;
            listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
        }
    }


    /**
     * 获取水印资源
     *
     * @param context   上下文
     * @param assetName 资源名
     * @return 水印资源路径, 失败时返回 null
     */
    public static String getWatermarkPath(Context context, String assetName) {
        // The asset is copied to PathUtils.getPath("", assetName) when no copy exists or when the
        // copy's length differs from the asset's, so a 2048-byte copy of a 4096-byte asset is
        // rewritten. The path is returned only if the file exists afterwards, and an IOException
        // yields null.
        Resources resources = context.getResources();
        final String file = PathUtils.getPath("", assetName);
        try {
            File copy = new File(file);
            if (copy.exists()) {
                if (CoreUtils.getAssetResourceLen(resources.getAssets(), assetName)
                        != copy.length()) {
                    CoreUtils.assetRes2File(resources.getAssets(),
                            assetName, copy.getAbsolutePath());
                }
            } else {
                CoreUtils.assetRes2File(resources.getAssets(),
                        assetName, copy.getAbsolutePath());
            }
            return copy.exists() ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 视频压缩状态接口
     */
    public interface CompressVideoListener {
        /**
         * Reported by compressVideo, compressVideoWebp and getBackgroundMusicWithVideo when the
         * source cannot be opened; it arrives without a preceding onCompressStart.
         */
        int OPEN_VIDEO_FAILED = -1;

        /**
         * 压缩开始
         */
        void onCompressStart();


        /**
         * 压缩进度
         *
         * @param progress 进度
         * @param max      最大
         */
        void onProgress(int progress, int max);

        /**
         * 压缩完毕
         *
         * @param outFile 输出处
         */
        void onCompressComplete(String outFile);

        /**
         * 压缩错误
         *
         * @param errorCode 错误码
         */
        void onCompressError(int errorCode);
    }
}
