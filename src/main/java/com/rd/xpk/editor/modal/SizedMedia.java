/*
 * Reports an aspect ratio for a medium whose picture helps size the output.
 */
package com.rd.xpk.editor.modal;

/**
 * A medium whose picture counts towards the output size.
 */
public interface SizedMedia {
    float getDisAspectRatio(float disAspect);
}
