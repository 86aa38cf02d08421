/*
 * Binds ItemStream entries to list rows. getView inflates a row only once, keeps its child views
 * in a ViewHolder stored as the row's tag, and on every call refills text, visibility, background
 * and avatar from the entry at that position. Rows are recycled, so every field is set in every
 * branch and nothing from a previous entry lingers.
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
import com.bratelin.model2.ItemStream;
import com.bratelin.tools.HBUtils;

import java.util.List;

public class SpaceStreamAdapter extends MyBaseAdapter<ItemStream> {
	private static String TAG = SpaceStreamAdapter.class.getSimpleName();

	public SpaceStreamAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows. getItem and getView index mDataList directly, so they
		// depend on being called only for positions below this count.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and searched for its views; a recycled convertView already
		// carries its ViewHolder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_layout_email_pics, null);
			holder.mText = (TextView) convertView.findViewById(R.id.address);
			holder.mContent = (TextView) convertView.findViewById(R.id.member_line_up);
			holder.mTriangleView = convertView.findViewById(R.id.arrow);
			holder.mTime = (TextView) convertView.findViewById(R.id.member);
			holder.mItemName = (TextView) convertView.findViewById(R.id.member_line_down);
			holder.mAvatar = (SimpleDraweeView) convertView.findViewById(R.id.pull_to_zoom_list_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ItemStream itemStream = mDataList.get(position);
		holder.mText.setText(itemStream.getText());

		// Only comment_created entries can show body text and the arrow view; every other action
		// hides both.
		if ("comment_created".equals(itemStream.getObjectAction())) {
			List<String> content = itemStream.getContent();
			int contentSize = content.size();
			if (contentSize == 0) {
				holder.mContent.setVisibility(View.GONE);
				holder.mTriangleView.setVisibility(View.GONE);
			} else {
				// Joins the content strings with a blank line between them and none after the
				// last: ["a", "b"] becomes "a\n\nb".
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < contentSize; i++) {
					builder.append(content.get(i));
					if (i != (contentSize - 1)) {
						builder.append("\n\n");
					}
				}
				String contentString = builder.toString();
				// A join of only whitespace, such as [" ", ""], is treated like no content and
				// hidden.
				if (contentString.trim().isEmpty()) {
					holder.mContent.setVisibility(View.GONE);
					holder.mTriangleView.setVisibility(View.GONE);
				} else {
					holder.mContent.setVisibility(View.VISIBLE);
					holder.mTriangleView.setVisibility(View.VISIBLE);
					holder.mContent.setText(contentString);
				}
			}
		} else {
			holder.mContent.setVisibility(View.GONE);
			holder.mTriangleView.setVisibility(View.GONE);
		}

		holder.mTime.setText(HBUtils.getDateSub(itemStream.getCreatedOnLong()));
		// With an app, the row shows its name on a bordered background; without one, the name is
		// emptied and the status bar colour is set.
		if (itemStream.getApp() != null) {
			holder.mItemName.setText(itemStream.getApp().getName());
			convertView.setBackgroundResource(R.drawable.bg_rectangle_transparent_white_line_normal);
		} else {
			holder.mItemName.setText("");
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.statusbar_bg));
		}

		if (itemStream.getCreatedBy() != null && itemStream.getCreatedBy().getAvatar() != null) {
			holder.mAvatar.setImageURI(Uri.parse(itemStream.getCreatedBy().getAvatar().getMediumLink()));
		} else {
			// Clearing the image keeps a recycled row from showing the previous creator's avatar.
			holder.mAvatar.setImageURI((Uri) null);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView mText;
		TextView mContent;
		TextView mTime;
		TextView mItemName;
		SimpleDraweeView mAvatar;
		View mTriangleView;
	}
}
