/*
 * Lists contact entries, each a line of text beside an icon drawable, from a list handed to the
 * constructor. getView inflates a fresh row for every position and hides the divider on the last
 * one.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelin.R;

import java.util.ArrayList;

public class InformationAdapter extends BaseAdapter {
	/**
	 * Drawable resource ids that can be put in an entry's icon field.
	 */
	public static final int ICON_EMAIL = R.drawable.icon_email;
	public static final int ICON_MOBILE = R.drawable.icon_mobile;
	public static final int ICON_PHONE = R.drawable.icon_briefcases;
	/**
	 * The constructor replaces this with the list it is given, which the adapter keeps and reads
	 * directly.
	 */
	ArrayList<InformationAdapterContacts> mContactList = new ArrayList<InformationAdapter.InformationAdapterContacts>();

	private Context mContext;

	public InformationAdapter(Context context,
			ArrayList<InformationAdapterContacts> contactList) {
		super();
		this.mContactList = contactList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public InformationAdapterContacts getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class InformationAdapterContacts {
		public String content;
		public int icon;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// No convertView is reused, so the divider hidden below on the last row never carries over
		// to another position.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.adapter_info_item, null);
		TextView contentTextView = (TextView) convertView
				.findViewById(R.id.info_item_content);
		ImageView iconImageView = (ImageView) convertView
				.findViewById(R.id.info_item_icon);
		InformationAdapterContacts contacts = mContactList.get(position);
		contentTextView.setText(contacts.content);
		iconImageView.setImageResource(contacts.icon);
		// Only the last entry drops its divider: with three entries, position 2 passes because 2 +
		// 1 == 3.
		if (position + 1 == mContactList.size()) {
			convertView.findViewById(R.id.info_line).setVisibility(View.GONE);
		}

		return convertView;
	}

}
