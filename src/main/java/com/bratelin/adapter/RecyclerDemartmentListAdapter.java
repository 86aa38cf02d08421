/*
 * Shows departments and members in one RecyclerView list, with departments first and members after
 * them, using a single row layout whose icons and dividers are switched per position. setData
 * stores both lists and caches their sizes and total. Every position lookup then splits on the
 * cached department count: a position below it is that department, and any other position is the
 * member at position minus that count. The swipe-menu base class gets the row view from
 * onCreateContentView and its holder from onCompatCreateViewHolder. Row clicks go from each
 * ItemViewHolder to the listener set through setOnItemClickListener.
 */
package com.bratelin.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.recyclertablelist.ItemTouchHelperViewHolder;
import com.bratelin.adapter.recyclertablelist.RecyclerTableListAdapter;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.tools.HBDebug;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

public class RecyclerDemartmentListAdapter extends BaseMoreSwipeMenuAdapter<RecyclerDemartmentListAdapter.ItemViewHolder> {

    /***
     * view type
     */
    public static final int TYPE_MEMEBER = 0;
    public static final int TYPE_DEPARTMENT = 1;

    /**
     * Cached list sizes; mSize is their sum and is what getItemCount reports, so these must change
     * together with the lists.
     */
    private int mCompanyDepartmentNumber = 0;
    private int mCompanyMemberNumber = 0;
    private int mSize = 0 ;
    private Activity mActivity;
    private List<CompanyDepartment> mCompanyDepartments;
    private List<CompanyMember> mCompanyMembers;
    private RecyclerTableListAdapter.OnItemClickListener mOnItemClickListener;

