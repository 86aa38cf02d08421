/*
 * Lists an item's followers with avatar, name and a tag marking the creator or the signed-in user,
 * extending MoreBaseAdapter so that positions it reports as more positions are drawn by its
 * getMoreView. setValue replaces the whole list and notifies the view. The creator id comes from
 * the constructor, and the user id is read once from AuthorizationManager when the adapter is
 * built.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Followers;

import java.util.ArrayList;

public class ItemFollowersListAdapter extends MoreBaseAdapter {
    private ArrayList<Followers.Follows> mItems = new ArrayList<>();
    private Context mContext;
    /**
     * getItem returns this value, boxed, for more positions; this class never assigns it, so it is
     * 0 there.
     */
    private int mMoreValue;
    private int mCreateById;
    private int mUserId;

    public ItemFollowersListAdapter(Context context, int createById) {
        mContext = context;
        mCreateById = createById;
        // Read once here, so a later change of signed-in user is not reflected in this adapter.
        mUserId = AuthorizationManager.getInstance().getUserId();
    }

    /**
     * Clears the list before addAll, so a null argument throws after the old items are already
     * gone.
     */
    public void setValue(ArrayList<Followers.Follows> allUser) {
        mItems.clear();
        mItems.addAll(allUser);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Normal positions index mItems directly, so they must stay below getListCount.
        return isMorePosition(position) ? mMoreValue : mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (isMorePosition(position)) {
            view = getMoreView(position, convertView, parent);
        } else {
            ViewHolder holder;
            // Reuses convertView and its tagged holder when one is given; the more row takes the
            // other branch, so a recycled view reaching here is expected to carry a ViewHolder
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_followers, null);
                holder.avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
                holder.titleTextView = (TextView) view.findViewById(R.id.name);
                holder.extraInfo = (TextView) view.findViewById(R.id.extra_info);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            Followers.Follows item = mItems.get(position);
            holder.titleTextView.setText(item.getUser().getName());
            // The creator check comes first, so a signed-in user who is also the creator is tagged
            // as creator, not as "me".
            if (item.getUser().getUserId() == mCreateById) {
                holder.extraInfo.setVisibility(View.VISIBLE);
                holder.extraInfo.setText("(创建者)");
            } else if (item.getUser().getUserId() == mUserId) {
                holder.extraInfo.setVisibility(View.VISIBLE);
                holder.extraInfo.setText("(我)");
            } else {
                // Hidden rather than left as it was, so a recycled row does not keep an earlier
                // tag.
                holder.extraInfo.setVisibility(View.GONE);
            }
            holder.avatar.setImageURI(Uri.parse(item.getUser().getAvatar()));
        }
        return view;
    }

    @Override
    public int getListCount() {
        // Counts followers only; any more row is left to the base class.
        return mItems.size();
    }

    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView titleTextView;
        TextView extraInfo;
    }
}
