package com.rd.recorder;

import android.media.MediaPlayer;

/**
 * The recorder's media player: the platform's player, whose events its own listeners hear.
 */
public class RdMediaPlayer extends MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(RdMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(RdMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(RdMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(RdMediaPlayer mp, int what, int extra);
    }

    /**
     * Hears how far playback has come.
     */
    public interface OnProgressListener {
    }

    public void setPreparedListener(final OnPreparedListener listener) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(RdMediaPlayer.this);
            }
        });
    }

    public void setCompletionListener(final OnCompletionListener listener) {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(RdMediaPlayer.this);
            }
        });
    }

    public void setErrorListener(final OnErrorListener listener) {
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(RdMediaPlayer.this, what, extra);
            }
        });
    }

    public void setInfoListener(final OnInfoListener listener) {
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(RdMediaPlayer.this, what, extra);
            }
        });
    }
}
