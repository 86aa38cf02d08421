/*
 * Shows space members in titled sections: header rows get the section title, and item rows get an
 * avatar, a name and an invite-status label. A row with a nonzero department id always gets a
 * fixed drawable; otherwise the avatar is chosen as the inner comment describes. getName picks the
 * display name from the member or the account. The constructor always uses fixed layouts and null
 * data, whatever is passed to it.
 */
package com.bratelin.company.adapter;

import android.net.Uri;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.SpaceMemberSection;
import com.bratelin.model2.User;

import java.util.List;

/**
 * 公司多个成员展示适配器
 */

public class CompanySpaceMemberAdapter extends BaseSectionQuickAdapter<SpaceMemberSection,BaseViewHolder> {


    public CompanySpaceMemberAdapter(int layoutResId, int sectionHeadResId, List<SpaceMember> data) {
        // The arguments are not used; the layouts are fixed and rows are supplied later.
        super(R.layout.adapter_item_company_space_member,R.layout.adapter_item_company_space_member_header, null);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SpaceMemberSection sectionItem) {
        helper.setText(R.id.header_title,sectionItem.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, SpaceMemberSection sectionItem) {
        SpaceMember item =sectionItem.t;
        User member = item.getMember();
        User account = item.getAccount();
        SimpleDraweeView sdv = helper.getView(R.id.icon);
        // Any nonzero department id shows the fixed drawable instead of a personal avatar.
        if (item.getDepartment_id() !=0) {
            sdv.setImageURI(Uri.parse("res://drawable/2130837803"));
        }else {
            // The member's avatar wins over the account's. If neither has one, the image is
            // cleared.
            if(member!=null && !TextUtils.isEmpty(member.getAvatar())){
                sdv.setImageURI(Uri.parse(member.getAvatar()));
            } else if(account!=null && !TextUtils.isEmpty(account.getAvatar())){
                sdv.setImageURI(Uri.parse(account.getAvatar()));
            } else {
                sdv.setImageURI((Uri) null);
            }
        }
        helper.setText(R.id.name, getName(account, member));
        // The invite status is read from the SpaceMember itself, not from its member or account.
        helper.setVisible(R.id.tv_company_member_invite_status, "unactive".equals(item.getStatus()));
    }

    /**
     * A non-null user is used even when its name, phone and email are all empty, in which case the
     * account is not consulted and "" is returned. Each source falls back from name to phone to
     * email; for example, a user with no name but a phone shows the phone.
     */
    private String getName(User account, User user) {
        String name = "";
        if (user != null) {
            if (!TextUtils.isEmpty(user.getName())) {
                name = user.getName();
            } else if (!TextUtils.isEmpty(user.getPhone())) {
                name = user.getPhone();
            } else if (!TextUtils.isEmpty(user.getEmail())) {
                name = user.getEmail();
            }
        } else if (account != null) {
            if (!TextUtils.isEmpty(account.getName())) {
                name = account.getName();
            } else if (!TextUtils.isEmpty(account.getPhone())) {
                name = account.getPhone();
            } else if (!TextUtils.isEmpty(account.getEmail())) {
                name = account.getEmail();
            }
        }
        return name;
    }
}
