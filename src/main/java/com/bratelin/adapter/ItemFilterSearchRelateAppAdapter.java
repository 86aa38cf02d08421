/*
 * Draws one flat list holding two headed sections: position 0 heads the related values, the next
 * block lists them, position relatedSize + 1 heads the recommended values, and the search values
 * follow. getItem and getView share that index arithmetic, so any change to the layout order must
 * be made in both. Positions the MoreBaseAdapter base class reports as more positions are drawn by
 * its getMoreView.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选选择关联应用Adapter
 */
public class ItemFilterSearchRelateAppAdapter extends MoreBaseAdapter {

    /**
     * Values listed under the second header; getItem and getView index them after both headers and
     * all related values.
     */
    private final List<RelationshipValue> mSearchValues = new ArrayList<RelationshipValue>();

    /**
     * Values listed under the first header, whose count appears in that header's title.
     */
    private final List<RelationshipValue> mRelateList = new ArrayList<RelationshipValue>();

    private Context mContext;

    public ItemFilterSearchRelateAppAdapter(Context context) {
        mContext = context;
    }


    /**
     * Null or empty input returns early and keeps the current values; otherwise the list is
     * replaced. setSearchValues follows the same rule.
     */
    public void setRelateValues(List<RelationshipValue> values) {
        if (null == values || values.size() == 0)
            return;
        clearRelateValues();
        addRelateValues(values);
    }

    public void setSearchValues(List<RelationshipValue> values) {
        if (null == values || values.size() == 0)
            return;
        clearSearchValues();
        addSearchValues(values);
    }

    /**
     * Returns the live list, so changes made through it change what the adapter shows.
     */
    public List<RelationshipValue> getmRelateList() {
        return mRelateList;
    }

    public List<RelationshipValue> getmSearchValues() {
        return mSearchValues;
    }

    public void addSearchValues(List<RelationshipValue> values) {
        mSearchValues.addAll(values);
    }

    public RelationshipValue removeSearchValue(int position) {
        return mSearchValues.remove(position);
    }

    public void addRelateValues(List<RelationshipValue> values) {
        mRelateList.addAll(values);
    }

    /**
     * Inserts at the front, so the new value appears at position 1, just below the first header.
     */
    public void addRelateValue(RelationshipValue value) {
        mRelateList.add(0, value);
    }

    public void addSearchValue(RelationshipValue value) {
        mSearchValues.add(value);
    }

    public RelationshipValue removeRelateValue(int position) {
        return mRelateList.remove(position);
    }

    public void clearSearchValues() {
        mSearchValues.clear();
    }

    private void clearRelateValues() {
        mRelateList.clear();
    }

    @Override
    public int getListCount() {
        // Adds the two header rows. Example: 2 related and 3 search values give 7, with headers at
        // 0 and 3, related at 1–2 and search at 4–6.
        return mSearchValues.size() + mRelateList.size() + 2;
    }

    @Override
    public RelationshipValue getItem(int position) {
        // Header positions return null.
        RelationshipValue value = null;
        // positions 0 and mRelateList.size() + 1 are group headers
        if (position != 0 && position != mRelateList.size() + 1) {
            if (position - 1 < mRelateList.size()) {
                value = mRelateList.get(position - 1);
            } else if (position - 1 - 1 < getListCount()) {
                // Subtracts both headers and the related block. In the 2-and-3 example, position 5
                // gives 5 - 2 - 2 = 1, the second search value.
                value = mSearchValues.get(position - 1 - 1 - mRelateList.size());
            }
        }
        return value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (isMorePosition(position)) {
            view = getMoreView(position, convertView, parent);
        } else {
            // A new holder and view are made on every call; convertView is not reused.
            ViewHolder holder = new ViewHolder();
            if (position == 0 || position == mRelateList.size() + 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_filter_relate_app_group, null);
                holder.titleTextView = (TextView) view.findViewById(R.id.view_filter_relate_app_group_title);
                holder.lineView = view.findViewById(R.id.view_filter_relate_app_group_top_line);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_filter_relate_app_item, null);
                holder.titleTextView = (TextView) view.findViewById(R.id.view_filter_relate_app_title);
                holder.iconTextView = (TextView) view.findViewById(R.id.view_filter_relate_app_selected);
                holder.iconTextView.setTypeface(App.getInstance().getCommnonTypeface());

                holder.lineView = view.findViewById(R.id.view_filter_category_line);
            }

            view.setTag(holder);
            // With at most one related value, the first related row hides its line.
            if (position == 1 && mRelateList.size() <= 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            if (position == 0) {
                Resources res = mContext.getResources();
                // Fills the related_app format string with the related count.
                holder.titleTextView.setText(String.format(res.getString(R.string.relate_app), mRelateList.size()));
            } else if (position == mRelateList.size() + 1) {
                holder.titleTextView.setText(mContext.getString(R.string.recommend_field));
            } else if (position - 1 < mRelateList.size()) {
                RelationshipValue data = mRelateList.get(position - 1);
                holder.titleTextView.setText(data.getTitle());
                holder.iconTextView.setText(Html.fromHtml("&#xe606"));
            } else {
                // The first search row hides its line, just under the second header; this
                // overrides the visibility set above.
                if ((position - 1 - 1 - mRelateList.size()) == 0)
                    holder.lineView.setVisibility(View.GONE);
                else
                    holder.lineView.setVisibility(View.VISIBLE);
                holder.iconTextView.setText(Html.fromHtml("&#xe600"));
                holder.titleTextView.setText(mSearchValues.get(position - 1 - 1 - mRelateList.size()).getTitle());
            }
        }
        return view;
    }

    class ViewHolder {
        public TextView titleTextView;
        public TextView iconTextView;
        public View lineView;
    }
}
