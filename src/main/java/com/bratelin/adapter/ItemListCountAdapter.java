package com.bratelin.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.CountField;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list where each group is one CountField and its children are that field's count
 * types. The group row shows the value of the selected count type.
 */
public class ItemListCountAdapter extends BaseExpandableListAdapter {
    private List<CountField> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;


    public ItemListCountAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies into the adapter's own list, so later changes to items don't reach it. None of the
     * mutators call notifyDataSetChanged; the caller must.
     */
    public void setValues(List<CountField> items) {
        mList.clear();
        mList.addAll(items);
    }

    public void addValues(List<CountField> items) {
        mList.addAll(items);
    }

    public void addValue(CountField item) {
        mList.add(item);
    }

    /**
     * Gets the number of groups.
     *
     * @return the number of groups
     */
    @Override
    public int getGroupCount() {


        return mList == null ? 0 : mList.size();
    }

    /**
     * Gets the number of children in a specified group.
     *
     * @param groupPosition the position of the group for which the children
     *                      count should be returned
     * @return the children count in the specified group
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per count type. A group whose type list is null reports 0 children.
        return mList == null ? 0 : mList.get(groupPosition).getCountTypeList() == null ? 0 : mList.get(groupPosition).getCountTypeList().size();
    }

    /**
     * Gets the data associated with the given group.
     *
     * @param groupPosition the position of the group
     * @return the data child for the specified group
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position as an Integer, not the CountField.
        return groupPosition;
    }

    /**
     * Gets the data associated with the given child within the given group.
     *
     * @param groupPosition the position of the group that the child resides in
     * @param childPosition the position of the child with respect to other
     *                      children in the group
     * @return the data of the child
     */
    @Override
    public CountField getChild(int groupPosition, int childPosition) {

        return HBUtils.isEmpty(mList) ? null : mList.get(groupPosition);

    }

    /**
     * Gets the ID for the group at the given position. This group ID must be
     * unique across groups. The combined ID (see
     * {@link #getCombinedGroupId(long)}) must be unique across ALL items
     * (groups and all children).
     *
     * @param groupPosition the position of the group for which the ID is wanted
     * @return the ID associated with the group
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Gets the ID for the given child within the given group. This ID must be
     * unique across all children within the group. The combined ID (see
     * {@link #getCombinedChildId(long, long)}) must be unique across ALL items
     * (groups and all children).
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child within the group for which
     *                      the ID is wanted
     * @return the ID associated with the child
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Indicates whether the child and group IDs are stable across changes to the
     * underlying data.
     *
     * @return whether or not the same ID always refers to the same object
     * @see Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    static class ViewGroupHolder {
        public LinearLayout countBg;
        public TextView rightIconTextView;
        public TextView fieldNameTextView;
        public TextView countTextView;
        public ProgressBar updateLoading;
        public View bottomLineView;
        public CommonIconTextView attachIcon;
    }

    /**
     * Gets a View that displays the given group. This View is only for the
     * group--the Views for the group's children will be fetched using
     * {@link #getChildView(int, int, boolean, View, ViewGroup)}.
     *
     * @param groupPosition the position of the group for which the View is
     *                      returned
     * @param isExpanded    whether the group is expanded or collapsed
     * @param convertView   the old view to reuse, if possible. You should check
     *                      that this view is non-null and of an appropriate type before
     *                      using. If it is not possible to convert this view to display
     *                      the correct data, this method can create a new view.
     * @param parent        the parent that this view will eventually be attached to
     * @return the View corresponding to the group at the specified position
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder holder;
        if (convertView == null) {
            holder = new ViewGroupHolder();
            convertView = mInflater.inflate(R.layout.adapter_count, null);
            holder.fieldNameTextView = (TextView) convertView.findViewById(R.id.field_name);
            holder.rightIconTextView = (TextView) convertView.findViewById(R.id.arrow);
            holder.countBg = (LinearLayout) convertView.findViewById(R.id.count_bg);

            holder.countTextView = (TextView) convertView.findViewById(R.id.count_content);
            holder.updateLoading = (ProgressBar) convertView.findViewById(R.id.count_loading);
            holder.bottomLineView= convertView.findViewById(R.id.bottome_line);
            // The typeface and the white SRC_IN spinner tint are applied only when a row is
            // inflated. Recycled rows reuse these views through the holder, so they keep both.
            holder.rightIconTextView.setTypeface(App.getInstance().getCommnonTypeface());
            holder.attachIcon=(CommonIconTextView)convertView.findViewById(R.id.count_attachment_icon);
            holder.updateLoading.getIndeterminateDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
            convertView.setTag(holder);
        } else {

            holder = (ViewGroupHolder) convertView.getTag();
        }
        // The arrow glyph follows the expansion state and is set on every bind, because rows are
        // recycled.
        if (isExpanded) {
            holder.rightIconTextView.setText(Html.fromHtml("&#xe621"));
        } else {
            holder.rightIconTextView.setText(Html.fromHtml("&#xe60a"));
        }
        CountField orderField = mList.get(groupPosition);
        boolean hasValue=false;

        holder.fieldNameTextView.setText(orderField.getFieldName());
        if(orderField.isAttachField()){
            holder.attachIcon.setVisibility(View.VISIBLE);
            holder.attachIcon.setIcon("&#xe91b");
        }else{
            holder.attachIcon.setVisibility(View.GONE);
        }
        // A null type list is treated as empty here, as in getChildrenCount.
        List<CountField.CountType> countTypeItemList = orderField.getCountTypeList() == null ? new ArrayList<CountField.CountType>() : orderField.getCountTypeList();
        // Only the first selected type is read. If nothing is selected, or the selection is "不显示",
        // hasValue stays false and countBg is hidden.
        for (CountField.CountType countType : countTypeItemList) {
            if (countType.isSelected()) {
                if (!countType.getTypeName().equals("不显示")) {
                    hasValue=true;
                    // While updating, the row shows only the type name and a spinner. The spinner
                    // is hidden again once a value is shown.
                    if(orderField.isUpdating()){
                        holder.countTextView.setText(countType.getTypeName() + ": ");
                        holder.updateLoading.setVisibility(View.VISIBLE);

                    }else {

                        // A null value, an empty value or the literal string "null" all show
                        // "(空)".
                        if(countType.getValue() == null||countType.getValue().isEmpty() || countType.getValue().equals("null")){
                            holder.countTextView.setText(countType.getTypeName() + ": "+"(空)");
                        }else{
                            // The unit is attached unless the type is "已填写" or "未填写". isSurfix
                            // picks the side. Example: name "Sum", value "12", unit "kg" gives
                            // "Sum: 12kg" as a suffix or "Sum: kg12" as a prefix.
                            if(orderField.isHasUnitName()&& !countType.getTypeName().equals("已填写")&&!countType.getTypeName().equals("未填写")){
                                if(orderField.isSurfix()) {
                                    holder.countTextView.setText(countType.getTypeName() + ": " + countType.getValue() + orderField.getUnitName());
                                }else{
                                    holder.countTextView.setText(countType.getTypeName() + ": " +orderField.getUnitName()+ countType.getValue());
                                }
                            }else{
                                holder.countTextView.setText(countType.getTypeName() + ": " + countType.getValue());
                            }
                        }
                        holder.updateLoading.setVisibility(View.GONE);
                    }
                }
                // only the first selected count type is shown
                break;
            }
        }
        if(!hasValue){
            holder.countBg.setVisibility(View.GONE);
        }else{
            holder.countBg.setVisibility(View.VISIBLE);
        }

        // The last group hides its bottom divider.
        if(groupPosition==getGroupCount()-1){
        holder.bottomLineView.setVisibility(View.GONE);
        }else{
            holder.bottomLineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 查看单个算术的界面
     * */

