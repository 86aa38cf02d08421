/*
 * Shows a user field as a row of avatars, capped at a per-row count. The cap is computed from the
 * screen width by the first instance that has screen metrics and is then shared through static
 * fields. Vertical layouts allow mMaxUser avatars; others allow mMinUser, which also leaves room
 * for the left title. When there are more users than the cap, a total-count block appears and
 * opens a read-only ItemUserActivity. Tapping an avatar opens UserDetailActivity with the space id
 * given through setSpaceId. update() clears the avatars, tag map and count block, then builds them
 * again.
 */
package com.bratelin.view.fieldview;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemUserActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.List;

public class UserFieldViewImpl extends AbstractFieldView{

	private LinearLayout mAvatarLayout ;
	
	private List<UserValue> mInitValue;
	
	private int mSpaceId;
	
	/**
	 * The defaults of 5 and 10 stay in effect until screen width and density are known.
	 */
	private static int mMinUser=5;
	
	private static int mMaxUser=10;
	/**
	 * This static flag makes the width computation run once per process. While the screen metrics
	 * are zero, each new instance tries again.
	 */
	private static boolean mComputerNumber = false;
	public UserFieldViewImpl(ItemActivity context,
			LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
		
		// how many avatars fit in a row, computed once from the screen width
		if(!mComputerNumber)
		{
			
			if(Config.DeviceInfo.screenWidth!=0&&Config.DeviceInfo.density!=0)
			{
				// Each size is divided by density to get dp. For example, 1080 px at density 3 is
				// 360 dp. With a 16 dp side space, the available width is 360 - 32 - 16 = 312, and
				// a 36 dp avatar plus 8 dp spacing gives a max of floor(312/44) = 7. Subtracting
				// an 80 dp title and another 16 dp leaves 216, so the min is floor(216/44) = 4.
				float screenWidth = Config.DeviceInfo.screenWidth/Config.DeviceInfo.density;
				// The left space is counted twice in the available width.
				float leftTitle = 2*(context.getResources().getDimension(R.dimen.item_left_space)/Config.DeviceInfo.density);
				float rightTitle = context.getResources().getDimension(R.dimen.item_right_space)/Config.DeviceInfo.density;
				float availableWidth = screenWidth-leftTitle-rightTitle;
				float avatarWidth = context.getResources().getDimension(R.dimen.item_user_avatar_circle_show)/Config.DeviceInfo.density;
				float spaceWidth = mContext.getResources().getDimension(R.dimen.avatar_space_show)/Config.DeviceInfo.density;
				
				mMaxUser = (int)Math.floor(availableWidth/(avatarWidth+spaceWidth));
				availableWidth-=context.getResources().getDimension(R.dimen.item_left_title_width)/Config.DeviceInfo.density;
				
				availableWidth-=context.getResources().getDimension(R.dimen.item_left_space)/Config.DeviceInfo.density;
						
				mMinUser = (int)Math.floor(availableWidth/(avatarWidth+spaceWidth));
			
				mComputerNumber = true;
			}
		}
		
		
		
	}
	public void setSpaceId(int spaceId){
		mSpaceId = spaceId;
	}
	public Type getType() {
		return Type.user;
	}

	public void show() {
		 mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_user_show, null);
        mMainLayout.addView(mMainView);
		
		mLeftTitle = (TextView)mMainView.findViewById(R.id.left_title);
		mAvatarLayout = (LinearLayout)mMainView.findViewById(R.id.user_avatar);
		mSeparatorLine = mMainView.findViewById(R.id.line);
		
		if(0 != mField.valuesCount()){
		    
		      addField();
		}
		
		setLeftTitle();
		setLastLine();
		
	}

	private void addField() {
		int count = mField.valuesCount();
	    int i = 0;
	    int maxCount = mMinUser;
	    if(mIsVertical)
	        maxCount = mMaxUser;
	    int avatarMarginRight  = (int) mContext.getResources().getDimension(R.dimen.avatar_space_show);
	    // Stops at the cap. With 7 users and a cap of 4, four avatars are added and the count
	    // block shows 7.
	    while(i<count&&i<maxCount)
	    {
	        SimpleDraweeView avatarView = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.field_user_avatar_show, null);
	       
	        UserValue value = (UserValue) mField.getValue(i);
	        // An empty avatar URL leaves the layout's default image.
	        if(!TextUtils.isEmpty(value.getAvatar())){
	        	avatarView.setImageURI(Uri.parse(value.getAvatar()));
	        }
	        // The "user" + index tag is the key onClick uses to get this value back from
	        // mViewField.
	        String tag = "user"+i;
	        avatarView.setTag(tag);
	        mViewField.put(tag, value);
	        avatarView.setOnClickListener(this);
	        
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.item_user_avatar_circle_show), 
	                                                                                   mContext.getResources().getDimensionPixelSize(R.dimen.item_user_avatar_circle_show));
	        
	        layoutParams.setMargins(0, 0, avatarMarginRight, 0);
	        mAvatarLayout.addView(avatarView,layoutParams);
	        i++;
	    }
	    // The count shows the total number of users, not just the hidden remainder.
	    if(count>maxCount)
	    {
	        LinearLayout allCountlayout =(LinearLayout)mMainView.findViewById(R.id.all_count);

	        allCountlayout.setVisibility(View.VISIBLE);
	        TextView countView = (TextView) mMainView.findViewById(R.id.count);
	        TextView arrow = (TextView) mMainView.findViewById(R.id.arrow);
	        arrow.setTypeface(App.getInstance().getCommnonTypeface());
	        arrow.setText(Html.fromHtml("&#xe618"));
	        countView.setText(String.valueOf(count));
	        
	        allCountlayout.setOnClickListener(this);
	        String tag = "allUser";
	        allCountlayout.setTag(tag);
	    }
	}

	@Override
	public void update(Field field) {
		super.update(field);
		mAvatarLayout.removeAllViews();
		mViewField.clear();
		// The count block is hidden here because addField only ever makes it visible.
		mMainView.findViewById(R.id.all_count).setVisibility(View.GONE);
		if(0 != mField.valuesCount()){
		      addField();
		}
		
	}
	
	
	private void userDetail(UserValue userSelect){
        
        Intent intent=new Intent();   
        // The user id is narrowed to int for the wrapper.
        intent.putExtra("userWrapper", new UserDetailActivity.UserWrapper(mSpaceId, (int) userSelect.getUserId(), userSelect.getName(), userSelect.getAvatar()));
        intent.setClass(mContext, UserDetailActivity.class);   
        mContext.startActivity(intent);
    }
	
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// "allUser" does not start with "user", so the two branches never overlap.
		if(tag.startsWith("user")){
			UserValue userSelect = (UserValue) mViewField.get(tag);
		    userDetail(userSelect);
		}else if(tag.startsWith("allUser")){
			// Logs the event with the space id before opening the full list.
			EventLogAgent.insertEventLog("v4_item_edit_contact_edit", String.valueOf(mSpaceId));
			Intent intent = new Intent();
			intent.putExtra("user_field", mField);
			intent.putExtra("user_spaceid", mSpaceId);
			intent.putExtra("fieldStatus", mFieldStatus);
			// The full list is opened with editing and updating both switched off.
			intent.putExtra("editable", false);
			intent.putExtra("allow_update", false);
			intent.setClass(mContext, ItemUserActivity.class);
			mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
		}
		
	}
	
	
}
