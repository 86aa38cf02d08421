/*
 * Shows a date field read-only in the date/time layout. The type taken from the field's
 * configuration decides whether the stored value is split into a formatted date and a separate
 * time.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.DateValue;

public class DateFieldViewImpl extends AbstractFieldView {

	protected TextView mDate, mTime;

	private String mType; // date, datetime

	private static final String DATETIME = "datetime";

	public DateFieldViewImpl(Activity context, LinearLayout mainLayout, Field field, String itemId) {
		super(context, mainLayout, field, itemId);
		DateField dateField = (DateField) field;
		// show() calls equals on this type, so the configuration must supply a non-null value.
		mType = dateField.getConfiguration().getType();
	}

	@Override
	public Type getType() {
		return Type.date;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.subfield_date_time_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);
		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);
		mDate = (TextView) mMainView.findViewById(R.id.date);
		mTime = (TextView) mMainView.findViewById(R.id.time);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		if (mField.valuesCount() != 0) {
			DateValue value = (DateValue) mField.getValue(0);
			String datetime = value.getValue();
			// For "datetime" the value is split at the space, the date part is reformatted by
			// getDate, and the time is shown as it is. Any other type shows the raw value and
			// hides the time view.
			if (mType.equals(DATETIME)) {				
				String[] date = datetime.split(" ");
				mDate.setText(getDate(date[0]));
				mTime.setText(date[1]);
			} else {
				mDate.setText(datetime);
				mTime.setVisibility(View.GONE);
			}
		}
		setLeftTitle();
		setLine();
	}

	/**
	 * Splits on '-' and adds the year, month and day markers after the three parts; fewer than
	 * three parts would throw.
	 */
	private String getDate(String dateStr) {
		String[] date = dateStr.split("-");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(date[0]).append("年");
		stringBuffer.append(date[1]).append("月");
		stringBuffer.append(date[2]).append("日");
		return stringBuffer.toString();
	}

}
