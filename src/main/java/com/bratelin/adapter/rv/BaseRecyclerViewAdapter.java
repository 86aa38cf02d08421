/*
 * Base for RecyclerView adapters with one row layout. onCreateViewHolder inflates getLayoutId into
 * a new RecyclerViewHolder, and onBindViewHolder passes the item at the position to
 * onBindViewData. setData keeps the given list by reference, with null meaning empty, and redraws
 * every row.
 */
package com.bratelin.adapter.rv;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over one row layout: subclasses give the layout and bind each item to its holder.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;
    private List<T> mData = new ArrayList<T>();

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract void onBindViewData(RecyclerViewHolder holder, T item, int position);

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Binding runs for new and recycled holders alike, so onBindViewData must set every view
        // it changes.
        onBindViewData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
