/*
 * Holds one theme entry's key, display name, icon asset and head and last durations, and reports
 * them through the MVInfo getters. Setters and public fields write the same state. The id is taken
 * from the key's hash rather than stored, and the icon is read through the optional icon asset.
 */
package com.rd.vecore.models.theme;

import android.text.TextUtils;

import com.rd.vecore.models.MVInfo;

public class MVInfoImpl implements MVInfo {
    public float headDuration = 0.0F;
    public float lastDuration = 0.0F;
    public String key;
    public String name;
    public IconAsset iconAsset;

    public String getKey() {
        return this.key;
    }

    @Override
    public float getHeadDuration() {
        return this.headDuration;
    }

    @Override
    public String getIcon() {
        // Without an icon asset there is no icon, so null is returned.
        if (this.iconAsset != null) {
            return this.iconAsset.getIcon();
        }
        return null;
    }

    @Override
    public int getId() {
        // A null or empty key gives -1; any other key gives String.hashCode, so equal keys share
        // an id and different keys can collide.
        return TextUtils.isEmpty(this.key) ? -1 : this.key.hashCode();
    }

    @Override
    public float getLastDuration() {
        return this.lastDuration;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setHeadDuration(float headDuration) {
        this.headDuration = headDuration;
    }

    public IconAsset getIconAsset() {
        return this.iconAsset;
    }

    public void setIconAsset(IconAsset iconAsset) {
        this.iconAsset = iconAsset;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastDuration(float lastDuration) {
        this.lastDuration = lastDuration;
    }

    public void setName(String name) {
        this.name = name;
    }

}
