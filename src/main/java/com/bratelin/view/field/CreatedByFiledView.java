/*
 * Shows one row of a user list for a created-by field, using the same user-row layout as the
 * contact row. The constructor inflates the layout, caches its child views in a ViewHolder and
 * prepares the two mark glyphs. buildView fills the row for a position. It picks an avatar source
 * by falling through three cases, sets the name, and shows the selected or unselected mark by
 * checking membership in the field's selected list. getView returns the inflated row, which stays
 * empty until buildView runs.
 */
package com.bratelin.view.field;

import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model.appvalue.field.AppValueCreatedByField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model2.User;

import java.util.List;

public class CreatedByFiledView implements FieldViewInterface  {
	private ViewHolder mHolder;
	private View mView;
	private AppValueCreatedByField mField;
	private int mPosition= -1;
	private List<User> mSelectedList;
	public CreatedByFiledView(View v, AppValueField f, LayoutInflater inflater){
		mView = v;
		mField = (AppValueCreatedByField)f;
		// Membership is later tested with List.contains, so the marks depend on User.equals.
		mSelectedList = mField.getSelectedValues();
		mView = inflater.inflate(R.layout.view_filter_user_custom, null);
		mHolder = new ViewHolder();
		mHolder.photoImageView = (SimpleDraweeView)mView.findViewById(R.id.view_filter_user_custom_avator);
		mHolder.nameTextView = (TextView)mView.findViewById(R.id.view_filter_user_custom_name);
		mHolder.unselectedIconTextView = (TextView)mView.findViewById(R.id.view_filter_user_custom_unselected);
		mHolder.selectedIconTextView = (TextView)mView.findViewById(R.id.view_filter_user_custom_selected);
		// The same app typeface is applied to both mark views before their glyph text is set.
		mHolder.unselectedIconTextView.setTypeface(App.getInstance().getCommnonTypeface());
		mHolder.selectedIconTextView.setTypeface(App.getInstance().getCommnonTypeface());
		mHolder.lineView = mView.findViewById(R.id.view_filter_user_custom_line);
		// Html.fromHtml converts each character reference into a single displayed character.
		mHolder.selectedIconTextView.setText(Html.fromHtml("&#xe606"));
		mHolder.unselectedIconTextView.setText(Html.fromHtml("&#xe61d"));
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void buildView(int position) {
		// The position indexes the field's values through getValue.
		this.mPosition = position;

		User user = mField.getValue(mPosition);

		// The id check comes first, so a user with id -1 gets the bundled round avatar even if an
		// avatar link exists. Otherwise the medium link is used when both the avatar and its link
		// are non-null, and icon_user is the last fallback.
		if(user != null && user.getUserId() == -1){//用户 id 为 -1 时显示默认的头像图标
			mHolder.photoImageView.setImageResource(R.drawable.default_round_avatar);
		}else if(user.getAvatar() != null && user.getAvatar().getMediumLink() != null){
			mHolder.photoImageView.setImageURI(Uri.parse(user.getAvatar().getMediumLink()));
		}else {
			mHolder.photoImageView.setImageResource(R.drawable.icon_user);
		}



		mHolder.nameTextView.setText(user.getName());
		
		// Exactly one mark is visible per row; GONE removes the other from layout.
		if(mSelectedList.contains(user)){
			mHolder.selectedIconTextView.setVisibility(View.VISIBLE);
			mHolder.unselectedIconTextView.setVisibility(View.GONE);
		}
		else{
			mHolder.selectedIconTextView.setVisibility(View.GONE);
			mHolder.unselectedIconTextView.setVisibility(View.VISIBLE);
		}

	}
        /**
         * Child views cached by the constructor.
         */
        public static class ViewHolder{
            SimpleDraweeView photoImageView;
            TextView nameTextView;
            TextView selectedIconTextView;
            TextView unselectedIconTextView;
			View lineView;
        }



}
