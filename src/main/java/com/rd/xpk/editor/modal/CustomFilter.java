/*
 * Lets any filter type hand over the id it is known by.
 */
package com.rd.xpk.editor.modal;

/**
 * A filter registered with the engine under an id.
 */
public interface CustomFilter {
    int getId();
}