    static class ViewGroupChildHolder {
        TextView nameTextView;
        ImageView selecteIconImageView;
        View lineView;
    }

    /**
     * Gets a View that displays the data for the given child within the given group.
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child (for which the View is
     *                      returned) within the group
     * @param isLastChild   Whether the child is the last child within the group
     * @param convertView   the old view to reuse, if possible. You should check
     *                      that this view is non-null and of an appropriate type before
     *                      using. If it is not possible to convert this view to display
     *                      the correct data, this method can create a new view.
     * @param parent        the parent that this view will eventually be attached to
     * @return the View corresponding to the child at the specified position
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.adapter_count_child_item, null);
        ViewGroupChildHolder mHolder = new ViewGroupChildHolder();
        mHolder.nameTextView = (TextView) view.findViewById(R.id.view_count_name);
        mHolder.selecteIconImageView = (ImageView) view.findViewById(R.id.view_count_unselected);
        mHolder.lineView= view.findViewById(R.id.view_count_line);

        CountField orderField = mList.get(groupPosition);
        List<CountField.CountType> orderItemList = orderField.getCountTypeList();
        CountField.CountType orderItem = orderItemList.get(childPosition);
        mHolder.nameTextView.setText(orderItem.getTypeName());
        if (orderItem.isSelected()) {
            mHolder.selecteIconImageView.setImageResource(R.drawable.ic_selected);
        } else {
            mHolder.selecteIconImageView.setImageResource(R.drawable.noselected);
        }

        // The last child of a group hides its divider line.
        if(childPosition==orderItemList.size()-1){
            mHolder.lineView.setVisibility(View.GONE);
        }else{
            mHolder.lineView.setVisibility(View.VISIBLE);
        }

        return view;

    }


    /**
     * Unselects only the first selected type, then selects childPoistion. Selection stays single
     * if at most one type was selected before. Example: A is selected and B, C are not;
     * setSelected(g, 2) leaves only C selected. The view is not refreshed here.
     */
    public void setSelected(int groupPosition, int childPoistion) {
        if(!HBUtils.isEmpty(mList)){
            List<CountField.CountType> countTypeItemList = mList.get(groupPosition).getCountTypeList();
            for (CountField.CountType countType : countTypeItemList) {
                if (countType.isSelected()) {
                    countType.setIsSelected(false);
                    break;
                }

            }
            countTypeItemList.get(childPoistion).setIsSelected(true);

        }

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * Whether the child at the specified position is selectable.
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child within the group
     * @return whether the child is selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Indicates whether all group and child views provided by the adapter are
     * enabled.
     *
     * @return whether or not all of the adapter's views are enabled
     * @see ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * @return true if this data set is empty, that is, contains no groups or
     * children.  This is used to determine if there are no stable IDs.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();

    }

}
