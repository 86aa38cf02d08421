/*
 * Feeds a PinnedSectionListView with a mix of section header rows and company member rows, both
 * drawn from CompanyMemberSection entries whose isHeader flag picks the view type. Header rows are
 * built here and pin to the top while scrolling. Member rows show an avatar, a name and an action
 * icon, and send taps to an OnMemberActionListener that callers set beforehand. The counting
 * helpers read the same data and treat a "delete" right as the admin mark.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMemberSection;
import com.bratelin.view.PinnedSectionListView;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class ManageAdministratorAdapter extends CommonAdapter<CompanyMemberSection> implements PinnedSectionListView.PinnedSectionListAdapter {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    OnMemberActionListener onMemberActionListener;

    public ManageAdministratorAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Headers skip the base class and are built by getHeaderView; every other row is handed to
        // CommonAdapter's getView.
        return getItemViewType(position) == VIEW_TYPE_HEADER
                ? getHeaderView(position, convertView, parent)
                : super.getView(position, convertView, parent);
    }

    @Override
    public void convertView(final ViewHolder helper, final CompanyMemberSection item, final int position) {
        final CompanyMember companyMemberWrapper = item.data;
        final CompanyMember.Member member = companyMemberWrapper.getMember();
        final CommonIconTextView actionIcon = helper.getView(R.id.common_tv_action);

        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMemberActionListener != null) {
                    // The flag sent to the listener comes from the wrapper's rights containing
                    // "delete". The icon below is picked by the member's role instead, so the two
                    // can disagree for the same row.
                    onMemberActionListener.onMemberAction(item, companyMemberWrapper.getRights().contains("delete"), position);
                }

            }
        });

        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMemberActionListener != null) {
                    onMemberActionListener.onMemberClick(companyMemberWrapper);
                }
            }
        });


        // Only a role exactly equal to "admin" gets the icon_jian glyph; any other role, including
        // null, gets icon_jia.
        if ("admin".equals(member.getRole())) {
            actionIcon.setIcon("&#x" + getString(R.string.icon_jian));
        } else {
            actionIcon.setIcon("&#x" + getString(R.string.icon_jia));
        }
        SimpleDraweeView avatar = helper.getView(R.id.icon);
        if (!TextUtils.isEmpty(member.getAvatar())) {
            avatar.setImageURI(Uri.parse(member.getAvatar()));
        } else {
            avatar.setImageURI(Uri.parse("res://drawable/" + R.drawable.rabbit_avatar_default));
        }
        helper.setText(R.id.name, member.getName());
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with the two constants, since getItemViewType returns only 0 or 1.
        return 2;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_add_administrator_list_item;
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A fresh header view is inflated on every call; the recycled convertView is not reused.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_add_administrator_list_item_title, null);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.header_title);
        CompanyMemberSection item = getItem(position);
        titleTextView.setText(item.title);
        return convertView;
    }

    public boolean isAdministrator(int position) {
        CompanyMemberSection item = getItem(position);
        return item.data.getRights().contains("delete");

    }


    public int getAdminNumber() {
        int result = 0;
        // Walks every entry in getData(), header rows included, and reads data's rights on each
        // one.
        for (CompanyMemberSection memberEntity : getData()) {
            if (memberEntity.data.getRights().contains("delete")) {
                ++result;
            }
        }

        return result;
    }

    public int getMemberNumber() {
        // This subtracts the number of header rows and the admin count from the row count.
        // With 10 rows, 2 headers and 3 admins it gives 10 - 2 - 3 = 5.
        int headerCount = 0;
        for (CompanyMemberSection section : getData()) {
            if (section.isHeader) {
                ++headerCount;
            }
        }
        return getCount() - headerCount - getAdminNumber();
    }

    public OnMemberActionListener getOnMemberActionListener() {
        return onMemberActionListener;
    }

    public void setOnMemberActionListener(OnMemberActionListener onMemberActionListener) {
        this.onMemberActionListener = onMemberActionListener;
    }

    @Override
    public int getItemViewType(int position) {
        CompanyMemberSection item = getItem(position);

        // isHeader alone decides the type, so header entries never reach convertView for binding.
        return item.isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top of the list.
        return viewType == VIEW_TYPE_HEADER;
    }


    public static interface OnMemberActionListener {

        /**
         * Receives the tapped section, whether its member holds the "delete" right, and the row
         * position captured at bind time.
         */
        void onMemberAction(CompanyMemberSection memberEntity, boolean isAdministrator, int position);

        void onMemberClick(CompanyMember member);
    }
}
