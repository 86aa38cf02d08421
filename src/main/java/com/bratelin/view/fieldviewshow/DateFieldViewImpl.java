/*
 * Shows a date field in the shared date/time layout. When the configured type is "datetime", the
 * value is split into date and time parts; otherwise the whole value goes in the date view and the
 * time view is hidden. update() repeats the same rendering on the views created by show(), so
 * show() must run first. When the new field has no value, update() clears the texts instead.
 */
package com.bratelin.view.fieldviewshow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.DateValue;

public class DateFieldViewImpl extends AbstractFieldView {

	// the type of date field
	private String mType;

	private static final String DATETIME = "datetime";

	protected TextView mDate;

	protected TextView mTime;

	public DateFieldViewImpl(ItemActivityNewActivity context,
			LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
		// Read once at construction; update() keeps using it even if the new field's configuration
		// differs.
		mType = ((DateField) field).getConfiguration().getType();
	}

	@Override
	public Type getType() {
		return Type.date;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_date_time_show, null);
		mMainLayout.addView(mMainView);

		mDate = (TextView) mMainView.findViewById(R.id.date);
		mTime = (TextView) mMainView.findViewById(R.id.time);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		if (mField.valuesCount() != 0) {
			String datetime = ((DateValue) mField.getValue(0)).getValue();
			// The value is split at spaces: piece 0 fills the date view and piece 1 the time view.
			if (mType.equals(DATETIME)) {
				String[] date = datetime.split(" ");
				mDate.setText(date[0]);
				mTime.setText(date[1]);
			} else {
				mDate.setText(datetime);
				mTime.setVisibility(View.GONE);
			}
		}

		setLeftTitle();
		setLastLine();
	}

	@Override
	public void update(Field field) {
		super.update(field);

		if (mField.valuesCount() != 0) {
			String datetime = ((DateValue) mField.getValue(0)).getValue();
			if (mType.equals(DATETIME)) {
				String[] date = datetime.split(" ");
				mDate.setText(date[0]);
				mTime.setText(date[1]);
			} else {
				mDate.setText(datetime);
				mTime.setVisibility(View.GONE);
			}
		} else {
			// With no value, datetime mode clears both texts; other types clear only the date
			// text.
			if (mType.equals(DATETIME)) {
				mDate.setText("");
				mTime.setText("");
			} else {
				mDate.setText("");
			}
		}
	}

	// rejoins the parts of a dash-separated date (not used)
	@SuppressWarnings("unused")
	private String getDate(String dateStr) {
		// The input needs at least three dash-separated pieces, and each of the first three is
		// followed by a dash in the result.
		String[] date = dateStr.split("-");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(date[0]).append("-");
		stringBuffer.append(date[1]).append("-");
		stringBuffer.append(date[2]).append("-");
		return stringBuffer.toString();
	}

}
