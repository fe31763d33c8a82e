/*
 * Carries one effect's data. The five public fields are fixed at construction, while the folder
 * path and the filter id are filled in later: the path by the list adapters and the id by
 * EffectManager.init.
 */
package com.rd.veuisdk.model;

/**
 * An effect of the effect lists: its folder, and the filter the folder names once it is read.
 */
public class EffectFilterInfo {
    public final String name;
    public final String url;
    public final String cover;
    public final int duration;
    public final String category;
    private String localPath;
    /**
     * -1 means no filter has been read yet, or the config could not be parsed.
     */
    private int filterId = -1;

    public EffectFilterInfo(String name, String url, String cover, int duration, String category) {
        this.name = name;
        this.url = url;
        this.cover = cover;
        this.duration = duration;
        this.category = category;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }
}
