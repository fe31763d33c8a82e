/*
 * Tracks at most one open canvas: start always makes a new one and replaces any open one, end
 * clears it only when given that same canvas, and destroy always clears it.
 */
package com.rd.vecore.graphics;

/**
 * The node that custom drawing goes through: each start gives a canvas on the engine's render
 * target, which end closes.
 */
public class RenderNode {
    public final String name;
    public final boolean root;
    private Canvas current;

    private RenderNode(String name, boolean root) {
        this.name = name;
        this.root = root;
    }

    public static RenderNode create(String name, boolean root) {
        return new RenderNode(name, root);
    }

    public Canvas start(int renderTarget, int flag) {
        return current = new Canvas(renderTarget);
    }

    public void end(Canvas canvas) {
        // An older canvas from an earlier start leaves the current one open.
        if (current == canvas) current = null;
    }

    public void destroy() {
        current = null;
    }
}
