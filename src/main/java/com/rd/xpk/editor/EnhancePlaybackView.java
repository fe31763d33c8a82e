/*
 * Hosts a GL surface that collects visual and audio sources, builds an EnhanceVideoEditor from
 * them once the surface exists, and forwards playback calls to it. Calls to start, pause or seekTo
 * made before the editor is prepared only record pending state and call prepare; onPrepared
 * replays that state in the order seek, start, pause. The flags surfaceReady, editorStarted,
 * prepared and resetting decide when prepare may build a new editor. Surface creation prepares the
 * editor; surface destruction either releases it or only detaches the display, depending on
 * releasePlaybackOnPause. Playback position reaches the PlaybackListener through a runnable that
 * re-posts itself while playing.
 */
package com.rd.xpk.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomFilter;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.utils.EditorUtils;
import com.rd.xpk.editor.utils.LibraryUtils;
import com.rd.xpk.view.GL2ViewBase;

import java.util.ArrayList;

public class EnhancePlaybackView extends GL2ViewBase implements EditorController {

    /**
     * Codes sent to infoListener: PREPARING comes from prepare with a null editor, and FPS and
     * FIRST_FRAME are translated from renderer codes 1 and 2 in initRenderer.
     */
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;

    public SurfaceRenderer renderer;
    public EnhanceVideoEditor videoEditor;

    public EnhanceVideoEditor.MediaList mediaSources;
    public boolean autoRepeat;
    /**
     * -1 means no seek is waiting; onPrepared replays any value of 0 or more and then sets it back
     * to -1.
     */
    public int pendingSeekPosition = -1;
    public int pendingSeekFlag = 0;
    /**
     * Kept so that surfaceCreated can seek again, with the same flag, when the editor survived a
     * surface loss.
     */
    public int lastSeekFlag;
    /**
     * Set when start is called before the editor is prepared; onPrepared clears it and calls start
     * again.
     */
    public boolean startPending;
    public boolean pendingPause;

    public int m_nVideoWidth, m_nVideoHeight;
    /**
     * Passed unchanged to the editor's prepare; 0 is the default.
     */
    public float fixedAspectRatio = 0;
    public int audioNsLevel;
    /**
     * Default 640; setMaximumWH caps it at the larger side of the screen.
     */
    public int maximumWH = 640;
    public int swDecoderSize = 400 * 1024;
    public boolean useAudioManagerConfig;
    public boolean calcSquare = true;
    public int previewFrameRate = 0;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; prepare does nothing while it is
     * false.
     */
    public boolean surfaceReady;
    public boolean prepared;
    /**
     * True from prepare until onPrepared or release, so a second prepare call in that window does
     * nothing.
     */
    public boolean editorStarted;
    public boolean resetting;

    public EnhanceVideoEditor.InfoListener infoListener;
    /**
     * Integer division gives 16 ms between position reports.
     */
    public int progressDelayTime = 1000 / 60;
    public PlaybackListener m_listener;
    /**
     * True: surface destruction releases the editor and clears pending state. False: the editor is
     * paused and only loses its display, so playback can resume on the next surface.
     */
    public boolean releasePlaybackOnPause = true;
    public boolean requestAudioFocus;
    /**
     * Set by editor errors and by an empty source list. While set, onCompletion skips the final
     * position report. Cleared by releaseEditor.
     */
    public boolean m_bGotError;
    public AudioManager audioManager;
    public ArrayList<AudioObject> audioSources;
    public Context ctx;
    /**
     * Counts the previews prepared in this process; the engine tells them apart by it.
     */
    private static int playbackId;

