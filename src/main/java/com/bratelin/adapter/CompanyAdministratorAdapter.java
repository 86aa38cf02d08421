/*
 * Shows company administrators as avatar and name cells. When the viewer is an admin, the list
 * also gets a sentinel entry with member id -100, which is drawn with a fixed drawable and an
 * empty name. setAdmin must be called before setData, because the sentinel is added only while the
 * data is set.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.CompanyAdministrator;

import java.util.List;

public class CompanyAdministratorAdapter extends CommonAdapter<CompanyAdministrator> {
    public CompanyAdministratorAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void setData(List<CompanyAdministrator> data) {
        //只有管理员才能添加管理员
        if (data!=null&&isAdmin){
            // Appends to the caller's own list, so the sentinel appears in that list too, as its
            // last element.
            data.add(data.size(),ADD_COMPANY_ADMIN);
        }
        super.setData(data);
    }

    private boolean isAdmin;
    /**
     * Shared sentinel entry; convertView recognises it by its id -100, not by identity.
     */
    public static final CompanyAdministrator ADD_COMPANY_ADMIN = new CompanyAdministrator(-100);
    @Override
    public void convertView(ViewHolder helper, CompanyAdministrator item, int position) {
        SimpleDraweeView avatar = (SimpleDraweeView) helper.getView(R.id.sdv_admin_avatar);
        // -100 marks the "add administrator" placeholder entry
        if (item.getCompany_member_id()==-100){
            avatar.setImageURI(Uri.parse("res://drawable/2130837869"));
            helper.setText(R.id.tv_admin_name,"");
        }else {
            helper.setText(R.id.tv_admin_name, item.getMember().getName());
            // A null or empty avatar falls back to a bundled drawable.
            if (!TextUtils.isEmpty(item.getMember().getAvatar())) {
                avatar.setImageURI(Uri.parse(item.getMember().getAvatar()));
            } else {
                avatar.setImageURI(Uri.parse("res://drawable/2130837804"));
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

    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }
}
