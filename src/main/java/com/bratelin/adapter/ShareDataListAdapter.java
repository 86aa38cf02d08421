/*
 * Lists the fields that can be chosen for sharing, with a display group at position 0 and, when
 * allowUpdate is set, an update group at position 1. setData puts a synthetic type-0 select-all
 * row at the top of each present group. getChildView draws that row and routes its taps to
 * setSelectAll, while the base class and convertChildView draw the choice rows. setSelected and
 * setSelectAll toggle selected flags and couple the groups: picking a field for update also picks
 * it for display, and dropping it from display drops it from update. getSelectedShareDataGroup
 * copies out the chosen items for each group.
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
import com.bratelin.tools.HBUtils;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.FakeField;

import java.util.ArrayList;
import java.util.List;

public class ShareDataListAdapter extends CommonExpandableListAdapter<ShareDataGroup, ShareDataGroup.FieldItem> {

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
    protected void convertChildView(ViewHolder viewHolder, ShareDataGroup.FieldItem child, int position) {
        TextView textView = (TextView) viewHolder.getView(R.id.view_filter_category_name);
        textView.setText(child.field.getName());
        viewHolder.setImageResource(R.id.view_filter_category_unselected, child.isSelected() ? R.drawable.ic_selected : R.drawable.noselected);

        View line = viewHolder.getView(R.id.view_filter_category_line);
        line.setVisibility(View.VISIBLE);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ShareDataGroup.FieldItem child = getChild(groupPosition, childPosition);
        int type = child.type;

        // Type 0 marks the synthetic select-all row, and every other type is an ordinary choice
        // row.
        return type == 0 ? getChildTextView(groupPosition) : super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    /**
     * Select-all state for each group, indexed by group position, so only positions 0 and 1 fit.
     * The select-all row's label reads it.
     */
    private boolean select_all_booleans [] = {false,false};

    private View getChildTextView(final int groupPosition){
        // Inflates a fresh view on each call instead of reusing convertView, since this row has
        // its own layout.
        View childTextView = mInflater.inflate(R.layout.adapter_share_data_child_text, null);
        TextView textView = (TextView) childTextView.findViewById(R.id.select_all);
        boolean isSelectAll = select_all_booleans[groupPosition];
        textView.setText(isSelectAll ? R.string.cancel_select_all : R.string.select_all);
        childTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag at tap time rather than the value used for the label, so the tap
                // flips the current state even if it changed after the row was drawn.
                boolean isSelectAll = select_all_booleans[groupPosition];
                setSelectAll(groupPosition, !isSelectAll);
            }
        });
        return childTextView;
    }

    public List<ShareDataGroup> getSelectedShareDataGroup(){
        List<ShareDataGroup> data = getData();
        // Stays null when there are no groups, so callers get null rather than an empty list in
        // that case.
        List<ShareDataGroup> selectedListData = null;
        if (HBUtils.isEmpty(data)) {

        } else {
            selectedListData = new ArrayList<>();
            for (ShareDataGroup shareDataGroup : data) {

                List<ShareDataGroup.FieldItem> fieldList = shareDataGroup.getChildData();
                List<ShareDataGroup.FieldItem> copyfieldList = new ArrayList<>();
                for (ShareDataGroup.FieldItem fieldItem : fieldList){
                    // Skips unselected items and those with id -1. The returned groups are new,
                    // but they hold the adapter's own item objects.
                    if (fieldItem.isSelected() && fieldItem.field.fieldId != -1 ) {
                        copyfieldList.add(fieldItem);
                    }
                }

                // Every group is copied, even one with nothing selected, so the result has one
                // group per input group.
                selectedListData.add(new ShareDataGroup(shareDataGroup.getName(),copyfieldList));
            }

        }
        return selectedListData;
    }

    /**
     * Selecting all in update also selects all in display. Clearing all in display also clears
     * update, when there is an update group (allowUpdate). Each recursive call runs the other
     * branch with a value that does not recurse again, so there is at most one level.
     */
    public void setSelectAll(int groupPosition,boolean isSelectAll){

        // Example: setSelectAll(1, true) selects all update rows, then the recursive
        // setSelectAll(0, true) selects all display rows and sets flag 0, and finally flag 1 is
        // set. setSelectAll(0, false) clears display and, with allowUpdate, clears update too.
        if ( groupPosition == GROUP_POS_UPDATE ) {
            List<ShareDataGroup.FieldItem> fieldList = getGroup(groupPosition).getChildData();
            for (ShareDataGroup.FieldItem fieldItem : fieldList) {

                fieldItem.setSelected(isSelectAll);
            }

            if ( isSelectAll) {
                setSelectAll(0,isSelectAll);
            }
        } else {
            // Any position other than GROUP_POS_UPDATE is treated as the display group, though the
            // flag below is stored under the position given.
            List<ShareDataGroup.FieldItem> fieldList = getGroup(0).getChildData();
            for (ShareDataGroup.FieldItem fieldItem : fieldList) {
                fieldItem.setSelected(isSelectAll);
            }

            if ( !isSelectAll && allowUpdate ) {
                setSelectAll(1, isSelectAll);
            }
        }

        select_all_booleans[groupPosition] = isSelectAll;
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<ShareDataGroup> data) {
        setValues(data);
        super.setData(data);
    }

    public void setValues(List<ShareDataGroup> data){
        FakeField all = new FakeField();
        all.setName("全选");
        ShareDataGroup displays = data.get(GROUP_POS_DISPLAY);
        displays.getChildData().add(0, new ShareDataGroup.FieldItem(all, 0));

        // allowUpdate must be set before setData, because this is the only place the update group
        // gets its select-all row. When it is set, data must already hold a group at position 1.
        if (allowUpdate) {
            ShareDataGroup notDesplays = data.get(GROUP_POS_UPDATE);
            notDesplays.getChildData().add(0, new ShareDataGroup.FieldItem(all, 0));
        }
    }

    /**
     * Also decides whether clearing display clears update, and whether display toggles look at
     * group 1 at all.
     */
    public boolean allowUpdate ;

    public void setAllowUpdate(boolean allowUpdate){
        this.allowUpdate = allowUpdate;
    }

    /**
     * Changes only the model and does not call notifyDataSetChanged itself.
     */
    public void setSelected(int groupPosition, int childPosition) {

        List<ShareDataGroup> data = getData();

        // Nothing happens when HBUtils.isEmpty reports the data empty; otherwise the given group
        // and child positions must exist.
        if ( !HBUtils.isEmpty(data) ) {

            // Reads the state before flipping it, because the coupling below depends on which way
            // the row moved.
            boolean selected = getChild(groupPosition, childPosition).isSelected();
            data.get(groupPosition).getChildData().get(childPosition).setSelected(!selected);

            if ( groupPosition == GROUP_POS_UPDATE ) {

                // Only a newly selected update row spreads to display: it selects the display row
                // with the same field id, and two null ids count as equal. Example: picking update
                // field 7 also picks display field 7. Clearing an update row leaves display
                // unchanged.
                if (!selected) {
                    Long fieldId = (data.get(groupPosition).getChildData().get(childPosition)).field.fieldId;
                    List<ShareDataGroup.FieldItem> fieldList = data.get(GROUP_POS_DISPLAY).getChildData();
                    for (ShareDataGroup.FieldItem fieldItem : fieldList) {
                        if (fieldId == null ? fieldItem.field.fieldId == null : fieldId.equals(fieldItem.field.fieldId)) {
                            fieldItem.setSelected(!selected);
                        }
                    }
                }

            }else{
                /**
                 * 1、是可以更新的字段
                 * 2、同时是被选中的状态
                 * 需要做一个取消操作
                 */
                    Long fieldId = (data.get(groupPosition).getChildData().get(childPosition)).field.fieldId;
                    // This runs whether the display row was just selected or just cleared. A
                    // matching update row always ends up cleared. A view-only share has no update group.
                    List<ShareDataGroup.FieldItem> fieldList = allowUpdate ? data.get(GROUP_POS_UPDATE).getChildData() : new ArrayList<ShareDataGroup.FieldItem>();
                    // Example: toggling display field 7 in either direction clears update field 7
                    // if it was picked.
                    for (ShareDataGroup.FieldItem fieldItem : fieldList) {
                        if ((fieldId == null ? fieldItem.field.fieldId == null : fieldId.equals(fieldItem.field.fieldId)) && fieldItem.isSelected()) {
                            fieldItem.setSelected(false);
                        }
                    }

            }

        }
    }

    /**
     * Group positions used by setData, setSelected and setSelectAll.
     */
    public static final int GROUP_POS_DISPLAY = 0;
    public static final int GROUP_POS_UPDATE = 1;

    public ShareDataListAdapter(Context mContext) {
        super(mContext);
    }
}
