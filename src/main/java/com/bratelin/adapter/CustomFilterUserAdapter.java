/*
 * Backs the user list of a filter screen: each row shows a user's avatar, name and a selection
 * mark. Callers fill it through setValues, addValues or addValue, and each of these notifies
 * attached views itself. getView reuses rows through a ViewHolder kept in the row's tag.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能 筛选中的可见人不可见人控件
 * 
 */
public class CustomFilterUserAdapter extends BaseAdapter {

	// 已选中的标签
	private final String SELECTED = "&#xe61e";
	// 未选中的标签
	private final String UN_SELECTED = "&#xe61f";
	/**
	 * Row order follows this list. getAllValues returns a new ArrayList, so callers cannot change
	 * the rows through it.
	 */
	private List<User> mListProfile = new ArrayList<User>();
	private LayoutInflater mLayoutInflater;

	public CustomFilterUserAdapter( Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Clearing first and then reusing addValues makes this a full replace, and attached views are
	 * notified twice. An empty list leaves the adapter empty, and a null list throws from addAll.
	 */
	public void setValues(List<User> value) {
		mListProfile.clear();
		addValues(value);
		notifyDataSetChanged();
	}

	public void addValues(List<User> value) {
		mListProfile.addAll(value);
		notifyDataSetChanged();
	}

	public void addValue(User value) {
		mListProfile.add(value);
		notifyDataSetChanged();
	}

	public List<User> getAllValues() {
		return new ArrayList<User>(mListProfile);
	}

	@Override
	public int getCount() {
		return mListProfile.size();
	}

	@Override
	public User getItem(int position) {
		return mListProfile.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;

		// Only a fresh row is inflated and looked up. Recycled rows reuse the holder from their
		// tag, so every convertView must come from this same layout.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.view_filter_contact, null);
			hodler.profileNameTextView = (TextView) convertView
					.findViewById(R.id.filter_user_name);
			hodler.photoImageView = (SimpleDraweeView) convertView
					.findViewById(R.id.filter_user_photo);
			hodler.profileSelectedTextView = (TextView) convertView
					.findViewById(R.id.filter_user_selector);
			// The selector text is drawn in the app's common typeface so that the entity
			// characters set on it below are rendered in that font.
			hodler.profileSelectedTextView.setTypeface(App.getInstance().getCommnonTypeface());
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		User profile = mListProfile.get(position);

		// An empty avatar clears the image, so a recycled row does not keep whatever image it
		// showed before.
		if (!TextUtils.isEmpty(profile.getAvatar())) {
			hodler.photoImageView.setImageURI(Uri.parse(profile.getAvatar()));
		} else {
			// A null Uri is passed explicitly so the empty case still goes through setImageURI
			// rather than leaving the old image.
			hodler.photoImageView.setImageURI((Uri) null);
		}
		hodler.profileNameTextView.setText(profile.getName());
		// 待完成 ：根据数据中的标示来选择选中的图片
		if (position / 2 == 0) {
			hodler.profileSelectedTextView.setText(Html.fromHtml(SELECTED));
		} else {
			hodler.profileSelectedTextView.setText(Html.fromHtml(UN_SELECTED));
		}
		return convertView;
	}

	class ViewHolder {
		SimpleDraweeView photoImageView;
		TextView profileNameTextView;
		TextView profileSelectedTextView;
	}
	
}
