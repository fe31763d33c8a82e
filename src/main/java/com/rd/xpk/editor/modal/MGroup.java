/*
 * Holds child visual models as one item. Adding through a constructor also sets each child's
 * parent group to this group, and clear resets those links to null before emptying the list.
 */
package com.rd.xpk.editor.modal;

import java.util.ArrayList;
import java.util.List;

/**
 * Visual models shown together as one item of the timeline.
 */
public class MGroup extends VisualM {
    public final List<VisualM> children = new ArrayList<>();

    public MGroup(VisualM child) {
        add(child);
    }

    public MGroup(List<? extends VisualM> children) {
        for (VisualM child : children) add(child);
    }

    private void add(VisualM child) {
        children.add(child);
        child.setParentGroup(this);
    }

    public void removeChild(VisualM child) {
        // Only takes the child out of the list; its parent group link is not touched.
        children.remove(child);
    }

    /**
     * Lets go of every child.
     */
    public void clear() {
        for (VisualM child : children) child.setParentGroup(null);
        children.clear();
    }
}
