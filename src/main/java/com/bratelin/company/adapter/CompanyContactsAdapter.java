/*
 * Binds each company member row to the member's avatar, or a fixed default drawable when the
 * avatar is empty, and to the member's name. It shows an admin badge only when the role is "admin"
 * and an invite-status label only when the status is "unactive".
 */
package com.bratelin.company.adapter;

import android.net.Uri;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.model2.CompanyMember;

/**
 * 公司多个成员展示适配器
 */

public class CompanyContactsAdapter extends BaseQuickAdapter<CompanyMember, BaseViewHolder> {


    public CompanyContactsAdapter() {
        // Starts with no data; rows are supplied later through the base adapter.
        super(R.layout.adapter_item_company_member, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, CompanyMember item) {
        CompanyMember.Member member = item.getMember();
        SimpleDraweeView sdv = helper.getView(R.id.icon);

        if (!TextUtils.isEmpty(member.getAvatar())) {
            sdv.setImageURI(Uri.parse(member.getAvatar()));
        } else {
            sdv.setImageURI(Uri.parse("res://drawable/2130837804"));
        }
        helper.setText(R.id.name, member.getName());
        helper.setVisible(R.id.manager, "admin".equals(member.getRole()));
        helper.setVisible(R.id.tv_company_member_invite_status, "unactive".equals(member.getStatus()));
    }
}
