/*
 * Shows space members as avatar cells with names, using the administrator-item layout. setData
 * copies the given members and, when isAdmin is set, appends a shared marker member. convertView
 * recognises the marker by reference and draws it as the add icon. A click goes to the listener as
 * either a member click or an add click. setAdmin must come before setData, because only setData
 * adds the marker.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.SpaceMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Space members as avatars in a grid; an admin also gets a last "add member" cell. Same look as
 * CompanyAdministratorAdapter.
 */
public class SpaceMemberGridAdapter extends CommonAdapter<SpaceMember> {

    /**
     * Matched by reference only, so a real member with equal fields is never taken for the add
     * cell.
     */
    private static final SpaceMember ADD_SPACE_MEMBER = new SpaceMember();
    private boolean isAdmin;
    private OnSpaceMemberClickListener mOnSpaceMemberClickListener;

    public SpaceMemberGridAdapter(Context context) {
        super(context);
    }

    /**
     * Takes effect only at the next setData; the current list keeps or lacks its add cell until
     * then.
     */
    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    /** Copies the list; an admin's copy ends with the add cell. */
    @Override
    public void setData(List<SpaceMember> data) {
        // Copying keeps the marker out of the caller's list. A null list gives only the add cell
        // for an admin, or an empty grid otherwise.
        List<SpaceMember> list = new ArrayList<>();
        if (data != null) {
            list.addAll(data);
        }
        if (isAdmin) {
            list.add(ADD_SPACE_MEMBER);
        }
        super.setData(list);
    }

    public void setOnSpaceMemberClickListener(OnSpaceMemberClickListener listener) {
        mOnSpaceMemberClickListener = listener;
    }

    @Override
    public void convertView(ViewHolder helper, final SpaceMember item, int position) {
        SimpleDraweeView avatar = (SimpleDraweeView) helper.getView(R.id.sdv_admin_avatar);
        final boolean isAdd = item == ADD_SPACE_MEMBER;
        if (isAdd) {
            avatar.setImageURI(Uri.parse("res://drawable/" + R.drawable.icon_add_administrator));
            // The name is cleared because this row may be reused from a member cell.
            helper.setText(R.id.tv_admin_name, "");
        } else {
            helper.setText(R.id.tv_admin_name, item.getAvailableName());
            String url = item.getMember() == null ? null : item.getMember().getAvatar();
            avatar.setImageURI(Uri.parse(TextUtils.isEmpty(url) ? "res://drawable/" + R.drawable.default_round_avatar : url));
        }
        // Each bind sets a new listener, replacing the one from the row's earlier item, so a click
        // acts on the item now shown.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still gets the click.
                if (mOnSpaceMemberClickListener == null) {
                    return;
                }
                if (isAdd) {
                    mOnSpaceMemberClickListener.onAddSpaceMemberClick();
                } else {
                    mOnSpaceMemberClickListener.onSpaceMemberClick(item);
                }
            }
        });
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_company_adminstrator;
    }

    public interface OnSpaceMemberClickListener {
        void onSpaceMemberClick(SpaceMember spaceMember);

        void onAddSpaceMemberClick();
    }
}
