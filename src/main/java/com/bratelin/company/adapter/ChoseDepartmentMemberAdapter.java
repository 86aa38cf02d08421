/*
 * Lists space members with avatar, name and a checkbox, and keeps the checked members in its own
 * list. convertView syncs each checkbox with that list and tags it with its row position.
 * onCheckedChanged reads the tag back to find the member, updates the list without duplicates and
 * informs the optional listener. The select-all and query methods read or bulk-change the same
 * list, and selectAll redraws every row afterwards.
 */
package com.bratelin.company.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.SpaceMember;

import java.util.ArrayList;
import java.util.List;

public class ChoseDepartmentMemberAdapter extends CommonAdapter<SpaceMember> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selected members; membership is tested with contains and remove, so it follows SpaceMember's
     * equals.
     */
    private ArrayList<SpaceMember> mSelectedMemberList;
    /**
     * Optional; onCheckedChanged skips it when null.
     */
    OnMemberSelectedListener onMemberSelectedListener;

    public ChoseDepartmentMemberAdapter(Context mContext) {
        super(mContext);
        mSelectedMemberList = new ArrayList<>();
    }

    @Override
    public void convertView(ViewHolder helper, SpaceMember item, int position) {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) helper.getView(R.id.avatar);
        // The avatar is set only when the member and its avatar URL are both present.
        if(item.getMember() != null && !TextUtils.isEmpty(item.getMember().getAvatar())) {
            simpleDraweeView.setImageURI(Uri.parse(item.getMember().getAvatar()));
        }
        helper.setText(R.id.name, item.getAvailableName());
        AppCompatCheckBox checkbox = (AppCompatCheckBox) helper.getView(R.id.checkbox);
        // a recycled view still carries the old listener and tag
        checkbox.setOnCheckedChangeListener(null);
        // The listener was cleared just above, so this programmatic setChecked cannot fire
        // onCheckedChanged and change the selection list.
        checkbox.setChecked(mSelectedMemberList.contains(item));
        // The position tag is how onCheckedChanged finds the member behind a checkbox.
        checkbox.setTag(position);
        checkbox.setOnCheckedChangeListener(this);
    }

    @Override
    public int getItemLayoutId() {

        return R.layout.adapter_item_invite_department_member;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the position tagged at bind time to look up the member.
        int position = (int) buttonView.getTag();
        SpaceMember spaceMember = getItem(position);
        if (isChecked) {
            if (!mSelectedMemberList.contains(spaceMember)) {
                mSelectedMemberList.add(spaceMember);
            }
        } else {
            mSelectedMemberList.remove(spaceMember);
        }
        if (onMemberSelectedListener != null) {
            onMemberSelectedListener.onMemberSelected(spaceMember, isChecked, position);
        }
    }

    public void setOnMemberSelectedListener(OnMemberSelectedListener onMemberSelectedListener) {
        this.onMemberSelectedListener = onMemberSelectedListener;
    }

    public interface OnMemberSelectedListener {
        void onMemberSelected(SpaceMember spaceMember, boolean isSelect, int position);
    }

    public boolean hasSelectedMember() {
        return mSelectedMemberList.size() > 0;
    }

    public void selectAll(boolean needSelectAll) {
        if (needSelectAll) {
            for (SpaceMember spaceMember : getData()) {
                if (!mSelectedMemberList.contains(spaceMember)) {
                    mSelectedMemberList.add(spaceMember);
                }
            }
        } else {
            // Removes only members in the current data; any other selected entries stay.
            mSelectedMemberList.removeAll(getData());
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // Compares sizes only; for example, 5 rows and 5 selected gives true.
        return getCount() == mSelectedMemberList.size() ? true : false;
    }

    public List<SpaceMember> getSelectedMembers() {
        // Returns the adapter's own list, so changes by the caller change the selection.
        return mSelectedMemberList;
    }
}
