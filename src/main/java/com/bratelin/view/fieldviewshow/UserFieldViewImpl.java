/*
 * Shows a user field as a row of avatar images, capped at how many fit on the screen, with a
 * total-count link when there are more users than fit. Each avatar's tag keys its UserValue in
 * mViewField, so onClick can find the user behind a tapped view. Tapping an avatar opens that
 * user's detail screen; on the first tap, the space's member list is loaded through the cache
 * helper. Tapping the count opens the full user list for viewing only. show() must run before
 * update() and onClick, and setSpaceId supplies the id passed to both screens.
 */
package com.bratelin.view.fieldviewshow;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.model2.SpaceMember;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.bratelin.ui.activity.ItemUserActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.ArrayList;
import java.util.List;

public class UserFieldViewImpl extends AbstractFieldView {

	private LinearLayout mAvatarLayout;

	/**
	 * These static limits are shared by all instances: avatars per row beside the left title
	 * (mMinUser) and across the full width (mMaxUser). The defaults 5 and 10 hold until the
	 * constructor measures the screen.
	 */
	private static int mMinUser = 5;
	private static int mMaxUser = 10;
	/**
	 * Set once the limits are measured, so later instances skip the measurement. It stays false
	 * while the screen width or density is 0.
	 */
	private static boolean mComputerNumber = false;
	private ArrayList<SpaceMember> mSpaceMember;
	private List<UserValue> mInitValue;
	private int mSpaceId;

	public UserFieldViewImpl(ItemActivityNewActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);

