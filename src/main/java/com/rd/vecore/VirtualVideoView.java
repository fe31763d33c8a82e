/*
 * Adds nothing but turning on auto repeat in the inflation constructor, so a built video loops
 * unless setAutoRepeat(false) is called later.
 */
package com.rd.vecore;

import android.content.Context;
import android.util.AttributeSet;

import com.rd.xpk.editor.EnhancePlaybackView;

/**
 * The player of a VirtualVideo: the engine's preview view, repeating by default.
 */
public class VirtualVideoView extends EnhancePlaybackView {
    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoRepeat(true);
    }
}
