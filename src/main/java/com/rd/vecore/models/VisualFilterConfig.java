package com.rd.vecore.models;

/**
 * A filter set on a medium; id 0 is no filter.
 */
public class VisualFilterConfig {
    private final int id;

    public VisualFilterConfig(int id) {
        this.id = id;
    }

    public boolean isValid() {
        return id != 0;
    }
}
