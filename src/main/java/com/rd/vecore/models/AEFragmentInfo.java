/*
 * Only holds layers by name; each LayerInfo's name is public and fixed at construction.
 */
package com.rd.vecore.models;

/**
 * An animation made in a compositing tool, as layers.
 */
public class AEFragmentInfo {
    /**
     * A layer of the animation, which an image asset may fill.
     */
    public static class LayerInfo {
        public final String name;

        public LayerInfo(String name) {
            this.name = name;
        }
    }
}
