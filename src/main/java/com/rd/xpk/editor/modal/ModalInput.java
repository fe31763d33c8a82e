package com.rd.xpk.editor.modal;

/**
 * A model that reads a media source.
 */
public interface ModalInput {
}
