/*
 * Binds a list of space members under a single sticky header that shows the member count. setData
 * records the count that getHeaderView prints. convertView picks each row's label, dimming and
 * avatar from the member's role and status. For invitations, when the viewer is an admin, the row
 * shows an action button. Its tag is an InviteDataView, so the OnSpaceMemberActionClickListener
 * registered by the owner can find the row's position, member and progress bar.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.model2.ContactsModel;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.view.ContactFriendActionTextView;
import com.bratelin.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class SpaceMemberListAdapter extends CommonAdapter<SpaceMember> implements StickyListHeadersAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Read each time a row is bound. Changing it through setIsAdmin does not redraw rows, so only
     * rows bound afterwards reflect the new value.
     */
    boolean isAdmin = false;
    private int mMemberCount;

    private OnSpaceMemberActionClickListener memberActionClickListener;

    public SpaceMemberListAdapter(Context context) {
        super(context);

        mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_space_member_list_item;
    }

    /**
     * The size is read after the superclass stores the list, so data must not be null. The count
     * feeds the header text.
     */
    @Override
    public void setData(List<SpaceMember> data) {
        super.setData(data);
        mMemberCount = data.size();
    }

    @Override
    public void convertView(com.bratelin.adapter.base.ViewHolder helper, SpaceMember item, int position) {
        SimpleDraweeView mImIcon = (SimpleDraweeView) helper.getView(R.id.icon);
        TextView mTvName = (TextView) helper.getView(R.id.name);
        TextView mTvManager = (TextView) helper.getView(R.id.manager);
        View mDivide = helper.getView(R.id.divide_line);
        ContactFriendActionTextView mActionTextView = (ContactFriendActionTextView) helper.getView(R.id.tv_space_member_action);
        ProgressBar mProgressbar = (ProgressBar) helper.getView(R.id.progressbar_invite_member);

        User account = item.getAccount();
        User user = item.getMember();
        // Only the exact role string "admin" shows the manager label. Any other role, including
        // null, hides it.
        if ("admin".equals(item.getRole())) {
            mTvManager.setVisibility(View.VISIBLE);

        } else {
            mTvManager.setVisibility(View.GONE);
        }
        // An inviting member is dimmed to 70% alpha, and the name view is marked selected. The
        // display name falls back through getName and gets the invited suffix.
        if ("inviting".equals(item.getStatus())) {
            mImIcon.setAlpha(0.7f);
            mTvName.setSelected(true);
            String name = getName(account, user);
            mTvName.setText(name + mContext.getString(R.string.invited));
            if (isAdmin) {
                mActionTextView.setVisibility(View.VISIBLE);
                mActionTextView.setStatus(ContactsModel.Status.INVITING);
                // The tag carries the row's position, member and progress bar, so the listener can
                // act on the right row and show progress. The listener receives only the clicked
                // view.
                mActionTextView.setTag(new InviteDataView(position, item, mProgressbar));
                mActionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberActionClickListener != null) {
                            memberActionClickListener.onActionClick(v);
                        }
                    }
                });
            } else {
                mActionTextView.setVisibility(View.GONE);
            }

        } else {
            mImIcon.setAlpha(1f);
            mTvName.setSelected(false);
            // Joined members show only the member's own name, with no phone or email fallback. A
            // missing member gives an empty label.
            if (item.getMember() != null) {
                mTvName.setText(item.getMember().getName());
            } else {
                mTvName.setText("");
            }

            mActionTextView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }
        // The member's avatar takes priority, then the account's avatar, then a built-in default
        // image.
        if (user != null && user.getAvatar() != null) {
            mImIcon.setImageURI(Uri.parse(user.getAvatar()));
        } else {
            if (account != null && account.getAvatar() != null) {
                mImIcon.setImageURI(Uri.parse(account.getAvatar()));
            } else {
                // 默认头像
                mImIcon.setImageURI(Uri.parse("res://drawable/2130837804"));
            }
        }

        // The divider is hidden under the last row only. It is reset on every bind because rows
        // are recycled.
        if (position == getCount() - 1) {
            mDivide.setVisibility(View.GONE);
        } else {
            mDivide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the member over the account and, within the chosen user, tries name, then phone,
     * then email. A non-null member whose fields are all empty yields "" without checking the
     * account.
     */
    private String getName(User account, User user) {
        String name = "";
        if (user != null) {
            if (!TextUtils.isEmpty(user.getName())) {
                name = user.getName();
            } else {
                if (!TextUtils.isEmpty(user.getPhone())) {
                    name = user.getPhone();
                } else {
                    if (!TextUtils.isEmpty(user.getEmail())) {
                        name = user.getEmail();
                    }
                }
            }
        } else if (account != null) {
            if (!TextUtils.isEmpty(account.getName())) {
                name = account.getName();
            } else {
                if (!TextUtils.isEmpty(account.getPhone())) {
                    name = account.getPhone();
                } else {
                    if (!TextUtils.isEmpty(account.getEmail())) {
                        name = account.getEmail();
                    }
                }
            }
        }
        return name;
    }

    public void setIsAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setOnMemberActionClickListener(OnSpaceMemberActionClickListener listener) {
        memberActionClickListener = listener;
    }

    /**
     * Every row returns the same id, so the list shows one header above all members.
     */
    @Override
    public long getHeaderId(int i) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.space_member_list_header, null);
            holder.mTextView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Example: with five members set, the header reads the members label followed by " (5)".
        holder.mTextView.setText(mContext.getString(R.string.is_memeber) + " (" + mMemberCount + ")");
        return convertView;
    }

    static class HeaderViewHolder {
        TextView mTextView;
    }

    static class ViewHolder {
        SimpleDraweeView mImIcon;
        TextView mTvName;
        TextView mTvManager;
        ContactFriendActionTextView mActionTextView;
        ProgressBar mProgressbar;
        View mDivide;
    }

    public interface OnSpaceMemberActionClickListener {
        void onActionClick(View v);
    }

    /**
     * A non-static inner class attached as the action button's tag so a click handler can recover
     * the row's data.
     */
    public class InviteDataView {

        public int position;
        public SpaceMember spaceMember;
        public ProgressBar inviteProgressbar;

        public InviteDataView(int position, SpaceMember spaceMember, ProgressBar inviteProgressbar) {
            this.position = position;
            this.spaceMember = spaceMember;
            this.inviteProgressbar = inviteProgressbar;
        }
    }
}
