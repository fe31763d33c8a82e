/*
 * Two modes; MediaObject always reports KEEP_ASPECTRATIO.
 */
package com.rd.vecore.models;

/**
 * How a medium fills an output of another aspect.
 */
public enum AspectRatioFitMode {
    KEEP_ASPECTRATIO,
    IGNORE_ASPECTRATIO
}
