package com.bratelin.adapter.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout: subclasses give the layout and bind each item to its row's ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mData = new ArrayList<T>();

    public CommonAdapter(Context context) {
        mContext = context;
    }

    public abstract int getItemLayoutId();

    public abstract void convertView(ViewHolder helper, T item, int position);

    /**
     * The adapter keeps the given list itself (null means empty) and redraws.
     */
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void clearData() {
        setData(null);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, getItemLayoutId());
        convertView(holder, getItem(position), position);
        return holder.getConvertView();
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
}
