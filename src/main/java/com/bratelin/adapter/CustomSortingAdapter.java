/*
 * Drives an expandable list of sort options: each OrderField is a group and its OrderItems are the
 * children, with one item marked as the chosen order. Group rows show the field name, an expand
 * arrow, an optional attachment mark and the chosen item's name and icon. Child rows show each
 * item with a selected or unselected image. setSelected walks every group so that at most one item
 * is chosen overall. Observers are not kept, so the caller must refresh the list itself after
 * changing the data or the selection.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.OrderField;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomSortingAdapter implements ExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The index in this list is the group position the list view passes in, and setSelected uses
     * the same index.
     */
    private List<OrderField> mList = new ArrayList<OrderField>();

    /**
     * Replaced on every getGroupView call, so it holds the holder of whichever group row was built
     * last.
     */
    private ViewGroupHolder mCurrentGroupHolder;

    public CustomSortingAdapter(Context context) {

        this.mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Replaces all groups but notifies nothing. The caller must refresh the view afterwards. A
     * null list throws from addAll.
     */
    public void setValues(List<OrderField> list) {
        mList.clear();

        mList.addAll(list);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    public void addValues(List<OrderField> list) {
        mList.addAll(list);

    }

    public void addValue(OrderField orderField) {
        mList.add(orderField);

    }

    @Override
    public int getGroupCount() {

        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group whose item list is null counts as having zero children, so it can still be shown
        // and expanded.
        return mList == null ? 0 : mList.get(groupPosition).getOrderItemList()
                == null ? 0 : mList.get(groupPosition).getOrderItemList()
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groupPosition;
    }

    @Override
    public OrderField getChild(int groupPosition, int childPosition) {

        return HBUtils.isEmpty(mList) ? null : mList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no text or visibility
        // carries over from an earlier row.
        ViewGroupHolder groupHolder = new ViewGroupHolder();
        View view = mInflater.inflate(R.layout.adapter_order, null);

        groupHolder.fieldNameTextView = (TextView) view
                .findViewById(R.id.filter_name);
        groupHolder.rightIconTextView = (TextView) view
                .findViewById(R.id.filter_arrows);

        groupHolder.fieldSelectedTextView = (TextView) view
                .findViewById(R.id.filter_content);
        groupHolder.bottomLineView = view
                .findViewById(R.id.filter_bottome_line);

        groupHolder.rightIconTextView.setTypeface(App.getInstance()
                .getCommnonTypeface());

        groupHolder.orderTextView = (CommonIconTextView) view.findViewById(R.id.common_tv_order_category_icon);
        groupHolder.attachIcon = (CommonIconTextView) view
        		.findViewById(R.id.order_attachment_icon);
        
        mCurrentGroupHolder = groupHolder;

        OrderField orderField = mList.get(groupPosition);
        groupHolder.fieldNameTextView.setText(orderField.getGroupName());

        // The arrow glyph follows the expanded state that the list view passes in, so it flips on
        // each expand or collapse.
        if (isExpanded) {
            groupHolder.rightIconTextView.setText(Html.fromHtml("&#xe621"));
        } else {
            groupHolder.rightIconTextView.setText(Html.fromHtml("&#xe60a"));
        }
        
        // The attachment mark is hidden with GONE rather than INVISIBLE, so it takes no space in
        // rows of non-attachment fields.
        if (orderField.isAttachField()) {
        	groupHolder.attachIcon.setVisibility(View.VISIBLE);
        	groupHolder.attachIcon.setIcon("&#xe91b");
		} else {
			groupHolder.attachIcon.setVisibility(View.GONE);
		}

        // Unlike getChildrenCount, this loop needs a non-null item list.
        List<OrderField.OrderItem> orderItemList = orderField.getOrderItemList();

        for (OrderField.OrderItem orderItem : orderItemList) {

            // Only the first selected item is shown. The text gets "(" plus its name, and the icon
            // view gets the icon followed by ")", so the row reads "(Name" then the icon and ")".
            // If nothing is selected, both views keep their layout defaults.
            if (orderItem.isSelected()) {

                groupHolder.fieldSelectedTextView.setText("(" + orderItem.getOrder().getName());
                groupHolder.orderTextView.setIcon(orderItem.getOrder().getIcon());
                groupHolder.orderTextView.append(")");
                
                break;

            }

        }

        // The divider is hidden under the last group only. For example, with 3 groups, only
        // position 2 has no line.
        if (groupPosition == getGroupCount() - 1) {

            groupHolder.bottomLineView.setVisibility(View.GONE);
        } else {

            groupHolder.bottomLineView.setVisibility(View.VISIBLE);
        }

        return view;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are also inflated fresh each time, so the selected image is always set from
        // the current data.
        View view = mInflater.inflate(R.layout.adapter_order_child_item, null);
        ViewGroupChildHolder mHolder = new ViewGroupChildHolder();

        mHolder.nameTextView = (TextView) view
                .findViewById(R.id.view_filter_category_name);
        mHolder.iconTextView = (CommonIconTextView) view.findViewById(R.id.common_tv_filter_category_icon);
        mHolder.selecteIconImageView = (ImageView) view
                .findViewById(R.id.view_filter_category_unselected);

        mHolder.lineView = view.findViewById(R.id.view_filter_category_line);

        OrderField orderField = mList.get(groupPosition);
        List<OrderField.OrderItem> orderItemList = orderField.getOrderItemList();

        OrderField.OrderItem orderItem = orderItemList.get(childPosition);

        mHolder.nameTextView.setText(orderItem.getOrder().getName());
        mHolder.iconTextView.setIcon(orderItem.getOrder().getIcon());

        // Selection comes from the item's flag, which setSelected maintains. The list view's own
        // choice state is not used.
        if (orderItem.isSelected()) {

            mHolder.selecteIconImageView.setImageResource(R.drawable.ic_selected);

        } else {

            mHolder.selecteIconImageView.setImageResource(R.drawable.noselected);
        }

        // The divider is hidden under the last child of each group, the same way as for groups.
        if (childPosition == orderItemList.size() - 1) {

            mHolder.lineView.setVisibility(View.GONE);

        } else {
            mHolder.lineView.setVisibility(View.VISIBLE);
        }

        return view;

    }

    /**
     * 设置选中
     */
    public void setSelected(int groupId, int childId) {

        // Within group groupId, only item childId is set to true, and every item in every other
        // group is set to false. For example, setSelected(1, 2) with three items per group leaves
        // only group 1 item 2 selected. A childId outside the group's range clears that group too,
        // so nothing stays selected.
        if (!HBUtils.isEmpty(mList)) {

            for (int i = 0; i < mList.size(); i++) {


                OrderField orderField = mList.get(i);

                List<OrderField.OrderItem> orderItemList = orderField.getOrderItemList();

                if (groupId == i) {

                    for (int j = 0; j < orderItemList.size(); j++) {

                        orderItemList.get(j).setIsSelected((j == childId)
                                ? true : false);
                    }
                } else {
                    for (int j = 0; j < orderItemList.size(); j++) {

                        orderItemList.get(j).setIsSelected(false);

                    }
                }
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {

        return true;
    }

    @Override
    public boolean isEmpty() {

        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {


    }

    @Override
    public void onGroupCollapsed(int groupPosition) {


    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {

        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {

        return 0;
    }

    /**
     * Holders are built per call and never stored in a tag.
     */
    static class ViewGroupHolder {
        CommonIconTextView orderTextView;
        public TextView fieldSelectedTextView;
        public TextView fieldNameTextView;
        public TextView rightIconTextView;

        public CommonIconTextView attachIcon;
        public View bottomLineView;

    }

    static class ViewGroupChildHolder {
        TextView nameTextView;
        CommonIconTextView iconTextView;
        ImageView selecteIconImageView;
        View lineView;
    }

}
