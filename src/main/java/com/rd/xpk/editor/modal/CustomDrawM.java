/*
 * A picture with no file and no length, only the given size, whose frames the subclass draws onto
 * a Canvas in onDraw.
 */
package com.rd.xpk.editor.modal;

import com.rd.vecore.graphics.Canvas;

/**
 * A picture that the app draws itself, frame by frame, when the engine asks for it.
 */
public abstract class CustomDrawM extends ImageObject {
    public CustomDrawM(int width, int height) {
        super(null, 0, width, height);
    }

    public abstract void onDraw(Canvas canvas, int step);
}
