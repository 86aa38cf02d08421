/*
 * Renders a user field as a titled row listing up to mMaxUser names joined by '、'. The constructor
 * also computes how many avatars fit across the screen, once per process through static fields. It
 * does this by converting the margin, title and avatar dimensions from pixels to dp. show() then
 * binds the shared row views and fills the name text from the field's values.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.SpaceMember;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.ArrayList;
import java.util.List;

public class UserFieldViewImpl extends AbstractFieldView {

	private static int mMinUser = 5;// 缺省显示的用户数
    private static int mMaxUser = 10;//最大显示的用户数
	private TextView mUserNames;
	private int mSpaceId;
	/**
	 * This is static, so the avatar count is computed once for all instances. It stays false, and
	 * the work is retried by later instances, while the screen width or density is still 0.
	 */
	private static boolean mComputerNumber = false;
	private ArrayList<SpaceMember> mSpaceMember;
	private List<UserValue> mInitValue;

	public UserFieldViewImpl(Activity context, LinearLayout mainLayout,
			Field field, String itemId) {
		super(context, mainLayout, field, itemId);
		if(!mComputerNumber && Config.DeviceInfo.screenWidth != 0   && Config.DeviceInfo.density != 0 ){
 		// For example, take a 360dp screen, 16dp left and right spaces, an 80dp title, a 32dp
 		// avatar and 8dp spacing. The available width is then 360 - 32 - 16 - 80 - 16 = 216, and
 		// mMinUser becomes floor(216 / 40) = 5.
 		float availableWidth =  Config.DeviceInfo.screenWidth / Config.DeviceInfo.density;
 		 availableWidth = availableWidth - 2 * (context.getResources().getDimension(R.dimen.subitem_left_space) / Config.DeviceInfo.density) - context.getResources().getDimension(R.dimen.subitem_right_space) / Config.DeviceInfo.density ;
 		 availableWidth = availableWidth - context.getResources().getDimension(R.dimen.subitem_left_title_width) / Config.DeviceInfo.density - context.getResources().getDimension(R.dimen.subitem_left_space) / Config.DeviceInfo.density;
 		 mMinUser = (int) Math.floor(availableWidth / (context.getResources().getDimension(R.dimen.item_user_avatar_circle_show) / Config.DeviceInfo.density 
				 + mContext.getResources().getDimension(R.dimen.avatar_space_show) / Config.DeviceInfo.density));
 		 
			mComputerNumber = true;
		}
 	}
	
	public void setSpaceId(int spaceId) {
		mSpaceId = spaceId;
	}

	@Override
	public AbstractFieldView.Type getType() {
		return AbstractFieldView.Type.user;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.subfield_user_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);
		
		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mUserNames = (TextView) mMainView.findViewById(R.id.user_avatar);
		if (mField.valuesCount() != 0) {
	     	mUserNames.setText(getUserNames());
		}
		setLeftTitle();
		setLine();

	}
	
	
	
	/**
	 * Values are read in order up to mMaxUser, and each name is followed by '、'. The trailing
	 * separator is then removed, so users A, B and C give "A、B、C". show() calls this only when the
	 * field has values, which keeps deleteCharAt in range.
	 */
	private String getUserNames(){
		int totalCount = mField.valuesCount();
		int count = totalCount;
		String name = "";
		count = mMaxUser;
		StringBuffer joinedNames = new StringBuffer();
		
			for(int i = 0 ; i < totalCount && i < count; i++){
				UserValue userValue = (UserValue) mField
						.getValue(i);
				name = userValue.getName();
			    joinedNames.append(name).append('、');
			}
			joinedNames.deleteCharAt(joinedNames.length()-1);
			name = joinedNames.toString();
		 return name;
	}

}
