/*
 * Adapts a list of items to a RecyclerView: the list's size is the item count, holder creation
 * goes straight to createVHolder, and each bind passes the item at that position to the subclass's
 * onBindVH.
 */
package com.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items; subclasses make the holders and bind one item.
 */
public abstract class BaseAdapterRV<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so the adapter shows no rows until addData fills it.
     */
    protected List<T> mData = new ArrayList<>();

    public abstract RecyclerView.ViewHolder createVHolder(ViewGroup parent, int viewType);

    protected abstract void onBindVH(RecyclerView.ViewHolder holder, int position, T data);

    /**
     * Appends the items; the caller notifies the change.
     */
    public void addData(List<T> data) {
        mData.addAll(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position must lie inside mData, since getItemCount reports exactly its size.
        onBindVH(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A plain holder that a subclass can return from createVHolder when it needs no fields of its
     * own.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
