/*
 * Lists plain strings as selectable rows and marks one position as selected by swapping the
 * visibility of two icon views. setValues feeds the list and setSelected moves the mark, and both
 * trigger a redraw. getView recycles rows through a ViewHolder stored in the row's tag.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.tools.HBDebug;

import java.util.LinkedList;
import java.util.List;

public class SortingAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> mList = new LinkedList<>();
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int mSelected = -1;

    public SortingAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setValues(List<String> values) {
        // Appends to the existing entries instead of replacing them, so a second call with the
        // same three values yields six rows.
        mList.addAll(values);
        notifyDataSetChanged();
    }

    public void setSelected(int mSelected) {
        this.mSelected = mSelected;
        notifyDataSetChanged();
        HBDebug.v("jeff", "SortingSelected:" + mSelected);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads rows straight from mList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_hbview_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.adapter_hbview_item_text);
            holder.selected = (TextView) convertView.findViewById(R.id.adapter_hbview_item_right_icon_selected);
            holder.selecte = (TextView) convertView.findViewById(R.id.adapter_hbview_item_right_icon);
            // Typefaces and icon text are set only once, when the row is inflated; later binds
            // change only the title and the visibilities.
            holder.selecte.setTypeface(App.getInstance().getCommnonTypeface());
            holder.selected.setTypeface(App.getInstance().getCommnonTypeface());
            holder.selected.setText(Html.fromHtml("&#xe619"));
            holder.selecte.setText(Html.fromHtml("&#xe619"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mList.get(position));
        // Exactly one of the two icon views is visible per row: the selected view for the
        // mSelected position and the plain view for every other position.
        if (mSelected == position) {
            holder.selected.setVisibility(View.VISIBLE);
            holder.selecte.setVisibility(View.GONE);
        } else {
            holder.selecte.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView selected;
        TextView selecte;
    }
}
