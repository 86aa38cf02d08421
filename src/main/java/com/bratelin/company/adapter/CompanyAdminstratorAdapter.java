/*
 * Shows company administrators followed by a trailing "add" entry. setData appends a shared
 * sentinel with member id -100 to the list it is given before passing it on. convertView
 * recognises the sentinel by that id and draws it with a fixed drawable and no name. Real
 * administrators show their name and their avatar, or a fixed default drawable.
 */
package com.bratelin.company.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.CompanyAdministrator;

import java.util.List;

/**
 * 公司管理员展示适配器
 */

public class CompanyAdminstratorAdapter extends CommonAdapter<CompanyAdministrator> {

    /**
     * Shared sentinel for the "add administrator" cell, identified by the id -100.
     */
    public static final CompanyAdministrator ADD_COMPANY_ADMIN = new CompanyAdministrator(-100);

    public CompanyAdminstratorAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void setData(List<CompanyAdministrator> list) {
        if (list != null) {
            // Appends to the caller's own list, so the passed list grows by one; a null list is
            // passed on unchanged.
            list.add(list.size(),ADD_COMPANY_ADMIN);
        }
        super.setData(list);
    }

    @Override
    public void convertView(ViewHolder helper, CompanyAdministrator item, int position) {
        SimpleDraweeView avatarhead =  ((SimpleDraweeView) helper.getView(R.id.sdv_admin_avatar));
        // The sentinel is detected by id rather than by reference, so any item with id -100 is
        // drawn as the add cell.
        if(item.getCompany_member_id() == -100 ){
            avatarhead.setImageURI(Uri.parse("res://drawable/2130837869"));
            helper.setText(R.id.tv_admin_name,"");
        }else{
            helper.setText(R.id.tv_admin_name, item.getMember().getName());
            if(!TextUtils.isEmpty(item.getMember().getAvatar())){
                avatarhead.setImageURI(Uri.parse(item.getMember().getAvatar()));
            }else {
                avatarhead.setImageURI(Uri.parse("res://drawable/2130837804"));
            }
        }
    }

    @Override
    public CompanyAdministrator getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_company_adminstrator;
    }

}
