/*
 * Shows one row of a user list for a contact field. The constructor inflates the shared user-row
 * layout and caches its child views in a ViewHolder, which it also stores as the view's tag. It
 * also sets the mark typeface and glyph text once. buildView then fills the row for one position:
 * avatar, name, and either the selected or the unselected mark. getView hands out the inflated
 * row, which shows no user until buildView has run.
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
import com.bratelin.model.appvalue.field.AppValueContactField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model2.User;

import java.util.List;

public class ContactFiledView implements FieldViewInterface  {
	private ViewHolder mHolder;
	private View mView;
	private AppValueContactField mField;
	private int mPosition = -1;
	private List<User> mSelectedList;
	@SuppressWarnings("deprecation")
	public ContactFiledView(View v, AppValueField f, LayoutInflater inflater){
		mView = v;
		mField = (AppValueContactField)f;
		// The list is read once here; buildView tests membership with contains, so it relies on
		// how User defines equals.
		mSelectedList = mField.getSelectedValues();
		mView = inflater.inflate(R.layout.view_filter_user_custom, null);
		mHolder = new ViewHolder();
		// Caching the child views here means buildView does no findViewById lookups on each
		// rebind.
		mHolder.photoImageView = (SimpleDraweeView)mView.findViewById(R.id.view_filter_user_custom_avator);
		mHolder.nameTextView = (TextView)mView.findViewById(R.id.view_filter_user_custom_name);
		mHolder.unselectedIconTextView = (TextView)mView.findViewById(R.id.view_filter_user_custom_unselected);
		mHolder.selectedIconTextView = (TextView)mView.findViewById(R.id.view_filter_user_custom_selected);
		// Both mark views share the app-wide typeface, which displays the character references set
		// below.
		mHolder.unselectedIconTextView.setTypeface(App.getInstance().getCommnonTypeface());
		mHolder.selectedIconTextView.setTypeface(App.getInstance().getCommnonTypeface());
		mHolder.lineView = mView.findViewById(R.id.view_filter_user_custom_line);
		// Html.fromHtml turns each numeric character reference into one character; the deprecation
		// warning for this overload is suppressed on the constructor.
		mHolder.selectedIconTextView.setText(Html.fromHtml("&#xe606"));
		mHolder.unselectedIconTextView.setText(Html.fromHtml("&#xe61d"));
		// The tag lets any code holding only the row view reach its holder.
		mView.setTag(mHolder);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void buildView(int pos) {
		mPosition = pos;
		User user = mField.getValue(mPosition);
		mHolder.photoImageView.setImageURI(Uri.parse(user.getAvatar().getMediumLink()));

		mHolder.nameTextView.setText(user.getName());

		// Exactly one of the two marks stays visible; GONE also removes the hidden one from
		// layout.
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
     * Holds the row's child views, found once in the constructor.
     */
    public static class ViewHolder{
        SimpleDraweeView photoImageView;
        TextView nameTextView;
        TextView selectedIconTextView;
        TextView unselectedIconTextView;
		View lineView;
    }

	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
		}

	};

}
