/*
 * Backs an alphabetical contact picker in which each row shows a profile's name, avatar and
 * selection mark, plus a letter header on the first row of each letter. setData stores the
 * profiles, seeds the selection from the default-selected ids and builds a
 * letter-to-first-position map for the QuickSearchBar; it must be called before the list renders.
 * Ids are kept as strings in two lists. Default-selected ids are fixed and show their own mark,
 * while selected toggles the rest and refreshes the list. getSelectedContacts returns the live
 * selection, defaults included.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.view.QuickSearchBar;

import bratelin.api.user.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsSelecteAdapter extends BaseAdapter {
    private List<Profile> mProfiles = new ArrayList<>();
    private Context mContext;
    /**
     * Holds every selected id as a string, starting with the defaults. selected never removes an
     * id that is also in the defaults list.
     */
    private ArrayList<String> mSelectedUserID = new ArrayList<>();
    private ArrayList<String> mdefaultSelected = new ArrayList<>();
    private QuickSearchBar mQuickSearch;
    private HashMap<String, Integer> alphaIndexer;

    public ContactsSelecteAdapter(Context context) {
        mContext = context;
    }

    public void setData(QuickSearchBar quickSearch, List<Profile> profiles, ArrayList<String> defaultSelectedUser) {
        this.mQuickSearch = quickSearch;
        this.mProfiles = profiles;
        alphaIndexer = new HashMap<>();

        // Default ids go into both lists: the selection result includes them, and the second list
        // marks them as fixed.
        for(int m=0;m<defaultSelectedUser.size();m++){
            mSelectedUserID.add(defaultSelectedUser.get(m));
            mdefaultSelected.add(defaultSelectedUser.get(m));
        }
        // Records the first position at which each letter appears. For example, rows with letters
        // A, A, B give A→0 and B→2, which the quick-search bar receives for jumping.
        for (int count = 0; count < profiles.size(); count++) {
            String firstLetter = getAlpha(profiles.get(count).getFirstLetter());

            if (!alphaIndexer.containsKey(firstLetter)) {
                alphaIndexer.put(firstLetter, count);
            }
        }
        quickSearch.setAlphaIndexer(alphaIndexer);
    }

    @Override
    public int getCount() {
        return mProfiles.size();
    }

    public boolean isContains(String userid) {
        return mdefaultSelected.contains(userid);
    }

    /**
     * Takes the id as an Integer and compares its string form, so 42 becomes "42". Default ids are
     * ignored, and no refresh happens for them.
     */
    public void selected(Integer userid) {
        if (mdefaultSelected.contains("" + userid)) {  //如果包含默认选中id 就没反应 否则再检查选中列表  有就删除 没有就添加到选中列表
        } else {
            if (mSelectedUserID.contains("" + userid)) {
                mSelectedUserID.remove("" + userid);
            } else {
                mSelectedUserID.add("" + userid);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so later taps change what the caller holds.
     */
    public ArrayList<String> getSelectedContacts() {
        return mSelectedUserID;
    }

    @Override
    public Profile getItem(int position) {
        return mProfiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(mContext).inflate(R.layout.select_contact_item_layout, null);
            holder.mContactTv = (TextView) rowView.findViewById(R.id.view_filter_user_custom_name);
            holder.mImageIv = (SimpleDraweeView) rowView.findViewById(R.id.view_filter_user_custom_avator);
            holder.mSelecteImageIv = (ImageView) rowView.findViewById(R.id.view_filter_user_custom_unselected);
            holder.first_word = (TextView) rowView.findViewById(R.id.select_contact_word);
            holder.mWordView = rowView.findViewById(R.id.select_contact_word_layout);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        Profile profile = mProfiles.get(position);
        holder.mContactTv.setText(profile.getName());

        holder.mSelecteImageIv.setVisibility(View.VISIBLE);
        // Mark priority is default-selected first, then user-selected, then unselected.
        if (mdefaultSelected.contains("" + profile.getUserId())) {
            holder.mSelecteImageIv.setImageResource(R.drawable.defaultselected);
        } else {
            if (mSelectedUserID.contains("" + profile.getUserId())) {
                holder.mSelecteImageIv.setImageResource(R.drawable.selected);
            } else {
                holder.mSelecteImageIv.setImageResource(R.drawable.noselected);
            }

        }

        holder.mImageIv.setImageResource(R.drawable.icon_user);
        // The header shows when this row's letter differs from the previous row's. At position 0
        // the previous letter is " ", which getAlpha never returns, so the first row always gets a
        // header.
        String text = getAlpha(profile.getFirstLetter());
        String pre = "";
        if (position - 1 >= 0) {
            pre = getAlpha(mProfiles.get(position - 1).getFirstLetter());
        } else {
            pre = " ";
        }
        if (!pre.equals(text)) {
            holder.mWordView.setVisibility(View.VISIBLE);
            holder.first_word.setVisibility(View.VISIBLE);
            holder.first_word.setText(text);
        } else {
            holder.mWordView.setVisibility(View.GONE);
            holder.first_word.setVisibility(View.GONE);
        }

        // Replaces the icon_user placeholder set above with the profile image's link.
        holder.mImageIv.setImageURI(Uri.parse(profile.getImage().getPermaLink()));
        return rowView;
    }

    static class ViewHolder {
        TextView mContactTv;
        SimpleDraweeView mImageIv;
        ImageView mSelecteImageIv;
        TextView first_word;
        View mWordView;
    }

    /**
     * Maps a first letter to its header key. Null or blank gives "#", a leading English letter is
     * upper-cased, and anything else gives "#"; for example, " bob" gives "B" and "3d" gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }
}
