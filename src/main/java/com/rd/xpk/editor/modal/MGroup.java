package com.rd.xpk.editor.modal;

import java.util.ArrayList;
import java.util.List;

/**
 * Visual models shown together as one item of the timeline.
 */
public class MGroup extends VisualM {
    public final List<VisualM> children = new ArrayList<>();

    public void removeChild(VisualM child) {
        children.remove(child);
    }
}