    public RecyclerDemartmentListAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Either list may be null and then counts as empty. Example: 3 departments and 2 members give
     * mSize 5, with positions 0-2 as departments and positions 3-4 as members 0-1.
     */
    public void setData(List<CompanyDepartment> mCompanyDepartments,List<CompanyMember> members){
        this.mCompanyDepartments = mCompanyDepartments;
        this.mCompanyMembers = members;
        if (mCompanyDepartments!=null)
            this.mCompanyDepartmentNumber = mCompanyDepartments.size();
        else
            this.mCompanyDepartmentNumber = 0;
        if (members!=null)
            this.mCompanyMemberNumber = members.size();
        else
            this.mCompanyMemberNumber = 0;

        this.mSize = mCompanyDepartmentNumber + mCompanyMemberNumber;
        HBDebug.v("jeff","mSize:"+mSize + " mCompanyDepartmentNumber:" + mCompanyDepartmentNumber + " mCompanyMemberNumber:" + mCompanyMemberNumber);

        notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside the department range, including every member position.
     */
    public CompanyDepartment getItem(int position) {
        CompanyDepartment data = null;
        if ( position >= 0 && position < mCompanyDepartmentNumber)
            data = mCompanyDepartments.get(position);
        return data;
    }

    /**
     * Maps a list position back to a member index by subtracting the department count, and gives
     * null outside the member range.
     */
    public CompanyMember getMemberItem(int position) {
        CompanyMember data = null;
        if ( position >= mCompanyDepartmentNumber && position < mCompanyDepartmentNumber + mCompanyMemberNumber)
            data = mCompanyMembers.get(position - mCompanyDepartmentNumber);
        return data;
    }

    /**
     * Removes a department only, so the position must lie in the department range because the
     * members list is not touched. Both counters drop by one so getItemCount matches before the
     * removal is announced.
     */
    public  void remove(int position) {
        mCompanyDepartments.remove(position);
        mCompanyDepartmentNumber--;
        mSize--;
        notifyItemRemoved(position);
    }


    @Override
    public int getItemViewType(int position) {
        // A null department list makes every row a member row; the cached department count is
        // already zero in that case.
        return mCompanyDepartments != null && (position < mCompanyDepartmentNumber) ? TYPE_DEPARTMENT : TYPE_MEMEBER;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout, and binding decides which icon and dividers
        // appear.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recycler_company_department, parent, false);
    }

    @Override
    public ItemViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ItemViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCompatCreateViewHolder only creates ItemViewHolder instances.
        onBindViewHolder((ItemViewHolder) holder,position);
    }

    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_DEPARTMENT ) {
            CompanyDepartment data = mCompanyDepartments.get(position);
            holder.departmentIcon.setVisibility(View.VISIBLE);
            holder.memberIcon.setVisibility(View.GONE);
            // The last department gets the end divider, closing the department section. Example:
            // with 3 departments, position 2 shows the end divider and positions 0-1 show the
            // middle one.
            if ( mCompanyDepartmentNumber == position+1){// the last department
                holder.showEndDivider();
            }else{
                holder.showMiddleDivider();
            }
            holder.hideEmpty();
            holder.name.setText(data.getName());
        } else if ( getItemViewType(position) == TYPE_MEMEBER ) {
            // The member index is the position minus the department count, so with 3 departments
            // position 3 is member 0.
            CompanyMember data = mCompanyMembers.get(position-mCompanyDepartmentNumber);
            holder.departmentIcon.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.GONE);
            holder.memberIcon.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            // The spacer and top divider separate the member section from the departments above
            // it. With no departments there is nothing to separate, so none is shown.
            if (mCompanyDepartmentNumber != 0 && position == mCompanyDepartmentNumber) // the first group memeber
                holder.showEmpty();
            else
                holder.hideEmpty();
            // Only the final row of the whole list gets the end divider; with 3 departments and 2
            // members that is position 4.
            if (mCompanyDepartmentNumber + mCompanyMemberNumber == position + 1) {// the last one
                holder.showEndDivider();
            }else{
                holder.showMiddleDivider();
            }
            holder.name.setText(data.getMember().getName());
            // With no avatar the image is cleared, so the view does not keep whatever it showed before.
            if ( data.getMember().getAvatar() == null ) {
                HBDebug.v("jeff","onBindViewHolder:" + JsonParser.toJson(data));
                holder.avatar.setImageURI((Uri) null);
            } else {
                holder.avatar.setImageURI(Uri.parse(data.getMember().getAvatar()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mSize;
    }

    @Override
    public int getListCount() {
        return mCompanyMemberNumber;
    }

    /**
     * Holds the row's subviews so binding need not look them up again, and makes the whole row
     * clickable.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {
        public TextView         name;
        public CommonIconTextView         icon;
        public SimpleDraweeView avatar;
        public View item, emptySpace, divider,dividerEnd,dividerBegin,rightArrow;
        public FrameLayout departmentIcon,memberIcon;

        private Activity mActivity;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Keeps the adapter's activity so onItemSelected can resolve the selection color.
            mActivity = RecyclerDemartmentListAdapter.this.mActivity;
            itemView.setOnClickListener(this);
            item = itemView.findViewById(R.id.item);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            emptySpace = itemView.findViewById(R.id.empty_space);
            dividerBegin = itemView.findViewById(R.id.divider_begin);
            icon = (CommonIconTextView) itemView.findViewById(R.id.icon_department);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.icon_avatar);
            departmentIcon = (FrameLayout) itemView.findViewById(R.id.fl_department_icon);
            memberIcon = (FrameLayout) itemView.findViewById(R.id.fl_memeber_icon);
            rightArrow = itemView.findViewById(R.id.iv_right_arrow);

            divider = itemView.findViewById(R.id.divider);
            dividerEnd = itemView.findViewById(R.id.divider_end);
        }

        /**
         * The empty space and the divider above the row become visible or gone together.
         */
        public void showEmpty(){
            emptySpace.setVisibility(View.VISIBLE);
            dividerBegin.setVisibility(View.VISIBLE);
        }

        public void hideEmpty(){
            emptySpace.setVisibility(View.GONE);
            dividerBegin.setVisibility(View.GONE);
        }

        public void showDivider(int position){
        }

        /**
         * The middle and end dividers exclude each other, and binding calls one of these two
         * methods for every row.
         */
        public void showMiddleDivider(){
            divider.setVisibility(View.VISIBLE);
            dividerEnd.setVisibility(View.GONE);
        }

        public void showEndDivider(){
            divider.setVisibility(View.GONE);
            dividerEnd.setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemSelected() {
            // Paints the row with the selection color when the touch helper selects it.
            itemView.setBackgroundColor(mActivity.getResources().getColor(R.color.selected_color));
        }

        @Override
        public void onItemClear() {
        }

        @Override
        public void onClick(View v) {
            // The listener receives the clicked view, not a position. It may be unset, so it is
            // checked first.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v);
            }
        }
    }

    /**
     * The listener may be replaced or set to null at any time, because clicks read it only when
     * they happen.
     */
    public void setOnItemClickListener(RecyclerTableListAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

}
