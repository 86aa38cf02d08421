/*
 * Lists the fields that can be chosen for sharing, as groups of ShareDataGroup with FieldItem
 * children and a tick image for each selected child. setData first inserts a synthetic type-0 row
 * at the top of group 0, and tapping that row toggles select-all. getChildView draws that row
 * itself and leaves all other rows to the base class and convertChildView. setSelected and
 * setSelectAll change the items' selected flags, keep selectedData (the list of chosen field ids)
 * in step with them, and then rebind.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonExpandableListAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.ShareDataGroup;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.FakeField;

import java.util.LinkedList;
import java.util.List;

public class ShareBoardDataListAdapter extends CommonExpandableListAdapter<ShareDataGroup, ShareDataGroup.FieldItem> {

    private  boolean isSelectAll = false;
    @Override
    protected int getGroupLayoutId() {
        return R.layout.adapter_share_data_group;
    }

    @Override
    protected void convertGroupView(ViewHolder holder, ShareDataGroup groupData, boolean isExpanded, int position) {
        TextView textView = (TextView) holder.getView(R.id.filter_name);
        textView.setText(groupData.name);

        CommonIconTextView iconTextView = (CommonIconTextView) holder.getView(R.id.filter_arrows);
        iconTextView.setIcon(isExpanded ? "&#xe621" : "&#xe60a");
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.adapter_share_data_child_choice;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ShareDataGroup.FieldItem child = getChild(groupPosition, childPosition);
        int type = child.type;

        // Type 0 marks the synthetic select-all row added in setValues, and every other type is an
        // ordinary choice row.
        return type == 0 ? getChildTextView(groupPosition) : super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    private View getChildTextView(int groupPosition){
        // Inflates a fresh view on each call rather than reusing convertView, since this row uses
        // a different layout from the choice rows.
        View childTextView = mInflater.inflate(R.layout.adapter_share_data_child_text, null);
        TextView textView = (TextView) childTextView.findViewById(R.id.select_all);
        boolean isSelectAll = ShareBoardDataListAdapter.this.isSelectAll;
        // The label follows the current state: the cancel text while everything is selected, the
        // select-all text otherwise, and each tap flips it.
        textView.setText(isSelectAll ? R.string.cancel_select_all : R.string.select_all);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectAll(!ShareBoardDataListAdapter.this.isSelectAll);

            }
        });
        return childTextView;
    }

    public void setSelectAll(boolean isSelectAll){
        // Works on group 0 only, and the synthetic row's flag is set along with the real ones.
        List<ShareDataGroup.FieldItem> fieldList = this.getGroup(0).getChildData();
        for (ShareDataGroup.FieldItem fieldItem : fieldList){
            fieldItem.setSelected(isSelectAll);
        }

        if (isSelectAll) {
            for (ShareDataGroup.FieldItem fieldItem : fieldList) {
                // Ids of -1 are never added, and the contains check keeps an id from appearing
                // twice when items were already picked one by one.
                if (fieldItem.field.fieldId != -1 && !selectedData.contains(fieldItem.field.fieldId)){
                    selectedData.add(fieldItem.field.fieldId);
                }
            }
        } else {
            // Clearing drops every id in selectedData, not just those of group 0.
            selectedData.clear();
        }

        this.isSelectAll = isSelectAll;
        notifyDataSetChanged();
    }

    @Override
    protected void convertChildView(ViewHolder viewHolder, ShareDataGroup.FieldItem child, int position) {
        TextView textView = (TextView) viewHolder.getView(R.id.view_filter_category_name);
        textView.setText(child.field.getName());
        viewHolder.setImageResource(R.id.view_filter_category_unselected, child.isSelected() ? R.drawable.ic_selected : R.drawable.noselected);

        View line = viewHolder.getView(R.id.view_filter_category_line);
        line.setVisibility(View.VISIBLE);
    }

    @Override
    public void setData(List<ShareDataGroup> data) {
        setValues(data);
        super.setData(data);
    }

    /**
     * Changes the caller's list in place. Group 0 must exist, and each call inserts one more row,
     * so a list should pass through here only once.
     */
    public void setValues(List<ShareDataGroup> data){
        FakeField all = new FakeField();
        all.setName("全选");
        ShareDataGroup displays = data.get(GROUP_POS_DISPLAY);
        displays.getChildData().add(0, new ShareDataGroup.FieldItem(all, 0));

    }

    public void setSelected(int groupPosition, int childPosition) {

        // fieldId is a Long, so selectedData.remove below removes by value rather than by index.
        Long fieldId = (getChild(groupPosition, childPosition)).field.fieldId;
        boolean selected = getGroup(groupPosition).getChildData().get(childPosition).isSelected();
        getGroup(groupPosition).getChildData().get(childPosition).setSelected(!selected);

        if (selected) {
            selectedData.remove(fieldId);
        }else{
            selectedData.add(fieldId);
        }
        notifyDataSetChanged();

    }

    public static final int GROUP_POS_DISPLAY = 0;

    /**
     * Public, and getSelectedData returns this same list object, so changes made through either
     * reference show up in both.
     */
    public List<Long> selectedData = new LinkedList<>();
    public List<Long> getSelectedData(){
        return selectedData;
    }


    public ShareBoardDataListAdapter(Context mContext) {
        super(mContext);
    }
}
