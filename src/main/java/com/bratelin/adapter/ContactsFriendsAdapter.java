/*
 * Feeds a pinned-section contact list in which each row is either an alphabet header or a contact
 * with an invite action button. getView picks the row type from the model itself. Header rows are
 * inflated here with their own holder, and contact rows go to the base adapter, where
 * onCreateItemView finds the row's widgets and onCreateItemData binds the avatar, name, phone,
 * status and click tag. A click on the action view is forwarded to the listener given through
 * setOnActionViewClickListener, together with an InviteDataView describing the row; until a
 * listener is set, clicks do nothing.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.AbstractBaseAdapter;
import com.bratelin.model2.ContactsModel;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.ContactFriendActionTextView;
import com.bratelin.view.PinnedSectionListView;

public class ContactsFriendsAdapter extends AbstractBaseAdapter<ContactsModel, ContactsFriendsAdapter.ViewHolder> implements PinnedSectionListView.PinnedSectionListAdapter{

    /**
     * Pixel size read from the contact_friend_action_text_size dimension at construction; it is
     * public so owners of the adapter can read it.
     */
    public int singleTextWidth = 0;
    /**
     * View type ids returned by getItemViewType; getViewTypeCount reports two, so the list
     * recycles header rows and contact rows separately.
     */
    public static final int SECTION = 0;
    public static final int ITEM = 1;

    public ContactsFriendsAdapter(Context mContext) {
        super(mContext);
        singleTextWidth = mContext.getResources().getDimensionPixelSize(R.dimen.contact_friend_action_text_size);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_contact_friends;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isPinnedAlphabet(position) ? SECTION : ITEM;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parentview) {
        View result = null;
        int view_type = getItemViewType(pos);
        // The list only hands back a convertView of the same view type, so a recycled header
        // always carries the SectionViewHolder tag set below.
        if (view_type == SECTION) {
            SectionViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new SectionViewHolder();
                convertView = getInflater().inflate(R.layout.adapter_item_contact_pinned_header, null);
                viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_header_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SectionViewHolder) convertView.getTag();
            }
            // The header text is the item's first letter, or an empty string when the item is
            // null.
            String alphabet = getFirstLetter(pos);
            viewHolder.mTextView.setText(alphabet);
            result = convertView;
        } else {
            // Contact rows follow the base adapter's layout and holder path.
            result = super.getView(pos, convertView, parentview);
        }
        return result;
    }

    /**
     * Set as the action view's tag, so the click listener knows which position and model were
     * tapped and can drive that row's invite spinner.
     */
    public class InviteDataView{
        public int position;
        public ContactsModel contactsModel;
        public ProgressBar inviteProgressbar;

        public InviteDataView(int position, ContactsModel contactsModel, ProgressBar inviteProgressbar){
            this.position = position;
            this.contactsModel = contactsModel;
            this.inviteProgressbar = inviteProgressbar;
        }
    }

    @Override
    protected void onCreateItemView(int position, ViewHolder viewHolder, View view) {
        viewHolder.ivAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        viewHolder.tvName = (TextView) view.findViewById(R.id.tv_contact_name);
        viewHolder.tvPhone = (TextView) view.findViewById(R.id.tv_contact_friend_phone);
        viewHolder.tvState = (TextView) view.findViewById(R.id.tv_contact_friend_state);
        viewHolder.tvAction = (ContactFriendActionTextView) view.findViewById(R.id.tv_contact_friend_action);
        viewHolder.inviteProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_invite_friend);

    }

    @Override
    protected void onCreateItemData(View view, ViewHolder viewHolder, int position) {
        ContactsModel model = getItem(position);
        if (model == null) return;
        if (TextUtils.isEmpty(model.getAvatar())) {
            viewHolder.ivAvatar.setImageResource(R.drawable.default_round_avatar);
        } else {
            viewHolder.ivAvatar.setImageURI(Uri.parse(model.getAvatar()));
        }
        viewHolder.tvName.setText(model.getName());
        viewHolder.tvPhone.setText(model.getPhone());
        viewHolder.tvPhone.setTag(model.getPhone());

        // The tag was set to this same phone just above, so on each rebind the action label is
        // reset to the model's status and the invite spinner is hidden; a recycled row therefore
        // keeps no earlier contact's spinner.
        if(model.getPhone().equals(viewHolder.tvPhone.getTag())){
            viewHolder.tvAction.setStatus(model.getStatus());
            viewHolder.inviteProgressBar.setVisibility(View.GONE);
        }

        // Joined contacts get a disabled action view. Others are enabled and get a fresh
        // InviteDataView on each bind, so a click reports the position and model currently shown.
        if (model.getStatus() == ContactsModel.Status.JOINED) {
            viewHolder.tvAction.setEnabled(false);
        } else {
            viewHolder.tvAction.setEnabled(true);
            viewHolder.tvAction.setTag(new InviteDataView(position, model, viewHolder.inviteProgressBar));
            viewHolder.tvAction.setOnClickListener(onActionClickListener);
        }

        // Only contacts still being invited show the waiting-for-verification line.
        if (model.getStatus() == ContactsModel.Status.INVITING) {
            viewHolder.tvState.setVisibility(View.VISIBLE);
            viewHolder.tvState.setText(R.string.waiting_for_verified);
        } else {
            viewHolder.tvState.setVisibility(View.GONE);
        }
    }

    /**
     * One listener is shared by every enabled action view. It reads the row data from the clicked
     * view's tag and drops the click when no outside listener is set.
     */
    private View.OnClickListener onActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(onActionViewClickListener != null){
                onActionViewClickListener.onActionViewClick(v, (InviteDataView) v.getTag());
            }
        }
    };



    static class ViewHolder {
        TextView tvName;
        TextView tvPhone;
        TextView tvState;
        ContactFriendActionTextView tvAction;
        SimpleDraweeView ivAvatar;
        ProgressBar inviteProgressBar;
    }

    private String getFirstLetter(int pos) {
        String result = "";
        if (getItem(pos) != null) {
            result = getItem(pos).getFirstLetter();
        }
        return result;
    }

    /**
     * A row is a header when the model has no pinyin, no name and an empty phone. A null item, or
     * any one of those present, makes it a contact row. For example, a model holding only a first
     * letter such as "B" is treated as a header and displays "B".
     */
    private boolean isPinnedAlphabet(int pos) {
        boolean result = false;
        if (getItem(pos) != null) {
            ContactsModel user = getItem(pos);
            if (user.getPinyin() == null && user.getName() == null && TextUtils.isEmpty(user.getPhone())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Tells PinnedSectionListView that only SECTION rows are pinned.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == SECTION;
    }


    /**
     * Alphabetic section header view holder
     */
    class SectionViewHolder {
        TextView mTextView;
    }

    private OnActionViewClickListener onActionViewClickListener;
    /**
     * Callback for taps on an enabled action view; it receives the tapped view and its
     * InviteDataView.
     */
    public static interface OnActionViewClickListener{
        public void onActionViewClick(View actionView , InviteDataView inviteDataView);
    }

    public void setOnActionViewClickListener(OnActionViewClickListener onActionViewClickListener) {
        this.onActionViewClickListener = onActionViewClickListener;
    }
}
