/*
 * Holds one icon path, fixed at construction.
 */
package com.rd.vecore.models.theme;

/**
 * The icon file of a theme.
 */
public class IconAsset {
    private final String icon;

    public IconAsset(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