		// Work out once how many avatars fit in a row, with and without the left title
		if (!mComputerNumber && Config.DeviceInfo.screenWidth != 0 && Config.DeviceInfo.density != 0) {
			// Dividing by density turns pixel sizes into dp. For example, 1080 px at density 3
			// gives 360 dp. With, say, 16 dp left and right spaces, maxWidth is 360 - 32 - 16 =
			// 312. With a 40 dp avatar plus 8 dp spacing, 312 / 48 = 6.5, which floors to 6.
			float screenWidth = Config.DeviceInfo.screenWidth / Config.DeviceInfo.density;
			float maxWidth = screenWidth - 2
					* (context.getResources().getDimension(R.dimen.item_left_space) / Config.DeviceInfo.density)
					- context.getResources().getDimension(R.dimen.item_right_space) / Config.DeviceInfo.density;
			mMaxUser = (int) Math.floor(maxWidth / (context.getResources().getDimension(R.dimen.item_user_avatar_circle_show)
					/ Config.DeviceInfo.density + mContext.getResources().getDimension(R.dimen.avatar_space_show) / Config.DeviceInfo.density));

			// The narrower width also removes the left title's width and one more left space. It
			// gives the limit used when mIsVertical is false.
			float minWidth = maxWidth
					- context.getResources().getDimension(R.dimen.item_left_title_width) / Config.DeviceInfo.density
					- context.getResources().getDimension(R.dimen.item_left_space) / Config.DeviceInfo.density;

			mMinUser = (int) Math.floor(minWidth / (context.getResources().getDimension(R.dimen.item_user_avatar_circle_show)
					/ Config.DeviceInfo.density + mContext.getResources().getDimension(R.dimen.avatar_space_show) / Config.DeviceInfo.density));

			mComputerNumber = true;
		}
	}

	public void setSpaceId(int spaceId) {
		this.mSpaceId = spaceId;
	}

	@Override
	public Type getType() {
		return Type.user;
	}

	@Override
	public void show() {

		mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_user_show, null);
		mMainLayout.addView(mMainView);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mAvatarLayout = (LinearLayout) mMainView.findViewById(R.id.user_avatar);
		mSeparatorLine = mMainView.findViewById(R.id.line);
		
		if (mField.valuesCount() != 0) {
			addField();
		}

	

		setLeftTitle();

		setLastLine();

	}

	private void addField() {

		int valuesCount = mField.valuesCount();
		// Vertical layouts get the full-width limit; otherwise the narrower one applies.
		int maxUserCount = mMinUser;
		if (mIsVertical) {
			maxUserCount = mMaxUser;
		}

		int avatarLeftMargin = (int) mContext.getResources().getDimension(R.dimen.avatar_space_show);

		// Stops at whichever comes first. For example, 8 users with a limit of 6 draw 6 avatars
		// and show the count link with 8.
		for (int i = 0; i < valuesCount && i < maxUserCount; i++) {

			SimpleDraweeView avatar = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.field_user_avatar_show, null);
			UserValue user = (UserValue) mField.getValue(i);
			
			avatar.setImageURI(Uri.parse(user.getAvatar().getMediumLink()));
			// The tag "user" plus the index maps to this UserValue in mViewField, and onClick
			// reads it back from there.
			String viewTag = "user"+i;
			avatar.setTag(viewTag);
			mViewField.put(viewTag, user);

			avatar.setOnClickListener(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(
					R.dimen.item_user_avatar_circle_show), mContext.getResources().getDimensionPixelSize(
					R.dimen.item_user_avatar_circle_show));

			// The spacing to the right of each avatar is the same avatar_space_show used when
			// computing the limits.
			layoutParams.setMargins(0, 0, avatarLeftMargin, 0);
			mAvatarLayout.addView(avatar, layoutParams);
		}

		// The count shows the total number of values, not the number that were left out.
		if (valuesCount > maxUserCount) {

			LinearLayout allCount = (LinearLayout) mMainView.findViewById(R.id.all_count);
			allCount.setVisibility(View.VISIBLE);

			TextView count = (TextView) mMainView.findViewById(R.id.count);
			TextView arrow = (TextView) mMainView.findViewById(R.id.arrow);
			arrow.setTypeface(App.getInstance().getCommnonTypeface());

			// The arrow text comes from an HTML character reference drawn in the app's common
			// typeface.
			arrow.setText(Html.fromHtml("&#xe618"));

			count.setText(String.valueOf(valuesCount));
			allCount.setOnClickListener(this);
			String viewTag = "allUser";
			allCount.setTag(viewTag);

		}

		
	}

	@Override
	public void update(Field field) {
		// Old avatars, their tag entries and the count link are cleared before rebuilding, so
		// removed users neither linger on screen nor resolve from stale tags.
		super.update(field);
		mAvatarLayout.removeAllViews();
		mViewField.clear();
		mMainView.findViewById(R.id.all_count).setVisibility(View.GONE);
		
		if(mField.valuesCount() != 0){
			addField();
		}
	}

	private void userDetail(UserValue user) {
		Intent intent = new Intent();
		// The user id is narrowed to int for the wrapper, and the large avatar link is passed to
		// the detail screen.
		intent.putExtra("userWrapper", new UserDetailActivity.UserWrapper(mSpaceId, (int) user.getUserId(), user.getName(), user
				.getAvatar().getLargeLink()));
		intent.setClass(mContext, UserDetailActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		String viewTag =  (String) v.getTag();
		
		// "allUser" does not start with "user", so the two tag prefixes never clash.
		if (viewTag.startsWith("user")) {
			final UserValue user = (UserValue) mViewField.get(viewTag);
		
			// The member list is fetched only while mSpaceMember is null. In that case the detail
			// screen opens from the callback, after the load finishes.
			if(mSpaceMember == null){
				Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(mSpaceId, new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
					
					@Override
					public void onLoadCacheFinished(ArrayList<SpaceMember> object) {
						
						mSpaceMember = object;
						
						userDetail(user);
							
					}
				});
			}else{
				userDetail(user);

			}
			
			
		} else if (viewTag.startsWith("allUser")) {
			EventLogAgent.insertEventLog("v4_item_edit_contact_edit",String.valueOf(mSpaceId));
			Intent intent = new Intent();
			// The full list opens with editable and allow_update set to false. It is started for a
			// result under ITEM_FIELD_UPDATE_REQUEST.
			intent.putExtra("user_field", mField);
			intent.putExtra("user_spaceid", mSpaceId);
			intent.putExtra("fieldStatus", mFieldStatus);
			intent.putExtra("editable", false);
			intent.putExtra("allow_update", false);
			intent.setClass(mContext, ItemUserActivity.class);
			mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
		}
	}
}
