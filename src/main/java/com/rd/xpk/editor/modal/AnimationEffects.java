package com.rd.xpk.editor.modal;

/**
 * An animated effect laid over a medium.
 */
public class AnimationEffects extends M {
}
