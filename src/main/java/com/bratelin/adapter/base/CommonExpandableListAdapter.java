/*
 * Base for ExpandableListView adapters whose groups of type G each give their own children through
 * getChildData. Group and child rows are each made or reused through ViewHolder.get with the group
 * or the child layout. They are then passed to convertGroupView or convertChildView for binding.
 * Ids are the plain positions and are declared unstable. setData keeps the group list by
 * reference, and null becomes an empty list.
 */
package com.bratelin.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An expandable list over groups that hold their own children, one layout for groups and one for children,
 * bound through ViewHolder like CommonAdapter.
 */
public abstract class CommonExpandableListAdapter<G extends CommonExpandableListAdapter.ExpandableGroup<C>, C>
        extends BaseExpandableListAdapter {

    /** A group of the list: it hands out its children. */
    public interface ExpandableGroup<C> {
        /**
         * May return null; getChildrenCount then counts the group as having no children.
         */
        List<C> getChildData();
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<G> mData = new ArrayList<G>();

    public CommonExpandableListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    protected abstract int getGroupLayoutId();

    protected abstract int getChildLayoutId();

    protected abstract void convertGroupView(ViewHolder holder, G group, boolean isExpanded, int position);

    protected abstract void convertChildView(ViewHolder holder, C child, int position);

    public void setData(List<G> data) {
        mData = data == null ? new ArrayList<G>() : data;
        notifyDataSetChanged();
    }

    public List<G> getData() {
        return mData;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<C> children = getGroup(groupPosition).getChildData();
        // For example, a group whose getChildData returns null shows no rows when expanded.
        return children == null ? 0 : children.size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChildData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (each group's first child is 0); hasStableIds returns
        // false, so they are not promised to stay the same.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row keeps its ViewHolder, so convertGroupView must reset every view it
        // touches, the isExpanded look included.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, getGroupLayoutId());
        convertGroupView(holder, getGroup(groupPosition), isExpanded, groupPosition);
        return holder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, getChildLayoutId());
        // The position passed on is the child's place inside its group, not in the whole list.
        convertChildView(holder, getChild(groupPosition, childPosition), childPosition);
        return holder.getConvertView();
    }
}
