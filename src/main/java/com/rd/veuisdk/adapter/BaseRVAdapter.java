/*
 * Adds only a public lastCheck field to the platform list adapter, for subclasses to read and
 * write.
 */
package com.rd.veuisdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter that remembers the row last checked (-100 for none).
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public int lastCheck = -100;
}
