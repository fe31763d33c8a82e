package com.rd.xpk.editor.modal;

/**
 * The audio settings of an export.
 */
public class AudioConfiguration extends AudioParams {
}
