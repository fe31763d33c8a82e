/*
 * Lets a medium finish its data once the output width and height are known, with the editor passed
 * along.
 */
package com.rd.xpk.editor.modal;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * A medium that completes its data once the output size is known.
 */
public interface OutputRectAware {
    void applyOutputRectangle(int width, int height, EnhanceVideoEditor editor);
}
