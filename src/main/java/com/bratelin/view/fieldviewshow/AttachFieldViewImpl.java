/*
 * Shows a file field as a list of attachment rows, each with a file-type icon chosen from the file
 * name and an arrow. A row and its arrow share the tag "attachment" plus the row's index, and both
 * use this class as their click listener. onClick turns that tag back into a value index and opens
 * the attachment detail screen for a result. update() removes the rows and builds them again from
 * the new field.
 */
package com.bratelin.view.fieldviewshow;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.TTFConfig;
import com.bratelin.tools.TouchExpand;
import com.bratelin.ui.activity.AttachDetailActivity;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.FileValue;

public class AttachFieldViewImpl extends AbstractFieldView {

	// the layout holding the attachment items
	private LinearLayout mCategoryLayout;

	public AttachFieldViewImpl(ItemActivityNewActivity context,
			LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
	}

	@Override
	public Type getType() {
		return Type.attachment;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_attachment_show, null);
		mMainLayout.addView(mMainView);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mCategoryLayout = (LinearLayout) mMainView.findViewById(R.id.attachment);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		if (mField.valuesCount() != 0) {
			addField();
		}

		setLeftTitle();
		setLastLine();

	}

	private void addField() {

		int count = mField.valuesCount();
		// Rows are built in value order. The tag index i is the same position that onClick passes
		// to mField.getValue, so the two must stay aligned.
		for (int i = 0; i < count; i++) {

			final FileValue fileValue = (FileValue) mField.getValue(i);

			RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.field_attachment_item_show, null);

			TextView itemIcon = (TextView) view.findViewById(R.id.app_icon);

			TextView itemArrow = (TextView) view.findViewById(R.id.arrow);
			itemArrow.setTypeface(App.getInstance().getCommnonTypeface());
			itemArrow.setText(Html.fromHtml("&#xe925"));

			itemArrow.setOnClickListener(this);
			String arrowTag="attachment"+i;
			// Uses the same tag as the row, so tapping either the arrow or the row opens the same
			// attachment.
			itemArrow.setTag(arrowTag);
			
			View parent = (View) itemArrow.getParent();
			TouchExpand.expandTouchArea(parent, itemArrow);
			
			TextView itemTitle = (TextView) view.findViewById(R.id.title);
			itemTitle.setText(fileValue.getName());
			
			view.setOnClickListener(this);
			String key = "attachment" + i;
			view.setTag(key);
			mViewField.put(key, fileValue);

			String icon = TTFConfig.getAttachIcon(fileValue.getName());
			itemIcon.setTypeface(App.getInstance().getAttachTypeface());
			itemIcon.setText(Html.fromHtml(icon));
			itemIcon.setTextColor(mContext.getResources().getColor(R.color.item_attachmemt));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// The last row gets no bottom margin. With 3 files, for example, rows 0 and 1 get
			// mUpSpace below them and row 2 gets none.
			if (i == (count - 1)) {
				layoutParams.setMargins(0, 0, 0, 0);
			} else {
				layoutParams.setMargins(0, 0, 0, mUpSpace);
			}

			mCategoryLayout.addView(view, layoutParams);

		}

	}

	public void update(Field field) {
		super.update(field);

		mCategoryLayout.removeAllViews();
		// mViewField is cleared along with the rows, so tags from a longer earlier list do not
		// linger.
		mViewField.clear();

		if (mField.valuesCount() != 0) {
			addField();
		}
	}

	@Override
	public void onClick(View v) {

		String tag = (String) v.getTag();
		if (tag.startsWith("attachment")) {

			// "attachment" is 10 characters long, so substring(10) yields the index; for example,
			// "attachment2" gives 2.
			int index = Integer.parseInt(tag.substring(10));

			FileValue fileValue = (FileValue) mField.getValue(index);
			Intent intent = new Intent(mContext, AttachDetailActivity.class);
			intent.putExtra("fileValue", fileValue);
			intent.putExtra("fieldValue", mField);
			// Request code 100 identifies this launch in the activity's result callback.
			mContext.startActivityForResult(intent, 100);

		}

	}

}
