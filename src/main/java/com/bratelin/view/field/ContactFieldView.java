/*
 * Builds one row of a filter list for a contact field. The row layout is inflated once in the
 * constructor and rebound in buildView for a given list position. Positions fall into three ranges
 * in turn: preset users from the preset field, then users from the field itself, then the "is set"
 * options of mIsSetField. A user row shows an avatar, a name and a selected or unselected marker
 * based on the field's selected list. Tapping an "is set" option toggles it and reports the change
 * through the title listener with the group id and position.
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
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueContactField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.value.AppValueSetValue;
import com.bratelin.model2.User;

import java.util.List;

public class ContactFieldView extends BaseFieldView {
	/**
	 * Caches the inflated row's child views so buildView only sets their content and visibility.
	 */
	private ViewHolder mHolder;
	private View mView;
	private AppValueContactField mField;
	private AppValueContactField mPresetField;
	private List<User> mSelectedList;
	private List<User> mValues;
	/**
	 * Last position bound in one of the two user ranges; stays -1 until such a bind happens.
	 */
	private int mPosition = -1;

	public static class ViewHolder {
		SimpleDraweeView photoImageView;
		TextView nameTextView;
		ImageView userChoiceButton;
		View lineView;
		TextView isSetTitle;
		ImageView isSetButton;
		RelativeLayout isSet;
	}

	public ContactFieldView(View view, AppValueField field, AppValueField presetField, AppValueIsSetField isSetField,
			int[] countField, int groupId, LayoutInflater mInflater, CustomFilterAdapter.ViewGroupHolder groupHolder,
			ViewFilterCustomFragment.TitleChangeListener listener) {
		mTitleChangeListener = listener;
		mView = view;
		mIsSetField = isSetField;
		mGroupId = groupId;
		mCountFields = countField;
		mPresetField = (AppValueContactField) presetField;
		mGroupHolder = groupHolder;
		mField = (AppValueContactField) field;
		mValues = mField.getValue();
		mGroupId = groupId;
		mSelectedList = mField.getSelectedValues();
		// mView now holds a new row inflated from view_filter_user_custom with no parent, and
		// getView returns this row.
		mView = mInflater.inflate(R.layout.view_filter_user_custom, null);
		mHolder = new ViewHolder();
		mHolder.photoImageView = (SimpleDraweeView) mView.findViewById(R.id.view_filter_user_custom_avator);
		mHolder.nameTextView = (TextView) mView.findViewById(R.id.view_filter_user_custom_name);
		mHolder.userChoiceButton = (ImageView) mView.findViewById(R.id.view_filter_category_button);
		mHolder.lineView = mView.findViewById(R.id.view_filter_user_custom_line);
		// The holder is attached to the row as its tag as well as kept in mHolder.
		mView.setTag(mHolder);
		// 初始化是否设置
		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
		mHolder.isSetTitle = (TextView) mView.findViewById(R.id.view_filter_is_set_title);
		mHolder.isSetButton = (ImageView) mView.findViewById(R.id.view_filter_is_set_button);
	}

	@Override
	public View getView() {
		return mView;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	@Override
	public void buildView(final int position) {
		// mCountFields[1] counts preset users and mCountFields[0] counts field users. With {3, 2},
		// positions 0–1 read preset users, 2–4 read field users 0–2, and positions from 5 read
		// is-set options from 0.
		if (mCountFields[1] > 0 && position < mCountFields[1]) {
			mHolder.photoImageView.setVisibility(View.VISIBLE);
			mHolder.nameTextView.setVisibility(View.VISIBLE);
			mHolder.userChoiceButton.setVisibility(View.VISIBLE);
			mHolder.lineView.setVisibility(View.VISIBLE);
			// User rows show the user widgets and hide the is-set block, which resets whatever an
			// earlier bind of another range set.
			mHolder.isSet.setVisibility(View.GONE);
			mPosition = position;
			User user = mPresetField.getValue(position);
			// An id of -1 gets the default round avatar. Otherwise a null avatar falls back to
			// icon_user, and any other avatar is loaded as a URI.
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
			// contains compares with User.equals, so the marker shows whether an equal user is in
			// the field's selected list.
			if (mSelectedList.contains(user)) {
				mHolder.userChoiceButton.setImageResource(R.drawable.ic_selected);
			} else {
				mHolder.userChoiceButton.setImageResource(R.drawable.noselected);
			}
		} else if (mCountFields[0] > 0 && (position - mCountFields[1]) < mCountFields[0]) {
			mHolder.photoImageView.setVisibility(View.VISIBLE);
			mHolder.nameTextView.setVisibility(View.VISIBLE);
			mHolder.userChoiceButton.setVisibility(View.VISIBLE);
			mHolder.lineView.setVisibility(View.VISIBLE);
			mHolder.isSet.setVisibility(View.GONE);
			mPosition = position;
			// Subtracts the preset count so field values are indexed from 0.
			int pos = (position - mCountFields[1]);
			User user = mField.getValue(pos);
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
			if (mSelectedList.contains(user)) {
				mHolder.userChoiceButton.setImageResource(R.drawable.ic_selected);
			} else {
				mHolder.userChoiceButton.setImageResource(R.drawable.noselected);
			}
		} else {
			mHolder.photoImageView.setVisibility(View.GONE);
			mHolder.nameTextView.setVisibility(View.GONE);
			mHolder.userChoiceButton.setVisibility(View.GONE);
			mHolder.lineView.setVisibility(View.GONE);
			mHolder.isSet.setVisibility(View.VISIBLE);
			// Subtracts both user counts so mIsSetField is indexed from 0.
			final int index = (position - mCountFields[0] - mCountFields[1]);
			final AppValueSetValue setValue = mIsSetField.getValue(index);
			mHolder.isSetTitle.setText(setValue.getLabel());
			if (setValue.isHasSelected()) {
				mHolder.isSetButton.setImageResource(R.drawable.ic_selected);
			} else {
				mHolder.isSetButton.setImageResource(R.drawable.noselected);
			}
			// A new listener is set on every bind and captures this setValue, index and position.
			mHolder.isSet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting an option clears another: index 0 clears option 1, and any other
					// index clears option 0. Tapping an option that is already selected only
					// deselects it.
					if (!setValue.isHasSelected()) {
						setValue.setHasSelected(true);
						if (index == 0) {
							mIsSetField.getValue(1) . setHasSelected( false ) ;
						} else {
							mIsSetField.getValue(0) . setHasSelected( false ) ;

						}
					} else {
						setValue.setHasSelected(false);
					}
					// Runs after either branch, passing the group id and this row's list position.
					mTitleChangeListener.onChildChanged(mGroupId, position);
				}

			});

		}
	}

}
