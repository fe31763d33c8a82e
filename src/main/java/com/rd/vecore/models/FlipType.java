/*
 * Three flip states; MediaObject always reports FLIP_TYPE_NONE.
 */
package com.rd.vecore.models;

public enum FlipType {
    FLIP_TYPE_NONE,
    FLIP_TYPE_HORIZONTAL,
    FLIP_TYPE_VERTICAL
}
