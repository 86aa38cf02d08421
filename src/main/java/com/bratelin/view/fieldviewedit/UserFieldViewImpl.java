/*
 * Shows a user-type field on the item edit screen as a row of avatar images, with a count and an
 * arrow that lead to a full user list. The constructor works out once, in static fields shared by
 * all instances, how many avatars fit across the full width and how many fit beside the title.
 * show() inflates the row and tags the clickable views "allUser". It then either fills an empty
 * field from its default users or draws the current values through addField(). update() clears and
 * redraws the row. In onClick, an avatar tag "user"+i opens that user's detail, and an "allUser"
 * tag opens ItemUserActivity for a result.
 */
package com.bratelin.view.fieldviewedit;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.model2.SpaceMember;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.ItemUserActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.value.UserDefaultValue;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.ArrayList;
import java.util.List;

public class UserFieldViewImpl extends AbstractFieldView {

	private List<UserValue> mInitValue;
	private LinearLayout mAvatarLayout;
	private int mSpaceId;
	/**
	 * Shared avatar limits: mMinUser applies beside the title and mMaxUser across the full width
	 * (see addField). They keep these defaults until the first instance is built with known screen
	 * metrics.
	 */
	private static int mMinUser = 5;
	private static int mMaxUser = 10;
	private ArrayList<SpaceMember> mSpaceMember;

	/**
	 * Stays false while screen width or density is zero, so a later instance tries the calculation
	 * again.
	 */
	private static boolean mComputerNumber = false;

	private RelativeLayout mUserLayout;

	public UserFieldViewImpl(ItemEditActivity context, LinearLayout parent, Field field, int tableId) {
		super(context, parent, field, tableId);
		if (!mComputerNumber) {
			if (Config.DeviceInfo.screenWidth != 0 && Config.DeviceInfo.density != 0) {
				// Everything here is in dp: pixels divided by density. The left space is removed
				// twice and the right space once.
				float width = Config.DeviceInfo.screenWidth / Config.DeviceInfo.density;
				width -= (context.getResources().getDimension(R.dimen.item_left_space) / Config.DeviceInfo.density) * 2;
				width -= context.getResources().getDimension(R.dimen.item_right_space) / Config.DeviceInfo.density;
				// One avatar plus its gap, so dividing the width by this gives how many fit. For
				// example, 300dp left over with 40dp per avatar gives mMaxUser = floor(7.5) = 7.
				float avatarWidthSpace = context.getResources().getDimension(
						R.dimen.item_user_avatar_circle_show)
						/ Config.DeviceInfo.density + mContext.getResources().getDimension(R.dimen.avatar_space_show)
						/ Config.DeviceInfo.density;
				mMaxUser = (int) Math.floor(width / avatarWidthSpace);
				// The horizontal layout also loses the title width and another left space. With a
				// 100dp title and 16dp space, 184 / 40 gives mMinUser = 4.
				width -= context.getResources().getDimension(R.dimen.item_left_title_width)
						/ Config.DeviceInfo.density;
				width -= context.getResources().getDimension(R.dimen.item_left_space) / Config.DeviceInfo.density;
				mMinUser = (int) Math.floor(width / avatarWidthSpace);
				mComputerNumber = true;
			}
		}

		UserDefaultValue value = ((UserField) mField).getDefaultSetting();
		if (value != null) {
			setRelation(value.getRelation());
			HBDebug.v("devlog", "UserFieldViewImpl defaultValue:" + JsonParser.toJson(value));
		}
	}
	
	public void setSpaceId(int id){
		mSpaceId = id;
	}

	@Override
	public Type getType() {
		return Type.user;
	}

	@Override
	public Object getValue() {
		// Returns null rather than an empty list when the field has no values; otherwise it
		// returns the user ids in value order.
		ArrayList<Long> values = null;
		if(mField.valuesCount() > 0){
			values = new ArrayList<Long>();
			for(int i = 0; i < mField.valuesCount(); i++){
				UserValue user = (UserValue) mField.getValue(i);
				values.add(user.getUserId());
			}
		}
		return values;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_user_edit, null);
		mMainLayout.addView(mMainView);
		findTitleAndAlertView();
		mUserLayout = (RelativeLayout) mMainView.findViewById(R.id.user_layout);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mAvatarLayout = (LinearLayout) mMainView.findViewById(R.id.user_avatar);
		mSeparatorLine = mMainView.findViewById(R.id.line);
		// The avatar strip, the whole row, the add button and the count area all carry the tag
		// "allUser", so onClick treats them as one target.
		mAvatarLayout.setTag("allUser");
		mAvatarLayout.setOnClickListener(this);
		View lay = mMainView.findViewById(R.id.user_layout);
		lay.setTag("allUser");
		lay.setOnClickListener(this);

		// Default users are used only when the field is empty. setDefaultUser() calls addField()
		// itself, so needAdd is cleared to avoid drawing the avatars twice.
		boolean needAdd = true;
		if (mField.valuesCount() == 0) {
			UserDefaultValue value = ((UserField) mField).getDefaultSetting();
			if (value != null) {
				if (value.getUsers() != null && !value.getUsers().isEmpty()) {
					setDefaultUser(value.getUsers());
					needAdd = false;
				}
			}
		}
		if (needAdd) {
			addField();
		}
		
