/*
 * Feeds an expandable list with grouped HBView rows and keeps no observers, so nothing is told
 * when data changes. setViews stores the current view id and keeps each non-empty input list as a
 * group, then adds one empty group at the end whenever any group exists. getGroupView draws a
 * header with separator lines and picks a label from the total group count. getChildView picks a
 * row layout by whether the row is in the last group, and shows a selected icon on the row whose
 * view id equals the stored current id.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.HBView;

import java.util.ArrayList;
import java.util.List;

public class HBViewAdapter implements ExpandableListAdapter {

    private Context mContext;
    private List<List<HBView>> mViewList = new ArrayList<>();
    /**
     * Stays -1 until setViews runs; getChildView compares each child's getViewId against it to
     * choose between the plain and the selected icon.
     */
    private int mCurrentViewId = -1;
    /**
     * When true, every row shows the edit-style icon and no selection state, whatever the current
     * view id.
     */
    private boolean isEditViewAdapter = false;

    public void setIsEditViewAdapter(boolean isEditViewAdapter) {
        this.isEditViewAdapter = isEditViewAdapter;
    }

    /**
     * Header labels, "My filters" and "Public filters"; getGroupView picks an index from the group
     * count, not straight from the group position.
     */
    private String[] mGroupNameArray = new String[]{"我的筛选", "公共筛选"};

    public HBViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * The lists are kept by reference, not copied, and a null list throws NullPointerException on
     * size(). Example: lists of sizes 2, 0, 3 give groups [first, third, empty] and a count of 3;
     * all-empty input leaves no groups, so isEmpty returns true.
     */
    public void setViews(int currentViewId, List<HBView>... hbViewLists) {
        mCurrentViewId = currentViewId;
        mViewList.clear();
        for (int i = 0 ; hbViewLists.length > i ;i ++) {
            if (hbViewLists[i].size() > 0) {
                mViewList.add(hbViewLists[i]);
            }
        }
        if (mViewList.size() > 0) {
            // This trailing group has no children, so it adds only a header row, whose end line
            // getGroupView hides as the last group.
            mViewList.add(new ArrayList<HBView>());
        }

    }


    @Override public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Includes the trailing empty group, so n non-empty inputs give n + 1 groups; getGroupView's
     * label rules depend on this count.
     */
    @Override public int getGroupCount() {
        return mViewList.size();
    }

    @Override public int getChildrenCount(int groupPosition) {
        return mViewList.get(groupPosition).size();
    }

    @Override public List<HBView> getGroup(int groupPosition) {
        return mViewList.get(groupPosition);
    }

    @Override public HBView getChild(int groupPosition, int childPosition) {
        return mViewList.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, so they change when setViews reorders or drops lists; hasStableIds
     * reports false to match.
     */
    @Override public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call and convertView is not reused.
        View groupView = LayoutInflater.from(mContext).inflate(R.layout.view_group_layout,parent, false);
        View grouStarptLine = groupView.findViewById(R.id.view_group_start_line);
        TextView groupNameText = (TextView)groupView.findViewById(R.id.view_group_name);
        View groupEndLine = groupView.findViewById(R.id.view_group_end_line);
        // Both lines are reset to visible first, so only the edge cases below need handling; group
        // 0 loses its top line and the last group its bottom line.
        grouStarptLine.setVisibility(View.VISIBLE);
        groupEndLine.setVisibility(View.VISIBLE);
        if (groupPosition == 0) {
            grouStarptLine.setVisibility(View.INVISIBLE);
        } else if (groupPosition == getGroupCount() - 1) {
            groupEndLine.setVisibility(View.INVISIBLE);
        }
        // Four groups means three non-empty inputs: groups 0 and 1 get the two labels, and groups
        // 2 and 3 have no label.
        if (getGroupCount() == 4) {
            if (groupPosition < mGroupNameArray.length) {
                groupNameText.setVisibility(View.VISIBLE);
                groupNameText.setText(mGroupNameArray[groupPosition]);
            } else {
                groupNameText.setVisibility(View.GONE);
            }

        } else if (getGroupCount() == 3) {
            if (groupPosition == 0) {
                groupNameText.setVisibility(View.VISIBLE);
                groupNameText.setText(mGroupNameArray[1]);
            } else {
                groupNameText.setVisibility(View.GONE);
            }
        }



        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {

            holder = new ViewHolder();
            // The last group decides the layout only when a row is first inflated; a recycled row
            // keeps the layout it was built with.
            if (groupPosition == getGroupCount() - 1) { //自定义筛选不允许编辑
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hbview_custom_item, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hbview_item, null);
                holder.rightSelectedIcon = (TextView)convertView.findViewById(R.id.adapter_hbview_item_right_icon_selected);
                holder.rightSelectedIcon.setTypeface(App.getInstance().getCommnonTypeface());
            }

            holder.titleTextView = (TextView) convertView.findViewById(R.id.adapter_hbview_item_text);
            holder.rightIcon = (TextView) convertView.findViewById(R.id.adapter_hbview_item_right_icon);
            holder.lineView = convertView.findViewById(R.id.adapter_hbview_item_line);
            holder.rightIcon.setTypeface(App.getInstance().getCommnonTypeface());
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        HBView hbView = getChild(groupPosition, childPosition);


        // Edit mode or a HBViewHBViewModel marker instance shows the edit glyph and hides the
        // selected icon; the title is set after this if/else for both branches.
        if (isEditViewAdapter || hbView instanceof HBViewHBViewModel) {
            holder.rightIcon.setText(Html.fromHtml("&#xe618"));
            holder.rightIcon.setVisibility(View.VISIBLE);
            holder.rightSelectedIcon.setVisibility(View.INVISIBLE);

        } else {
            holder.titleTextView.setText(hbView.getName());
            holder.rightIcon.setText(Html.fromHtml("&#xe619"));
            holder.rightSelectedIcon.setText(Html.fromHtml("&#xe619"));
            // Only an exact id match shows the selected glyph in place of the plain one; with the
            // default id of -1, no row matches unless a view id is -1.
            if (hbView.getViewId() == mCurrentViewId) {
                holder.rightSelectedIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightSelectedIcon.setVisibility(View.INVISIBLE);
            }
        }

        holder.titleTextView.setText(hbView.getName());
        // The last child in a group hides its divider, so no line shows above the next group
        // header.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override public boolean areAllItemsEnabled() {
        return false;
    }

    @Override public boolean isEmpty() {
        return mViewList.isEmpty();
    }

    @Override public void onGroupExpanded(int groupPosition) {

    }

    @Override public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * Returns 0 for every pair, so combined ids do not tell rows apart.
     */
    @Override public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * Marker subclass with no members; getChildView gives its instances the edit icon in place of
     * the selection state.
     */
    public static class HBViewHBViewModel extends HBView{}
    static class ViewHolder {

        TextView titleTextView;
        TextView rightIcon;
        TextView rightSelectedIcon;
        View lineView;
    }
}
