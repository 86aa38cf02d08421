/*
 * Wraps one inflated row and remembers the row's child views by id, so findViewById runs once per
 * found id per row. attach binds a holder to its row and stores the holder as the row's tag. Both
 * get and CommonAdapter rely on that tag to find the holder of a recycled row. The setters return
 * the holder so that calls can be chained.
 */
package com.bratelin.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row of a CommonAdapter: the row's views are looked up once by id and kept.
 */
public class ViewHolder {

    /**
     * Keyed by view id. A lookup that found nothing stores null, so that id is searched again on
     * the next call.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;

    /**
     * Package-private: only get and the adapters in this package create holders.
     */
    ViewHolder() {
    }

    /** Makes convertView this holder's row. */
    void attach(View convertView) {
        mConvertView = convertView;
        // Without this tag, a recycled row could not be matched back to its holder.
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder kept on convertView, or inflates layoutId into a new row.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // instanceof also rejects a row tagged with some other object; such a row is not reused,
        // and a new row is inflated instead.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        ViewHolder holder = new ViewHolder();
        // With attachToRoot false, the row takes the parent's layout params but is not added to
        // the parent; the list adds it itself.
        holder.attach(LayoutInflater.from(context).inflate(layoutId, parent, false));
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // Searches only inside this row, so the same id in different rows gives each row its
            // own view.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // in the caller.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        return setVisible(viewId, visible, false);
    }

    /** A hidden view keeps its space when keepSpace is set (INVISIBLE), else it goes (GONE). */
    public ViewHolder setVisible(int viewId, boolean visible, boolean keepSpace) {
        // visible true always gives VISIBLE, whatever keepSpace says.
        return setVisibility(viewId, visible ? View.VISIBLE : keepSpace ? View.INVISIBLE : View.GONE);
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public ViewHolder setClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
