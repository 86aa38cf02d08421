/*
 * Lists users for multi-selection, each row showing a name, an avatar and a glyph that tells
 * whether that user's id is among the selected ids. setValue loads both the users and the selected
 * ids, and update swaps only the ids. Neither calls notifyDataSetChanged, so the caller has to
 * refresh the list after either one. getItemId returns the user id, so each row is identified by
 * its user.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.User;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.domain.field.CategoryField;

import java.util.ArrayList;
import java.util.List;

public class ItemUserListAdapter extends BaseAdapter {

    static class ViewHolder{
        TextView titleTextView;
        TextView checkboxTextView;
        SimpleDraweeView avatar;
    }

    private ArrayList<User> mItems = new ArrayList<User>();
    /**
     * Selected user ids, copied in by setValue or update; every row bind scans them linearly.
     */
    private List<Long> values=new ArrayList<Long>();
    private CategoryField mField;
    private Context mContext;
    private Boolean mHasChanged = false;

    public ItemUserListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Both lists are copied, so later edits to the caller's lists are not seen; ArrayList.addAll
     * throws on a null argument.
     */
    public void setValue(List<User> allUser,List<Long> selectedUser){
        mItems.clear();
        mItems.addAll(allUser);
        values.clear();
        values.addAll(selectedUser);
    }
    public void update(List<Long> selectedUser){
        values.clear();
        values.addAll(selectedUser);
    }

    public CategoryField getField() {
        return mField;
    }

    public boolean hasChanged() {
        return mHasChanged;
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public User getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        long id;
        // A null entry falls back to its position as the id.
        User spaceMember = mItems.get(position);
        if(spaceMember != null){
            HBDebug.v("jeff","spaceMember!=null");
            id = mItems.get(position).getUserId();
        }else{
            HBDebug.v("jeff","spaceMember==null");
            id = position;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_user_list, null);
            holder.avatar= (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            holder.checkboxTextView = (TextView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User item = mItems.get(position);

        holder.titleTextView.setText(item.getName());
        holder.checkboxTextView.setTypeface(App.getInstance().getCommnonTypeface());
        holder.avatar.setImageURI(Uri.parse(item.getAvatar()));
        boolean isChecked=false;
        // Compares unboxed longs, since == on two Long objects would compare identity. The cost
        // per bind is the number of selected ids.
        for(int i=0;i<values.size();i++){
            if(values.get(i).longValue()==item.getUserId()){
                HBDebug.v("jeff","cehcek values:"+item.getUserId());
                isChecked=true;
                break;
            }
        }
        // Each entity becomes a single character drawn in the common typeface set above, one for
        // checked and one for unchecked.
        if(isChecked){
            holder.checkboxTextView.setText(Html.fromHtml("&#xe606"));
        }else{
            holder.checkboxTextView.setText(Html.fromHtml("&#xe61d"));
        }

        return convertView;
    }
}