		if(!TextUtils.isEmpty(mField.getDescription())){
			mExplain.setText(mField.getDescription());
		}else{
			mExplain.setVisibility(View.GONE);
		}
		
		setLeftTitle();
		setLastLine();
		setFieldAlert();
	}

	private void addField() {
		int size = mField.valuesCount();
		// mIsVertical picks the full-width limit; otherwise the smaller limit beside the title
		// applies.
		int max = mIsVertical ? mMaxUser : mMinUser;
		// A read-only field with no users hides the whole row. An editable empty field shows only
		// the add button.
		if (!isEditable() && size == 0) {
			mUserLayout.setVisibility(View.GONE);
		} else {

			View add = mMainView.findViewById(R.id.add_user);
			if (isEditable() && size == 0) {
				add.setVisibility(View.VISIBLE);
				add.setTag("allUser");
				add.setOnClickListener(this);
			} else {
				add.setVisibility(View.GONE);
			}

			SimpleDraweeView item;
			UserValue value;
			LinearLayout.LayoutParams params;

			int leftMargin = (int) mContext.getResources().getDimension(R.dimen.avatar_space_show);
			// Draws at most max avatars. Each tag "user"+i also keys its UserValue in mViewField,
			// which is how onClick finds the clicked user.
			for (int i = 0; i < size && i < max; i++) {
				item = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.field_user_avatar_show,
						null);
				value = (UserValue) mField.getValue(i);
				// An avatar with an empty URL keeps the layout's default image.
				if (!TextUtils.isEmpty(value.getAvatar())) {
					item.setImageURI(Uri.parse(value.getAvatar()));
				}
				item.setTag("user" + i);
				mViewField.put("user" + i, value);
				item.setOnClickListener(this);
				params = new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(
						R.dimen.item_user_avatar_circle_show), mContext.getResources().getDimensionPixelSize(
						R.dimen.item_user_avatar_circle_show));
				params.setMargins(0, 0, leftMargin, 0);
				mAvatarLayout.addView(item, params);
			}
			LinearLayout layAll = (LinearLayout) mMainView.findViewById(R.id.all_count);
			layAll.setTag("allUser");
			layAll.setOnClickListener(this);
			TextView countText = (TextView) mMainView.findViewById(R.id.count);
			// On overflow the total is shown, not the hidden count: 12 users with max 7 shows
			// "12".
			if (size > max) {
				countText.setText(String.valueOf(size));
				countText.setVisibility(View.VISIBLE);
			} else {
				countText.setVisibility(View.GONE);
			}

			TextView arrow = (TextView) mMainView.findViewById(R.id.arrow);
			arrow.setTypeface(App.getInstance().getCommnonTypeface());
			// The arrow is a glyph drawn with the app's common typeface, so the typeface must be
			// set before the text.
			arrow.setText(Html.fromHtml("&#xe618"));
		}

	}

	@Override
	public void update(Field field) {
		super.update(field);
		// addField() only appends, so the old avatars and tag map are cleared first; without this,
		// update would duplicate the avatars.
		mAvatarLayout.removeAllViews();
		mViewField.clear();
		mHasChanged = true;
		addField();
	}

	private void setDefaultUser(List<UserValue> users) {
		// Defaults are added into the field's own values, and the field is marked changed so they
		// count as edited content.
		for (int i = 0; i < users.size(); i++) {
			mField.addValue(users.get(i));
		}
		if(mField.valuesCount() > 0){
			mHasChanged = true;
		}
		addField();
	}
	
	private void userDetail(UserValue value) {
		Intent intent = new Intent();
		// The user id is narrowed to int for UserWrapper.
		intent.putExtra("userWrapper", new UserDetailActivity.UserWrapper(mSpaceId, (int) value.getUserId(), value.getName(), value
				.getAvatar()));
		intent.setClass(mContext, UserDetailActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (tag.startsWith("user")) {
			final UserValue value = (UserValue) mViewField.get(tag);
			// The first avatar click loads the space member list through the cache and opens the
			// detail screen in the callback. Later clicks open it directly.
			if (mSpaceMember == null) {
				Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(mSpaceId, new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
					@Override
					public void onLoadCacheFinished(ArrayList<SpaceMember> result) {
						mSpaceMember = result;
						userDetail(value);
					}
				});
			} else {
				userDetail(value);
			}
		} else if (tag.startsWith("allUser")) {
			// Hands the whole field, space id, status and editability to ItemUserActivity. The
			// result returns under ITEM_FIELD_UPDATE_REQUEST.
			EventLogAgent.insertEventLog("v4_item_edit_contact_edit", String.valueOf(mSpaceId));
			Intent intent = new Intent();
			intent.putExtra("user_field", mField);
			intent.putExtra("user_spaceid", mSpaceId);
			intent.putExtra("fieldStatus", mFieldStatus);
			intent.putExtra("editable", isEditable());
			intent.putExtra("allow_update", isEditable());
			intent.setClass(mContext, ItemUserActivity.class);
			mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
		}
	}

}
