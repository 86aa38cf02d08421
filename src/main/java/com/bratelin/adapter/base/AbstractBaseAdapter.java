/*
 * Base for ListView adapters that keep one holder per row. getView inflates a new row only when
 * the given view is null or has no tag. It then gets a fresh holder from getViewHolder, lets
 * onCreateItemView fill it from the row, and stores the holder as the row's tag. A reused row
 * gives its tag back as the holder. Each call ends in onCreateItemData binding the item at the
 * position. The data list is kept by reference, so the append methods also change the list the
 * caller passed in.
 */
package com.bratelin.adapter.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose subclasses keep their own holder type VH: onCreateItemView fills a new holder from a new
 * row, onCreateItemData binds the item at a position. The adapter keeps the list given to setData.
 */
public abstract class AbstractBaseAdapter<T, VH> extends BaseAdapter {

    protected Context mContext;
    private final LayoutInflater mInflater;
    private List<T> mData = new ArrayList<T>();

    public AbstractBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    protected abstract int getItemLayoutId();

    protected abstract VH getViewHolder();

    protected abstract void onCreateItemView(int position, VH holder, View convertView);

    protected abstract void onCreateItemData(View convertView, VH holder, int position);

    /** Null means empty; the list is redrawn. */
    public void setData(List<T> data) {
        // Not copied; null becomes a new empty list, so getCount and the append methods never meet
        // null.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void appendData(T item) {
        // Adds to the stored list itself, which is the caller's own list when one was passed to
        // setData.
        mData.add(item);
        notifyDataSetChanged();
    }

    public void appendData(List<T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData() {
        setData(null);
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A row without a tag gets a fresh inflate instead of being reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(getItemLayoutId(), parent, false);
            holder = getViewHolder();
            onCreateItemView(position, holder, convertView);
            // Storing the holder as the tag is what lets the else branch find it again for a
            // recycled row.
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        // Binding runs for new and reused rows alike, so onCreateItemData must reset every view it
        // changes.
        onCreateItemData(convertView, holder, position);
        return convertView;
    }
}
