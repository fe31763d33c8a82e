package com.rd.xpk.editor.modal;

/**
 * A particle effect of the timeline, which the engine looks up by id while it renders.
 */
public class ParticleEffect extends M {
}
