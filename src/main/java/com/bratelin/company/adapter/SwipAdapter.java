/*
 * Backs a swipeable list in which department rows come first and member rows follow, all held in
 * one combined CompanyContact list kept alongside separate department and member lists and
 * counters. The add and remove methods update these lists and counters in step, then call
 * notifyDataSetChanged. Tapping a row, or in admin mode the edit and delete buttons revealed by
 * swiping, looks up that row's CompanyContact and passes it to the OnItemClickListener. Department
 * rows are reported by adapter position, and member rows by their index in the member list. The
 * listener and the admin flag must be set before rows are created.
 */
package com.bratelin.company.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.model2.CompanyContact;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.tools.HBDebug;
import com.marshalchen.ultimaterecyclerview.SwipeableUltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipAdapter extends
        SwipeableUltimateViewAdapter<CompanyContact> {

    private static String STATUS_JOINED = "joined";
    private static String ROLES[] = {"admin", "member"};

    /**
     * Receives row events; the position argument is the index in the department list for
     * department callbacks and in the member list for member callbacks.
     */
    public interface OnItemClickListener {
        public void removeDepartment(int position,
                CompanyDepartment companyDepartment);

        public void editDepartment(int position,
                CompanyDepartment companyDepartment);

        public void removeMember(int position, CompanyMember companyMember);

        public void editMember(int position, CompanyMember companyMember);

        public void clickDepartment(int position,
                CompanyDepartment companyDepartment);

        public void clickMember(int position, CompanyMember companyMember);
    }

    /**
     * Combined list behind the rows; departments occupy indices 0 to mCompanyDepartmentNumber - 1
     * and members follow, which is what the offset arithmetic below relies on.
     */
    private List<CompanyContact> mCompanyContact = new ArrayList<CompanyContact>();
    private List<CompanyDepartment> mCompanyDepartments = new ArrayList<CompanyDepartment>();
    private List<CompanyMember> mCompanyMembers = new ArrayList<CompanyMember>();

    private OnItemClickListener mOnItemRemoveListener;

    /**
     * Offset that turns a member-list index into a combined-list position and back.
     */
    private int mCompanyDepartmentNumber = 0;
    private int mCompanyMemberNumber = 0;
    /**
     * Counts only the departments and members added through this class's methods, not entries
     * already in the constructor's list.
     */
    private int mSize = 0;
    private boolean mIsAdmin;

    /**
     * Keeps a reference to the caller's list, so the add and remove methods change that same list
     * object.
     */
    public SwipAdapter(List<CompanyContact> data) {
        super(data);
        mCompanyContact = data;
    }

    public void setData(List<CompanyDepartment> companyDepartments,
            List<CompanyMember> companyMembers) {
    }

    @Override
    protected void withBindHolder(UltimateRecyclerviewViewHolder holder,
            CompanyContact data, int position) {
        super.withBindHolder(holder, data, position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.name.setText("hsadfdas");
    }

    @Override
    protected int getNormalLayoutResId() {
        // Every normal row inflates the one company-contact layout held on ViewHolder.
        return ViewHolder.layout;
    }

    @Override
    protected UltimateRecyclerviewViewHolder newViewHolder(View view) {
        // Normal rows bind their child views; header and footer holders do not.
        final ViewHolder viewHolder = new ViewHolder(view, true);
        // Read only when a holder is created, so setAdmin must run before the list first lays out
        // rows; later calls do not change existing holders.
        if (mIsAdmin) {
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured here, because a
                    // holder is reused for different rows.
                    int position = viewHolder.getPosition();
                    CompanyContact cc = mCompanyContact.get(position);
                    // Department rows sit at the start of the combined list, so their adapter
                    // position is also their department-list index.
                    if (cc.getType().equals(CompanyContact.DepartmentViewType.Department)) {
                        mOnItemRemoveListener.removeDepartment(position,
                                cc.getCompanyDepartment());
                    } else {
                        // Subtracting the department count gives the member-list index, e.g. with
                        // 2 departments a tap at adapter position 3 reports member index 1.
                        mOnItemRemoveListener.removeMember(position
                                - mCompanyDepartmentNumber,
                                cc.getCompanyMember());
                    }
                    HBDebug.v("kim", "delete position:" + position);
                }
            });

            viewHolder.edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the swiped-open row before the callback so the edit action starts
                    // from a closed row.
                    viewHolder.swipeLayout.close();
                    int position = viewHolder.getPosition();
                    CompanyContact cc = mCompanyContact.get(position);
                    if (cc.getType().equals(CompanyContact.DepartmentViewType.Department)) {
                        mOnItemRemoveListener.editDepartment(position,
                                cc.getCompanyDepartment());
                    } else {
                        mOnItemRemoveListener.editMember(position
                                - mCompanyDepartmentNumber, cc.getCompanyMember());
                    }
                    HBDebug.v("kim", "edit position:" + position);
                }
            });
        }
        // Registered whether or not the user is admin, so plain taps always reach the listener,
        // which must be set by then or the call throws NullPointerException.
        viewHolder.item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = viewHolder.getPosition();
                CompanyContact cc = mCompanyContact.get(position);
                if (cc.getType().equals(CompanyContact.DepartmentViewType.Department)) {
                    mOnItemRemoveListener.clickDepartment(position,
                            cc.getCompanyDepartment());
                } else {
                    mOnItemRemoveListener.clickMember(position
                            - mCompanyDepartmentNumber, cc.getCompanyMember());
                }
            }
        });
        return viewHolder;
    }

    @Override
    public ViewHolder newFooterHolder(View view) {
        // Headers and footers pass false, so all their view fields stay null.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder newHeaderHolder(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public long generateHeaderId(int position) {
        // Every row gets the same header id, 0.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    protected void removeNotifyExternal(int pos) {
        // Closes the swipe layout at the removed position so a recycled holder does not show an
        // open row.
        closeItem(pos);
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder {

        public static final int layout = R.layout.adapter_recycler_company_contact;

        public View item;
        public View dividerBegin;
        public TextView name;
        public View divider;
        public View dividerEnd;
        public SwipeLayout swipeLayout;
        public View delete;
        public View edit;

        /* member only */
        public View empty;
        public SimpleDraweeView avatar;
        public TextView role;

        /**
         * With bind false no lookups run; only holders created with true may have their fields
         * used.
         */
        public ViewHolder(View itemView, boolean bind) {
            super(itemView);
            if (bind) {

                item = itemView.findViewById(R.id.item_view);
                dividerBegin = itemView.findViewById(R.id.divider_begin);
                name = (TextView) itemView.findViewById(R.id.tv_name);
                divider = itemView.findViewById(R.id.divider);
                dividerEnd = itemView.findViewById(R.id.divider_end);

                swipeLayout = (SwipeLayout) itemView
                        .findViewById(R.id.recyclerview_swipe);
                // Swiping from the right pulls the delete and edit buttons into view, and tapping
                // the open row closes it.
                swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                swipeLayout.setClickToClose(true);

                delete = itemView.findViewById(R.id.delete);
                edit = itemView.findViewById(R.id.edit);

                /* member only */
                empty = itemView.findViewById(R.id.empty);
                avatar = (SimpleDraweeView) itemView
                        .findViewById(R.id.icon_avatar);
                role = (TextView) itemView.findViewById(R.id.tv_role);
            }
        }
    }

    private void bindDepartment(
            UltimateRecyclerviewViewHolder recyclerviewViewHolder,
            CompanyContact data, int position) {
        final ViewHolder viewHolder = (ViewHolder) recyclerviewViewHolder;
        viewHolder.avatar.setVisibility(View.GONE);
        viewHolder.empty.setVisibility(View.GONE);
        viewHolder.role.setVisibility(View.GONE);

        CompanyDepartment department = data.getCompanyDepartment();
        if (position == 0) {
            viewHolder.dividerBegin.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerBegin.setVisibility(View.GONE);
        }

        if (position == mCompanyDepartments.size() - 1) {
            viewHolder.dividerEnd.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.dividerEnd.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        HBDebug.v("kim", "bindViewHolder " + position + " :"
                + department.getName());
        viewHolder.name.setText(department.getName());
    }

    private Enum getEnumFromPosition(int position) {
        return (position > (mCompanyDepartmentNumber - 1)) ? CompanyContact.DepartmentViewType.Member
                : CompanyContact.DepartmentViewType.Department;
    }

    private void bindMember(UltimateRecyclerviewViewHolder recyclerviewViewHolder,
            CompanyContact data, int position) {
        final ViewHolder viewHolder = (ViewHolder) recyclerviewViewHolder;
        CompanyMember member = data.getCompanyMember();

        if (position == 0) {
            viewHolder.empty.setVisibility(View.VISIBLE);
            viewHolder.dividerBegin.setVisibility(View.VISIBLE);
        } else {
            viewHolder.empty.setVisibility(View.GONE);
            viewHolder.dividerBegin.setVisibility(View.GONE);
        }

        if (position == mCompanyMembers.size() - 1) {
            viewHolder.dividerEnd.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.dividerEnd.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        String role = member.getMember().getRole();
        if (role.equals(ROLES[0])) {
            viewHolder.role.setVisibility(View.VISIBLE);
            viewHolder.role.setText(R.string.role_admin);
        } else if (role.equals(ROLES[1])) {
            String status = member.getMember().getStatus();
            if (status.equals(STATUS_JOINED)) {
                viewHolder.role.setVisibility(View.GONE);
            } else {
                viewHolder.role.setVisibility(View.VISIBLE);
                viewHolder.role.setText(R.string.role_waiting_for_verify);
            }
        }

        viewHolder.name.setText(member.getMember().getName());
        if (TextUtils.isEmpty(member.getMember().getAvatar())) {
            // fallback to the bundled default avatar drawable
            viewHolder.avatar.setImageURI(Uri.parse("res://drawable/2130837804"));
        } else {
            viewHolder.avatar.setImageURI(Uri.parse(member.getMember()
                    .getAvatar()));
        }
    }

    /**
     * Returns the live list, not a copy; changing it directly skips the combined list and
     * counters.
     */
    public List<CompanyDepartment> getCompanyDepartment() {
        return mCompanyDepartments;
    }

    public List<CompanyMember> getCompanyMember() {
        return mCompanyMembers;
    }

    /**
     * New members go at the end of the combined list, e.g. with mSize 5, adding two members gives
     * them indices 5 and 6.
     */
    public void addMembers(List<CompanyMember> companyMembers) {
        mCompanyMembers.addAll(companyMembers);
        for (int i = 0; i < companyMembers.size(); i++) {
            CompanyMember cm = companyMembers.get(i);
            CompanyContact cc = new CompanyContact();
            cc.setIndex(mSize + i);
            cc.setCompanyMember(cm);
            cc.setType(CompanyContact.DepartmentViewType.Member);
            mCompanyContact.add(cc);
        }
        mCompanyMemberNumber += companyMembers.size();
        mSize += companyMembers.size();
        notifyDataSetChanged();
    }

    /**
     * Inserts at member index pos, which must lie between 0 and the member count or List.add
     * throws; the combined position is the department count plus pos, e.g. 2 departments and pos 0
     * gives 2.
     */
    public void addMembers(int pos, CompanyMember companyMember) {
        mCompanyMembers.add(pos, companyMember);
        CompanyContact cc = new CompanyContact();
        cc.setIndex(mCompanyDepartmentNumber + pos);
        cc.setCompanyMember(companyMember);
        cc.setType(CompanyContact.DepartmentViewType.Member);
        // Uses the same combined position stored on the contact, so the member and combined lists
        // stay in the same order.
        mCompanyContact.add(cc.getIndex(), cc);
        mCompanyMemberNumber++;
        mSize++;
        notifyDataSetChanged();
    }

    public void removeMember(int pos) {
        mCompanyMembers.remove(pos);
        // Same offset as the insert, so removing member index 1 with 3 departments drops combined
        // entry 4.
        mCompanyContact.remove(mCompanyDepartmentNumber + pos);
        mCompanyMemberNumber--;
        mSize--;
        notifyDataSetChanged();
    }

    public void setAdmin(boolean isAdmin) {
        mIsAdmin = isAdmin;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemRemoveListener = listener;
    }

    /**
     * pos indexes both lists because departments lead the combined list.
     */
    public void removeDepartment(int pos, CompanyDepartment companyDepartment) {
        mCompanyDepartments.remove(pos);
        mCompanyContact.remove(pos);
        mCompanyDepartmentNumber--;
        mSize--;
        notifyDataSetChanged();
    }

    /**
     * A new department goes after the last department and before the first member, e.g. with 3
     * departments it lands at index 3 and the first member moves to 4.
     */
    public void addDepartment(CompanyDepartment companyDepartment) {
        CompanyContact cc = new CompanyContact();
        // The index is read before the department is appended, because reading it afterwards would
        // place the row one slot too far.
        cc.setIndex(mCompanyDepartments.size());
        cc.setCompanyDepartment(companyDepartment);
        cc.setType(CompanyContact.DepartmentViewType.Department);
        mCompanyDepartments.add(companyDepartment);
        mCompanyContact.add(cc.getIndex(), cc);
        mCompanyDepartmentNumber++;
        mSize++;
        notifyDataSetChanged();
    }

}