    /**
     * Equals the number of editors built by prepare in this process so far.
     */
    public static int getPlaybackId() {
        return playbackId;
    }

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        // The listeners are built once here and attached to each new editor in prepare, so they
        // stay valid across re-prepares.
        preparedListener = new EnhanceVideoEditor.PreparedListener() {
            @Override
            public void onPrepared(EnhanceVideoEditor player) {
                EnhancePlaybackView.this.onPrepared(player);
            }
        };
        videoSizeListener = new EnhanceVideoEditor.VideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(EnhanceVideoEditor player, int width, int height) {
                m_nVideoWidth = width;
                m_nVideoHeight = height;
                if (renderer != null) {
                    // The ratio is width over height, e.g. 1280x720 gives about 1.78.
                    renderer.setAspectRatio((float) m_nVideoWidth / m_nVideoHeight);
                }
            }
        };
        completionListener = new EnhanceVideoEditor.CompletionListener() {
            @Override
            public void onCompletion(EnhanceVideoEditor player) {
                EnhancePlaybackView.this.onCompletion(player);
            }
        };
        errorListener = new EnhanceVideoEditor.ErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor player, int what, int extra) {
                // An error ends the started state and stops position updates; the listener's
                // answer is returned to the editor, or false when no listener is set.
                editorStarted = false;
                m_bGotError = true;
                removeCallbacks(progressRunnable);
                return m_listener != null ? m_listener.onPlayerError(EnhancePlaybackView.this, what, extra) : false;
            }
        };
        //get progress
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onGetCurrentPosition(EnhancePlaybackView.this, getCurrentPosition());
                    // The runnable posts itself again only while playing, so updates stop on their
                    // own after pause or completion. With no listener it stops after the first
                    // run.
                    if (isPlaying()) {
                        postDelayed(this, progressDelayTime);
                    }
                }
            }
        };

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // A transient loss only pauses. A permanent loss pauses and also gives up focus.
                // Regaining focus calls start.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (isPlaying()) {
                        pause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    start();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (isPlaying()) {
                        pause();
                    }
                    abandonFocus();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (isPlaying()) {
                        pause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_NONE) {
                    if (isPlaying()) {
                        pause();
                    }
                }
            }
        };
        audioSources = new ArrayList<>();
        // From Marshmallow on, the service is looked up by class; earlier releases use the string
        // service name.
        if (EditorUtils.hasMarshmallow())
            audioManager = context.getSystemService(AudioManager.class);
        else
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public Runnable progressRunnable;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;
    public EnhanceVideoEditor.ErrorListener errorListener;
    public EnhanceVideoEditor.CompletionListener completionListener;
    public EnhanceVideoEditor.VideoSizeChangedListener videoSizeListener;
    public EnhanceVideoEditor.PreparedListener preparedListener;

    /**
     * Order matters: stop halts the editor, reset empties the source lists, and the renderer is
     * freed. release(true) then also nulls the progress runnable and both listeners, so the view
     * needs new listeners before it reports again.
     */
    public void cleanUp() {
        stop();
        reset();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        release(true);
    }

    private void release(boolean cleanUp) {
        // Passing true also clears any pending start, pause or seek.
        releaseEditor(cleanUp, true);
    }

    /**
     * Applies a source change to the prepared editor, pausing playback around the update.
     */
    private boolean updateSources(VisualM removeSrc, VisualM newOldSrc, VisualM trans, boolean useTrans, boolean notificationSave) {
        if (!prepared || videoEditor == null) return false;
        M updateSrc = null;
        // A source with no parent group is added to the list with its transition. A transition
        // that belongs to a group is dropped; otherwise its sort weight is reset.
        boolean ungrouped = newOldSrc == null;
        if (newOldSrc != null) {
            if (newOldSrc.getParentGroup() == null) ungrouped = true;
            if (ungrouped) {
                if (trans != null) {
                    if (trans.getParentGroup() != null) trans = null;
                    else trans.resetSortWeight();
                }
                mediaSources.add(newOldSrc, trans, useTrans);
                if (removeSrc == null)
                    removeSrc = (VisualM) mediaSources.getById(newOldSrc.getId());
            }
        }
        // When ungrouped is false, newOldSrc is non-null, so getId is only reached on a non-null
        // source. updateSrc becomes the entry the editor replaces or removes.
        if (ungrouped || (removeSrc != null && newOldSrc.getId() != removeSrc.getId())) {
            updateSrc = removeSrc;
        }
        // Playback is paused during the update and restarted in finally, so it resumes even if
        // updateDataSource throws.
        boolean isPlay = videoEditor.isPlaying();
        try {
            if (isPlay) videoEditor.pause();
            return videoEditor.updateDataSource(updateSrc, newOldSrc, trans
                    , useTrans, notificationSave);
        } finally {
            if (updateSrc != null) {
                // The replaced entry leaves the list only when its id differs from the new
                // source's id.
                if (newOldSrc != null && updateSrc.getId() != newOldSrc.getId()) {
                    mediaSources.remove(updateSrc);
                }
            }
            if (isPlay) videoEditor.start();
        }
    }

    /**
     * Adds an audio source.
     *
     * @param reset true: remove the existing audio sources first
     */
    @Override
    public synchronized boolean addAudioSource(AudioObject audio, boolean reset) {
        if (reset) {
            if (mediaSources != null) {
                // Audio entries are collected first so the list is not changed while it is being
                // iterated.
                ArrayList<M> audios = new ArrayList<>();
                for (M ms : mediaSources) {
                    if (ms instanceof AudioObject) audios.add(ms);
                }

                for (M ms : audios) {
                    mediaSources.remove(ms);
                }
            }
            audioSources.clear();
        }
        // audioSources is kept even without an editor, so the next prepare adds these audio tracks
        // too. With no editor the call returns false.
        if (audio != null) audioSources.add(audio);
        return videoEditor != null ? videoEditor.addAudioSource(audio, reset) : false;
    }

    @Override
    public synchronized boolean addDataSource(M src) {
        // Sources can only be added before preparation; afterwards addOrUpdateSource must be used.
        // The list is created lazily because reset sets it to null.
        if (prepared || src == null) return false;
        if (mediaSources == null) {
            mediaSources = new EnhanceVideoEditor.MediaList();
        }
        return mediaSources.add(src);
    }

    public boolean addOrUpdateSource(VisualM removeSrc, boolean notificationSave) {
        // No transition is passed, and the transition-use flag is false.
        return addOrUpdateSource(removeSrc, null, false, notificationSave);
    }

    public boolean removePreparedSource(VisualM removeSrc, boolean notificationSave) {
        // With no new source, ungrouped is true, so removeSrc is handed to the editor as the
        // entry to drop.
        return updateSources(removeSrc, null, null, false, notificationSave);
    }

    /**
     * Adds or updates a source while the playback is prepared.
     */
    public boolean addOrUpdateSource(VisualM removeSrc, VisualM newOldSrc, boolean preFirstSwap,
                                     boolean notificationSave) {
        // The first argument becomes the new source and the second becomes its transition. The
        // entry to replace is then found by id inside updateSources.
        return updateSources(null, removeSrc, newOldSrc, preFirstSwap, notificationSave);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    /**
     * PLAY.
     */
    private void startPlayer(boolean keepRenderView) {
        try {
            // When nothing is prepared yet, start is recorded and prepare is called; onPrepared
            // later calls start again. Any exception is printed and swallowed.
            if (this.prepared && videoEditor != null) {
                if (!keepRenderView) {
                    gainAudioFocus();
                    this.setKeepScreenOn(true);
                    removeCallbacks(progressRunnable);
                    postDelayed(progressRunnable, progressDelayTime);
                    // Hardware volume keys control the music stream while playing; onCompletion
                    // and stop restore the default.
                    setVolumeStream(AudioManager.STREAM_MUSIC);
                }
                if (!isPlaying()) videoEditor.start();
            } else {
                startPending = true;
                prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        startPlayer(false);
    }

    private void abandonFocus() {
        // Focus is only given up when it was requested, per requestAudioFocus.
        if (requestAudioFocus)
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    private boolean gainAudioFocus() {
        if (requestAudioFocus) {
            final int request = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // Returns false when focus requests are disabled or the request is refused.
            return request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return false;
    }

    public void seekTo(int msec, int seekFlag) {
        // Before preparation the seek is only stored, even if prepare could not run yet; it is
        // replayed after a later prepare completes.
        if (!prepared) {
            prepare();
            pendingSeekPosition = msec;
            pendingSeekFlag = seekFlag;
        } else if (videoEditor != null) {
            videoEditor.seekTo(msec, seekFlag);
            lastSeekFlag = seekFlag;
        }
    }

    /**
     * prepare.
     */
    synchronized private boolean prepare() {
        // Preparation needs a ready surface, no editor already being prepared, no release in
        // progress, and a source list that has been created.
        if (surfaceReady && !editorStarted && !resetting && mediaSources != null) {
            if (mediaSources.size() <= 0) {
                editorStarted = false;
                m_bGotError = true;
                removeCallbacks(progressRunnable);
                // An empty source list is reported to the listener as error -275 instead of
                // preparing.
                return m_listener != null ? m_listener.onPlayerError(EnhancePlaybackView.this,
                        -275, 0) : false;
            }

            if (infoListener != null) infoListener.onInfo(null, INFO_WHAT_PLAYBACK_PREPARING, 0, null);

            // Drops any previous editor but keeps pending start, pause and seek, and keeps the
            // listeners.
            releaseEditor(false, false);

            videoEditor = new EnhanceVideoEditor(getContext());
            playbackId++;
            videoEditor.setOnPreparedListener(preparedListener);
            videoEditor.setOnVideoSizeChangedListener(videoSizeListener);
            videoEditor.setOnCompletionListener(completionListener);
            videoEditor.setOnErrorListener(errorListener);
            videoEditor.setOnInfoListener(infoListener);

            // Sources are sorted before being handed over. Separately held audio tracks are added
            // after the list.
            EnhanceVideoEditor.sortDataSources(mediaSources);
            for (int i = 0; i < mediaSources.size(); i++) {
                videoEditor.addDataSource(mediaSources.get(i));
            }
            for (AudioObject audioOb : audioSources) {
                videoEditor.addDataSource(audioOb);
            }
            videoEditor.setDisplay(renderer);
            videoEditor.setMaximumWH(maximumWH);
            videoEditor.setAudioNsLevel(audioNsLevel);
            // A rate of 0 or less falls back to defaultPreviewRate, which is 30 on KitKat and
            // later, otherwise 20.
            int frameRate = previewFrameRate <= 0 ? defaultPreviewRate() : previewFrameRate;
            videoEditor.prepare(autoRepeat,
                    fixedAspectRatio, frameRate, swDecoderSize,
                    useAudioManagerConfig, isCalcSquare());

            editorStarted = true;
            // prepared stays false until the editor calls onPrepared.
            prepared = false;
            return true;
        }
        return false;
    }

    public synchronized void onPrepared(EnhanceVideoEditor player) {
        prepared = true;
        editorStarted = false;
        // A pending seek takes priority and cancels any pending pause. With nothing pending the
        // position is rewound to 0. Example: seekTo(5000, f) and then pause() before preparation
        // gives a seek to 5000 and no pause.
        if (pendingSeekPosition >= 0) {
            seekTo(pendingSeekPosition, pendingSeekFlag);
            pendingSeekPosition = -1;
            pendingSeekFlag = 0;
            pendingPause = false;
        } else if (!pendingPause && !startPending) {
            seekTo(0, 0);
        }

        if (startPending) {
            startPending = false;
            start();
        }

        // A pending pause without a pending seek rewinds to 0 and pauses, so the first frame is
        // shown.
        if (pendingPause) {
            seekTo(0, 0);
            pause();
        }

        if (m_listener != null) m_listener.onPlayerPrepared(this);
    }

    public void onCompletion(EnhanceVideoEditor player) {
        if (m_listener != null) {
            // After an error the duration is not reported as the final position.
            if (!m_bGotError)
                m_listener.onGetCurrentPosition(this, getDuration());
            m_listener.onPlayerCompletion(this);
        }
        removeCallbacks(progressRunnable);
        // Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, which returns the volume keys
        // to the system default.
        setVolumeStream(Integer.MIN_VALUE);
    }

    @Override
    public void pause() {
        if (!prepared) {
            // Before preparation the pause is only recorded for onPrepared.
            prepare();
            pendingPause = true;
        } else if (videoEditor != null) {
            videoEditor.pause();

            removeCallbacks(progressRunnable);
            setKeepScreenOn(false);
            pendingPause = false;
        }
    }

    public void stop() {
        // The editor is stopped only when prepared, but position updates, keep-screen-on and the
        // volume stream are always reset.
        if (prepared && videoEditor != null) {
            videoEditor.stop();
        }
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        setVolumeStream(Integer.MIN_VALUE);
    }

    public int getCurrentPosition() {
        // Reports 0 until the editor is prepared. getDuration, unlike this, only needs an editor
        // to exist.
        if (prepared && videoEditor != null)
            return videoEditor.getCurrentPostion();
        return 0;
    }

    public int getDuration() {
        return videoEditor != null ? videoEditor.getDuration() : 0;
    }

    public int getVideoHeight() {
        return m_nVideoHeight;
    }

    public int getVideoWidth() {
        return m_nVideoWidth;
    }

    public boolean isPlaying() {
        return videoEditor != null ? videoEditor.isPlaying() : false;
    }

    /**
     * cleanNullObject also drops the listeners and the progress runnable. removeSrc clears pending
     * start, pause and seek position, but not pendingSeekFlag.
     */
    private void releaseEditor(boolean cleanNullObject, boolean removeSrc) {
        synchronized (this) {
            resetting = true;
            m_bGotError = false;
            if (removeSrc) {
                pendingPause = false;
                startPending = false;
                pendingSeekPosition = -1;
            }
            if (videoEditor != null) {
                // The editor is stopped only if it is playing, then reset and released. prepared
                // and editorStarted are cleared so a later prepare can build a new editor.
                if (videoEditor.isPlaying())
                    videoEditor.stop();
                videoEditor.reset();
                videoEditor.release();

                videoEditor = null;
                removeCallbacks(progressRunnable);
                prepared = false;
                editorStarted = false;
            }
            if (cleanNullObject) {
                progressRunnable = null;
                m_listener = null;
                infoListener = null;
            }
            audioNsLevel = 0;

            setKeepScreenOn(false);
            resetting = false;
            abandonFocus();
        }
        System.gc();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Deprecated
    public void setClearFirst(boolean clearFirst) {

    }

    @Deprecated
    public boolean isClearFirst() {
        return false;
    }

    @Override
    public void initRenderer(boolean useGLES3, int eglBits, int depthBits) {
        // Throws unless the native library is loaded. The EGL version and config are set before
        // setRenderer.
        if (!LibraryUtils.isLibraryLoaded())
            throw new IllegalStateException("RdVECore not initialized!");
        setEGLContextClientVersion(useGLES3 ? 3 : 2);
        setEGLConfigChooser(useGLES3, eglBits, depthBits);
        renderer = new SurfaceRenderer(this);
        renderer.setOnInfoListener(new SurfaceRenderer.OnInfoListener() {
            @Override
            public void onInfo(SurfaceRenderer sRenderer, int what, int extra, Object extra2) {
                if (infoListener != null) {
                    switch (what) {
                        // Renderer code 1 is forwarded as INFO_WHAT_PLAYBACK_FPS and code 2 as
                        // INFO_WHAT_PLAYBACK_FIRST_FRAME; other codes are dropped.
                        case 1:
                            infoListener.onInfo(videoEditor, INFO_WHAT_PLAYBACK_FPS, extra, extra2);
                            break;
                        case 2:
                            infoListener.onInfo(videoEditor, INFO_WHAT_PLAYBACK_FIRST_FRAME, extra, extra2);
                            break;
                    }
                }
            }
        });
        setRenderer(renderer);
    }

    /**
     * Background drawables are ignored; only a color can be set, and it goes to the renderer.
     */
    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundColor(int color) {
        // The view itself stays transparent and the renderer paints the requested color.
        super.setBackgroundColor(Color.TRANSPARENT);
        if (renderer != null)
            renderer.setBackgrondColor(color);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        surfaceReady = true;
        // With release-on-pause the editor was freed on surface loss, so it is prepared again.
        // Otherwise it is rebuilt only if something is pending; a kept editor is reattached and
        // seeks to its current position to redraw.
        if (releasePlaybackOnPause) {
            prepare();
        } else {
            if (startPending || pendingSeekPosition != -1 || pendingPause) {
                prepare();
            } else if (videoEditor != null) {
                videoEditor.setDisplay(renderer);
                seekTo(getCurrentPosition(), lastSeekFlag);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // With release-on-pause this also clears pending start, pause and seek. Otherwise the
        // editor is paused and detached and keeps its state.
        if (releasePlaybackOnPause)
            release(false);
        else if (videoEditor != null) {
            if (videoEditor.isPlaying()) videoEditor.pause();
            videoEditor.setDisplay(null);
        }
        if (renderer != null)
            renderer.resetSize();
        super.surfaceDestroyed(holder);
    }

    public void setLayoutMode(int layoutMode) {
        if (renderer != null) {
            renderer.setLayoutMode(layoutMode);
        }
    }

    public boolean refresh() {
        // Returns false unless an editor exists and is prepared.
        return prepared
                && videoEditor != null ? videoEditor.refresh() : false;
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    public boolean isCalcSquare() {
        return calcSquare;
    }

    public void setFixedAspectRatio(float fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    @Override
    public int registerCustomFilter(CustomFilter customFilter) {
        // Returns -4 when no editor is prepared.
        return prepared && videoEditor != null ? videoEditor.registerCustomFilter(customFilter) : -4;
    }

    @Deprecated
    public boolean setFilterType(int filterType) {
        return videoEditor != null ? videoEditor.setFilterType(filterType) : false;
    }

    public void setOnInfoListener(EnhanceVideoEditor.InfoListener listener) {
        infoListener = listener;
    }

    /**
     * get snapshot
     */
    public boolean getSnapshot(int ptsMs, Bitmap outBitamp) {
        return videoEditor != null ? videoEditor.getSnapshot(ptsMs, outBitamp) : false;
    }

    @Override
    public boolean setAudioNsLevel(int level) {
        // A prepared editor gets the level directly with no range check here. Before that, only 0
        // to 3 is accepted and stored for the next prepare.
        if (prepared && videoEditor != null) {
            return videoEditor.setAudioNsLevel(level);
        }
        if (level < 0 || level > 3) return false;
        audioNsLevel = level;
        return true;
    }

    @Override
    public int getAudioNsLevel() {
        if (prepared && videoEditor != null) {
            return videoEditor.getAudioNsLevel();
        }
        return audioNsLevel;
    }

    public void setAutoRepeat(boolean repeat) {
        // Stored for the next prepare, and applied right away only when an editor is prepared.
        autoRepeat = repeat;
        if (!prepared || videoEditor == null) return;
        videoEditor.setAutoRepeat(repeat);
    }

    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    /**
     * Capped at the larger of the screen's width and height.
     */
    public void setMaximumWH(int maximumWH) {
        // Example: on a 1080x2340 screen, a request of 4000 becomes 2340 and a request of 640
        // stays 640.
        maximumWH = Math.min(maximumWH,
                Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                        Resources.getSystem().getDisplayMetrics().heightPixels));
        this.maximumWH = maximumWH;
        if (renderer != null)
            renderer.setMaxWH(maximumWH);
    }

    public int getMaximumＷＨ() {
        return maximumWH;
    }

    /**
     * get progress invoke time.
     */
    public int getGetProgressDelayTime() {
        return progressDelayTime;
    }

    /**
     * set progress invoke time.
     */
    public EnhancePlaybackView setGetProgressDelayTime(int progressDelayTime) {
        this.progressDelayTime = progressDelayTime;
        return this;
    }

    public void setOnPlaybackListener(PlaybackListener l) {
        m_listener = l;
    }

    public EnhancePlaybackView setPreviewFrameRate(int frameRate) {
        this.previewFrameRate = frameRate;
        return this;
    }

    public static int defaultPreviewRate() {
        // 30 fps on KitKat and later, otherwise 20.
        return EditorUtils.hasKITKAT() ? 30 : 20;
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public EnhanceVideoEditor getVideoEditor() {
        return videoEditor;
    }

    public void setSWDecoderSize(int size) {
        this.swDecoderSize = size;
    }

    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    public EnhancePlaybackView setUseAudioManagerConfig(boolean useAudioManagerConfig) {
        this.useAudioManagerConfig = useAudioManagerConfig;
        return this;
    }

    @Override
    public void reset() {
        // Sort weights are reset before the list is emptied, then the list is dropped, so
        // addDataSource starts a fresh one. The editor is released, but listeners survive.
        if (mediaSources != null) {
            mediaSources.resetSortWeight();
            mediaSources.clear();
            mediaSources = null;
        }
        audioSources.clear();
        removeCallbacks(progressRunnable);
        release(false);
    }

    public boolean isReleasePlaybackOnPause() {
        return releasePlaybackOnPause;
    }

    public EnhancePlaybackView setReleasePlaybackOnPause(boolean isReleasePlaybackOnPause) {
        this.releasePlaybackOnPause = isReleasePlaybackOnPause;
        return this;
    }

    public void setRequestAudioFocus(boolean requestAudioFocus) {
        this.requestAudioFocus = requestAudioFocus;
    }

    public boolean isRequestAudioFocus() {
        return requestAudioFocus;
    }

    private void setVolumeStream(int streamType) {
        // Only an Activity context can change the volume key stream; other contexts are ignored.
        if (getContext() instanceof Activity)
            ((Activity) getContext()).setVolumeControlStream(streamType);
    }

    /**
     * The boolean from onPlayerError is returned as the editor's error result, and prepare also
     * returns it when it finds no sources.
     */
    public interface PlaybackListener {

        public boolean onPlayerError(EnhancePlaybackView mp, int what, int extra);

        public void onPlayerPrepared(EnhancePlaybackView mp);

        public void onPlayerCompletion(EnhancePlaybackView mp);

        public void onGetCurrentPosition(EnhancePlaybackView mp, int positionMs);

    }
}
