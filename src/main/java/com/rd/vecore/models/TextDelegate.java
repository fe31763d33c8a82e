package com.rd.vecore.models;

/**
 * Supplies the text an animation's text layers show in place of their own.
 */
public class TextDelegate {
}
