/*
 * Builds one row of a filter list for a created-by field, using the same user-row layout as the
 * contact filter and rebinding it per position. Each position indexes the field's values directly,
 * with no preset or is-set ranges. The row shows an avatar, a name and a selected marker based on
 * the field's selected list.
 */
package com.bratelin.view.field;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.model.appvalue.field.AppValueCreatedByField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model2.User;

import java.util.List;

public class CreatedByFieldView extends BaseFieldView {
	private ViewHolder mHolder;
	private View mView;
	private AppValueCreatedByField mField;
	private List<User> mSelectedList;
	private int mPosition = -1;

	public static class ViewHolder {
		SimpleDraweeView photoImageView;
		TextView nameTextView;
		ImageView userChoiceButton;
		View lineView;
		RelativeLayout isSet;
	}

	public CreatedByFieldView(View view, AppValueField field, LayoutInflater mInflater) {
		mView = view;
		mField = (AppValueCreatedByField) field;
		// The selected list is fetched once here, so later binds compare against this same list
		// object.
		mSelectedList = mField.getSelectedValues();
		// mView becomes a new row inflated from view_filter_user_custom with no parent, and
		// getView returns it.
		mView = mInflater.inflate(R.layout.view_filter_user_custom, null);
		mHolder = new ViewHolder();
		mHolder.photoImageView = (SimpleDraweeView) mView.findViewById(R.id.view_filter_user_custom_avator);
		mHolder.nameTextView = (TextView) mView.findViewById(R.id.view_filter_user_custom_name);
		mHolder.userChoiceButton = (ImageView) mView.findViewById(R.id.view_filter_category_button);
		mHolder.lineView = mView.findViewById(R.id.view_filter_user_custom_line);
		// 初始化是否设置
		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void buildView(int position) {
		// Every bind hides the layout's is-set block because this view only binds user rows.
		mHolder.isSet.setVisibility(View.GONE);
		mPosition = position;
		User user = mField.getValue(mPosition);

		// The avatar is chosen as for contact rows: id -1 gets default_round_avatar, a null avatar
		// gets icon_user, and any other avatar is loaded as a URI.
		if (user != null && user.getUserId() == -1) {
			mHolder.photoImageView.setImageResource(R.drawable.default_round_avatar);
		} else {
			if (user.getAvatar() == null) {
				mHolder.photoImageView.setImageResource(R.drawable.icon_user);
			} else {
				mHolder.photoImageView.setImageURI(Uri.parse(user.getAvatar()));
			}
		}
		mHolder.nameTextView.setText(user.getName());
		// Matching uses User.equals through List.contains.
		if (mSelectedList.contains(user)) {
			mHolder.userChoiceButton.setImageResource(R.drawable.ic_selected);
		} else {
			mHolder.userChoiceButton.setImageResource(R.drawable.noselected);
		}
	}

}
