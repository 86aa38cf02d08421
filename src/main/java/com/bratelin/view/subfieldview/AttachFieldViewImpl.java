/*
 * Shows an attachment field as a row that lists one entry per file value, each with the file name
 * and an icon glyph chosen from that name. show() inflates the row, wires up the inherited line
 * views, adds entries only when values exist, and then sets the title and lines. Each entry is
 * tagged "attachment" plus its index and mapped in mViewField to its FileValue. Taps on an entry
 * or on the whole row reach the base onClick.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.TTFConfig;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.FileValue;

public class AttachFieldViewImpl extends AbstractFieldView {

	private LinearLayout mCategoryLayout;

	public AttachFieldViewImpl(Activity context, LinearLayout mainLayout, Field field, String itemId) {
		super(context, mainLayout, field, itemId);
	}

	@Override
	public Type getType() {
		return Type.attachment;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.subfield_attachment_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);
		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mCategoryLayout = (LinearLayout) mMainView.findViewById(R.id.attachment);
		if (mField.valuesCount() != 0) {
			addField();
		}
		setLeftTitle();
		setLine();
	}

	private void addField() {
		int count = mField.valuesCount();
		for (int i = 0; i < count; i++) {
			// The cast requires every value of this field to be a FileValue.
			FileValue file = (FileValue) mField.getValue(i);
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.subfield_attachment_item_show, null);
			TextView itemIcon = (TextView) view.findViewById(R.id.app_icon);
			TextView itemTitle = (TextView) view.findViewById(R.id.title);
			itemTitle.setText(file.getName());
			view.setOnClickListener(this);
			String tag = "attachment" + i;
			view.setTag(tag);
			mViewField.put(tag, file);
			// The icon text comes from the file name, is parsed as HTML, and is drawn in the
			// attachment typeface held by App.
			String icon = TTFConfig.getAttachIcon(file.getName());			
			itemIcon.setTypeface(App.getInstance().getAttachTypeface());
            itemIcon.setText(Html.fromHtml(icon));
            itemIcon.setTextColor(mContext.getResources().getColor(R.color.subitem_attachmemt));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each entry except the last gets a bottom margin of mUpSpace, so three files produce
			// two gaps and none below the final entry.
			if (i == count - 1) {
				layoutParams.setMargins(0, 0, 0, 0);
			} else {
				layoutParams.setMargins(0, 0, 0, mUpSpace);
			}
			mCategoryLayout.addView(view, layoutParams);
		}
	}

}
