package com.rd.xpk.editor.modal;

/**
 * A model that shows in the output picture.
 */
public interface ModalOutput extends OutputRectAware, SizedMedia {
}
