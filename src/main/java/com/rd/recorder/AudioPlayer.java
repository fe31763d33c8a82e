/*
 * Wraps RdMediaPlayer so that callers get prepared, completion, error and info events typed as
 * AudioPlayer rather than the base player. The constructor registers one forwarding listener per
 * event with the superclass. Each forwarder reads the matching public field only when the event
 * fires. So the setters below just swap a field, and they work whether called before or after
 * playback starts. A null field, or a call to release, silences that event without changing what
 * the superclass has registered.
 */
package com.rd.recorder;

/**
 * 音频播发器的一层封装
 */
public final class AudioPlayer extends RdMediaPlayer {
    public OnCompletionListener mOnCompletionListener;
    public OnErrorListener mOnErrorListener;
    public OnInfoListener mOnInfoListener;
    public OnPreparedListener mOnPreparedListener;

    public AudioPlayer() {
        super();
        // Bridges are installed once here, so every instance forwards events from construction
        // onward.
        initAllListener();
    }

    private void initAllListener() {
        super.setInfoListener(new RdMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(RdMediaPlayer mp, int what, int extra) {
                // The wrapped listener's boolean is passed back to the base player. Without a
                // listener the info event is reported as unhandled (false).
                if (mOnInfoListener != null) {
                    return mOnInfoListener.onInfo(AudioPlayer.this, what, extra);
                }
                return false;
            }
        });
        super.setPreparedListener(new RdMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(RdMediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(AudioPlayer.this);
                }
            }
        });

        super.setCompletionListener(new RdMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(RdMediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(AudioPlayer.this);
                }
            }
        });
        super.setErrorListener(new RdMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(RdMediaPlayer mp, int what, int extra) {
                // This is the same pass-through as for info: the error listener's result goes back
                // to the base player, and false is returned when none is set.
                if (mOnErrorListener != null) {
                    return mOnErrorListener.onError(AudioPlayer.this, what, extra);
                }
                return false;
            }
        });
    }

    @Override
    public final void release() {
        // The base player is released first, then the fields are nulled, so any event forwarded
        // afterwards finds no listener and is dropped.
        super.release();
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnPreparedListener = null;
    }


    /**
     * Replaces the field read by the forwarder. Passing null stops delivery of this event.
     */
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(AudioPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AudioPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AudioPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(AudioPlayer mp);
    }

    public interface onProgressListener extends OnProgressListener {

    }
}
