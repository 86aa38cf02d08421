/*
 * Flattens a company's departments and members into one swipeable list, with departments first and
 * members after, for an UltimateRecyclerView. setData and the add/remove methods keep three lists
 * in step: the combined contact list the base adapter draws from, a department list and a member
 * list, plus counts that mark where members begin. At bind time a row's position is compared with
 * the department count to choose between department and member drawing. Tap, edit and delete
 * clicks go to the listener, with member positions turned into indexes within the member list.
 */
package com.bratelin.company.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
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

public class RecyclerDemartmentListAdapter3 extends SwipeableUltimateViewAdapter<CompanyContact> {
    /**
     * ROLES[0] marks an admin and ROLES[1] a plain member; bindMember compares the member's role
     * string with these.
     */
    private static String[] ROLES = new String[]{"admin", "member"};
    /**
     * A plain member with this status gets no role badge; any other status shows the
     * waiting-for-verify badge.
     */
    private static String STATUS_JOINED = "joined";
    /**
     * Read at bind: setAdmin rebinds the rows, so rows built before it get the admin's swipe too.
     */
    private boolean mIsAdmin;

    /**
     * Holds the views of one contact row; department and member rows share one layout, and the
     * bind code hides what each kind doesn't use.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        //root
        public View item;

        //department
        public View dividerBegin;
        public TextView name;
        public View divider;
        public View dividerEnd;
        public SwipeLayout swipeLayout;
        public View delete;
        public View edit;
        public View commonIconTextView;
        public View rightArrow;

        //member
        public View empty;
        public SimpleDraweeView avatar;
        public TextView role;

        public static final int layout = R.layout.adapter_recycler_company_contact;

        /**
         * With canPress false, as for header and footer holders, no views are looked up and every
         * field stays null, so only holders made with true can be bound or given click listeners.
         */
        public ViewHolder(View itemView, boolean canPress) {
            super(itemView);
            if (canPress) {
                item = itemView.findViewById(R.id.item_view);
                //department
                dividerBegin = itemView.findViewById(R.id.divider_begin);
                name = (TextView) itemView.findViewById(R.id.tv_name);
                divider = itemView.findViewById(R.id.divider);
                dividerEnd = itemView.findViewById(R.id.divider_end);
                // Swiping from the right pulls out the delete and edit buttons, and a tap on the
                // open row closes it.
                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.recyclerview_swipe);
                swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                swipeLayout.setClickToClose(true);
                delete = itemView.findViewById(R.id.delete);
                edit = itemView.findViewById(R.id.edit);
                commonIconTextView = itemView.findViewById(R.id.icon_department);
                rightArrow = itemView.findViewById(R.id.iv_right_arrow);

                //member
                empty = itemView.findViewById(R.id.empty);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.icon_avatar);
                role = (TextView) itemView.findViewById(R.id.tv_role);
            }
        }
    }

    /**
     * Department positions are combined-list indexes, which equal department-list indexes because
     * departments come first; member positions arrive already shifted to indexes within the member
     * list.
     */
    public interface OnItemClickListener {
        void removeDepartment(int position, CompanyDepartment department);

        void editDepartment(int position, CompanyDepartment department);

        void removeMember(int position, CompanyMember member);

        void editMember(int position, CompanyMember member);

        void clickDepartment(int position, CompanyDepartment department);

        void clickMember(int position, CompanyMember member);
    }

    private OnItemClickListener mOnItemRemoveListener;
    /**
     * The constructor stores the caller's list here and passes the same list to super, so setData
     * and the add/remove methods change in place the list the base adapter reads.
     */
    private List<CompanyContact> mCompanyContact = new ArrayList<>();
    private List<CompanyDepartment> mCompanyDepartments = new ArrayList<>();
    private List<CompanyMember> mCompanyMembers = new ArrayList<>();

    /**
     * Number of leading department rows; a member's combined position minus this gives its
     * member-list index.
     */
    private int mCompanyDepartmentNumber = 0;
    private int mCompanyMemberNumber = 0;
    /**
     * Sum of the department and member counts; addMembers(List) numbers appended contacts from
     * here.
     */
    private int mSize = 0;
    private Activity mActivity;

    public RecyclerDemartmentListAdapter3(Activity activity, OnItemClickListener onItemRemoveListener, List<CompanyContact> contacts) {
        super(contacts);
        mCompanyContact = contacts;
        mActivity = activity;
        mOnItemRemoveListener = onItemRemoveListener;
    }

    /**
     * Rebuilds from scratch: clears all three lists, copies the inputs (null counts as empty),
     * then appends one Department contact per department followed by one Member contact per
     * member. For example 2 departments and 3 members give departments at indexes 0–1, members at
     * 2–4, and mSize 5.
     */
    public void setData(List<CompanyDepartment> departments, List<CompanyMember> members) {
        mCompanyContact.clear();
        mCompanyDepartments.clear();
        mCompanyMembers.clear();

        if (null != departments) {
            mCompanyDepartments.addAll(departments);
        }
        if (null != members) {
            mCompanyMembers.addAll(members);
        }

        if (!mCompanyDepartments.isEmpty()) {
            mCompanyDepartmentNumber = mCompanyDepartments.size();
            for (int i = 0; i < mCompanyDepartments.size(); i++) {
                CompanyDepartment companyDepartment = mCompanyDepartments.get(i);
                CompanyContact contact = new CompanyContact();
                contact.setIndex(i);
                contact.setCompanyDepartment(companyDepartment);
                contact.setType(CompanyContact.DepartmentViewType.Department);
                mCompanyContact.add(contact);
            }
        } else {
            mCompanyDepartmentNumber = 0;
        }
        if (!mCompanyMembers.isEmpty()) {
            mCompanyMemberNumber = mCompanyMembers.size();

            for (int i = 0; i < mCompanyMembers.size(); i++) {
                CompanyMember companyMember = mCompanyMembers.get(i);
                CompanyContact contact = new CompanyContact();
                // Member indexes continue after the departments.
                contact.setIndex(mCompanyDepartmentNumber + i);
                contact.setCompanyMember(companyMember);
                contact.setType(CompanyContact.DepartmentViewType.Member);
                mCompanyContact.add(contact);
            }
        } else {
            mCompanyMemberNumber = 0;
        }
        mSize = mCompanyDepartmentNumber + mCompanyMemberNumber;

        HBDebug.v("pat", "mSize:" + mSize + " mCompanyDepartmentNumber:" + mCompanyDepartmentNumber + " mCompanyMemberNumber:" + mCompanyMemberNumber);

        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so changes made through it bypass the counts kept here.
     */
    public List<CompanyDepartment> getCompanyDepartment() {
        return mCompanyDepartments;
    }

    public List<CompanyMember> getCompanyMember() {
        return mCompanyMembers;
    }

    /**
     * Any position at or past the department count is a member row: with 2 departments, positions
     * 0 and 1 are Department and 2 onward Member; with none, every position including 0 is Member.
     */
    public Enum getEnumFromPosition(int pos) {
        int dpSize = mCompanyDepartmentNumber;
        if (pos > dpSize - 1) {
            return CompanyContact.DepartmentViewType.Member;
        } else {
            return CompanyContact.DepartmentViewType.Department;
        }
    }

    @Override
    protected int getNormalLayoutResId() {
        return R.layout.adapter_recycler_company_contact;
    }

    @Override
    protected UltimateRecyclerviewViewHolder newViewHolder(View view) {
        // canPress is true so the row's views exist for the listeners set below.
        final ViewHolder viewHolder = new ViewHolder(view, true);
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.swipeLayout.close();
                // The position is read at click time, not captured at creation, because a recycled
                // holder shows different rows over time.
                int position = viewHolder.getPosition();
                CompanyContact contact = mCompanyContact.get(position);
                if (contact.getType().equals(CompanyContact.DepartmentViewType.Department)) {
                    mOnItemRemoveListener.removeDepartment(position, contact.getCompanyDepartment());
                } else {
                    // Member callbacks get the index within the member list: with 2 departments,
                    // combined position 4 becomes member 2.
                    mOnItemRemoveListener.removeMember(position - mCompanyDepartmentNumber, contact.getCompanyMember());
                }
                HBDebug.v("pat", "delete position:" + position);
            }
        });

        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.swipeLayout.close();
                int position = viewHolder.getPosition();
                CompanyContact contact = mCompanyContact.get(position);
                if (contact.getType().equals(CompanyContact.DepartmentViewType.Department)) {
                    mOnItemRemoveListener.editDepartment(position, contact.getCompanyDepartment());
                } else {
                    mOnItemRemoveListener.editMember(position - mCompanyDepartmentNumber, contact.getCompanyMember());
                }
                HBDebug.v("pat", "edit position:" + position);
            }
        });

        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getPosition();
                CompanyContact contact = mCompanyContact.get(position);
                if (contact.getType().equals(CompanyContact.DepartmentViewType.Department)) {
                    mOnItemRemoveListener.clickDepartment(position, contact.getCompanyDepartment());
                } else {
                    mOnItemRemoveListener.clickMember(position - mCompanyDepartmentNumber, contact.getCompanyMember());
                }
            }
        });
        return viewHolder;
    }

    @Override
    public ViewHolder newFooterHolder(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder newHeaderHolder(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    /**
     * Ids are plain positions, so a row's id changes when rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void removeNotifyExternal(int pos) {
        closeItem(pos);
    }

    @Override
    protected void withBindHolder(UltimateRecyclerviewViewHolder holder, CompanyContact data, int position) {
        super.withBindHolder(holder, data, position);
        // Without admin rights the delete and edit actions cannot be swiped into view.
        ((ViewHolder) holder).swipeLayout.setSwipeEnabled(mIsAdmin);

        // The kind comes from the position and the department count, not from data.getType(), so
        // the counts must match the layout of the contact list.
        if (getEnumFromPosition(position) == CompanyContact.DepartmentViewType.Department) {
            bindDepartment(holder, data, position);
        } else {
            bindMember(holder, data, position);
        }
    }

    private void bindDepartment(UltimateRecyclerviewViewHolder recyclerviewViewHolder, CompanyContact data, int position) {
        final ViewHolder holder = (ViewHolder) recyclerviewViewHolder;

        // Holders are recycled between kinds, so member-only views are hidden and the department
        // icon and arrow are shown again here.
        holder.avatar.setVisibility(View.GONE);
        holder.empty.setVisibility(View.GONE);
        holder.role.setVisibility(View.GONE);
        holder.rightArrow.setVisibility(View.VISIBLE);
        holder.commonIconTextView.setVisibility(View.VISIBLE);

        CompanyDepartment companyDepartment = data.getCompanyDepartment();
        // The first department shows the top divider; the last shows the end divider instead of
        // the normal one.
        if (position == 0) {
            holder.dividerBegin.setVisibility(View.VISIBLE);
        } else {
            holder.dividerBegin.setVisibility(View.GONE);
        }
        if (position == mCompanyDepartments.size() - 1) {
            holder.dividerEnd.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.dividerEnd.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        HBDebug.v("pat", "bindViewHolder " + position + " :" + companyDepartment.getName() + " " + holder.swipeLayout.getOpenStatus());
        holder.name.setText(companyDepartment.getName());

        // A recycled holder may still be swiped open from its previous row, so it is closed before
        // reuse.
        if (holder.swipeLayout.getOpenStatus() != SwipeLayout.Status.Close) {
            holder.swipeLayout.close();
        }
    }

    private void bindMember(UltimateRecyclerviewViewHolder recyclerviewViewHolder, CompanyContact data, int allPosition) {
        ViewHolder holder = (ViewHolder) recyclerviewViewHolder;

        if (holder.swipeLayout.getOpenStatus() != SwipeLayout.Status.Close) {
            holder.swipeLayout.close();
        }

        holder.avatar.setVisibility(View.VISIBLE);
        holder.commonIconTextView.setVisibility(View.GONE);
        holder.rightArrow.setVisibility(View.GONE);

        // Turns the combined position into an index within the member list, so the first and last
        // checks below count members only.
        int position = allPosition - mCompanyDepartmentNumber;

        CompanyMember companyMember = data.getCompanyMember();

        // The first member also shows the empty view, along with the top divider.
        if (position == 0) {
            holder.empty.setVisibility(View.VISIBLE);
            holder.dividerBegin.setVisibility(View.VISIBLE);
        } else {
            holder.empty.setVisibility(View.GONE);
            holder.dividerBegin.setVisibility(View.GONE);
        }

        if (position == mCompanyMembers.size() - 1) {
            holder.dividerEnd.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.dividerEnd.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Admins get a red badge, and plain members a grey waiting-for-verify badge unless joined;
        // any other role leaves the badge's visibility as the recycled holder last had it.
        String role = companyMember.getMember().getRole();
        if (role.equals(ROLES[0])) { // is admin
            holder.role.setVisibility(View.VISIBLE);
            // mutate() gives this row's background its own drawable state, so recoloring it does
            // not recolor other rows that share the drawable.
            GradientDrawable bgShape = (GradientDrawable) holder.role.getBackground().mutate();
            bgShape.setColor(mActivity.getResources().getColor(R.color.red_FE3824));
            holder.role.setTextColor(mActivity.getResources().getColor(R.color.white));
            holder.role.setText(R.string.role_admin);
        } else if (role.equals(ROLES[1])) { // is member
            String status = companyMember.getMember().getStatus();
            if (status.equals(STATUS_JOINED)) {
                holder.role.setVisibility(View.GONE);
            } else {
                holder.role.setVisibility(View.VISIBLE);
                GradientDrawable bgShape = (GradientDrawable) holder.role.getBackground().mutate();
                bgShape.setColor(mActivity.getResources().getColor(R.color.gray_EFEFF4));
                holder.role.setTextColor(mActivity.getResources().getColor(R.color.gray_8F8E94));
                holder.role.getBackground();
                holder.role.setText(R.string.role_waiting_for_verify);
            }
        }

        holder.name.setText(companyMember.getMember().getName());
        // An empty or null avatar falls back to a bundled drawable resource URI; otherwise the
        // Fresco view loads the avatar string as a URI.
        if (TextUtils.isEmpty(companyMember.getMember().getAvatar())) {
            holder.avatar.setImageURI(Uri.parse("res://drawable/2130837804"));
        } else {
            holder.avatar.setImageURI(Uri.parse(companyMember.getMember().getAvatar()));
        }
    }

    /**
     * Appends members at the end of the combined list, so their contacts are numbered from mSize
     * onward and both counts grow by the list's size.
     */
    public void addMembers(List<CompanyMember> object) {
        mCompanyMembers.addAll(object);
        for (int i = 0; i < object.size(); i++) {
            CompanyMember companyMember = object.get(i);
            CompanyContact contact = new CompanyContact();
            contact.setIndex(mSize + i);
            contact.setCompanyMember(companyMember);
            contact.setType(CompanyContact.DepartmentViewType.Member);
            mCompanyContact.add(contact);
        }
        mCompanyMemberNumber += object.size();
        mSize += object.size();

        notifyDataSetChanged();
    }

    /**
     * Inserts at a member-list index; the combined slot is that index plus the department count,
     * so with 2 departments position 1 goes in at combined index 3. Contacts after it keep their
     * stored index values.
     */
    public void addMembers(int position, CompanyMember object) {
        mCompanyMembers.add(position, object);
        CompanyContact contact = new CompanyContact();
        contact.setIndex(mCompanyDepartmentNumber + position);
        contact.setCompanyMember(object);
        contact.setType(CompanyContact.DepartmentViewType.Member);
        mCompanyContact.add(contact.getIndex(), contact);

        mCompanyMemberNumber += 1;
        mSize += 1;

        notifyDataSetChanged();
    }

    /**
     * Takes a member-list index, as the member callbacks give, and removes the contact at that
     * index plus the department count.
     */
    public void removeMember(int position) {
        mCompanyMembers.remove(position);
        mCompanyContact.remove(mCompanyDepartmentNumber + position);

        mCompanyMemberNumber -= 1;
        mSize -= 1;

        notifyDataSetChanged();
    }

    public void setAdmin(boolean isAdmin) {
        mIsAdmin = isAdmin;
        notifyDataSetChanged();
    }

    /**
     * Since departments lead, position is both the department-list and the combined-list index;
     * the department argument plays no part in the lookup.
     */
    public void removeDepartment(int position, CompanyDepartment companyDepartment) {
        mCompanyDepartments.remove(position);
        mCompanyContact.remove(position);

        mCompanyDepartmentNumber -= 1;
        mSize -= 1;

        notifyDataSetChanged();
    }

    /**
     * Inserts after the last department, which in the combined list is just before the first
     * member: with 2 departments and 3 members it goes in at index 2 and the members move to 3–5.
     */
    public void addDepartment(CompanyDepartment companyDepartment) {
        CompanyContact contact = new CompanyContact();
        contact.setIndex(mCompanyDepartments.size());
        contact.setCompanyDepartment(companyDepartment);
        contact.setType(CompanyContact.DepartmentViewType.Department);
        mCompanyDepartments.add(companyDepartment);
        mCompanyContact.add(contact.getIndex(), contact);

        mCompanyDepartmentNumber += 1;
        mSize += 1;

        notifyDataSetChanged();
    }
}
