/*
 * Shows each user's avatar in a permission member list, using a fixed drawable for entries that
 * stand for departments.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.Table;

public class PermissionMemberAdapter extends CommonAdapter<Table.User> {

    public PermissionMemberAdapter(Context mContext) {
	super(mContext);
    }

    @Override
    public void convertView(ViewHolder helper, Table.User user, int position) {
	SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) helper.getView(R.id.iv_permission_avatar);
	// A non-zero department id shows a fixed department drawable. Otherwise the avatar is parsed,
	// when present.
	if(user.getCompany_department_id() != 0){   // 如果是部门显示一个部门的图标
	    mSimpleDraweeView.setImageURI(Uri.parse("res://drawable/2130837803"));
	}else
	    mSimpleDraweeView.setImageURI(user.getAvatar() == null ? null : Uri.parse(user.getAvatar()));
    }

    @Override
    public int getItemLayoutId() {
	return R.layout.adapter_item_permission_member;
    }

}
