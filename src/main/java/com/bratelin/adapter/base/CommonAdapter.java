package com.bratelin.adapter.base;

import android.content.Context;
import android.view.View;

/**
 * A list adapter over one row layout: subclasses give the layout and bind each item to its row's ViewHolder.
 */
public abstract class CommonAdapter<T> extends AbstractBaseAdapter<T, ViewHolder> {

    public CommonAdapter(Context context) {
        super(context);
    }

    @Override
    public abstract int getItemLayoutId();

    public abstract void convertView(ViewHolder helper, T item, int position);

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onCreateItemView(int position, ViewHolder holder, View convertView) {
        holder.attach(convertView);
    }

    @Override
    protected void onCreateItemData(View convertView, ViewHolder holder, int position) {
        convertView(holder, getItem(position), position);
    }
}
