/*
 * Edits one date field of an item, either as a date alone or, when the configured type is
 * "datetime", as a date plus a separate time. The constructor reads the type, the default setting
 * and the range. show() then fills the row from the field's first stored value, or from the
 * default when there is none, and wires listeners that open the date and time picker dialogs. The
 * dialogs write into mDateStr and the time text, and getValue() joins the two. Range bounds apply
 * only after getRangeTitle() has set mRangeType, which showDatePicker() and checkRange() both
 * read; while it is -1 no bound is applied.
 */
package com.bratelin.view.fieldviewedit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.tools.CalendarUtil;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemEditActivity;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.range.DateRange;
import com.jalsalio.sdk.domain.field.value.DateValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期：
 */
public class DateFieldViewImpl extends AbstractFieldView {

	/**
	 * Configuration type that switches on date-plus-time mode; any other type is handled as date
	 * only.
	 */
	private final static String DATETIME = "datetime";
	/**
	 * Range "eq" values recognised by getRangeTitle(); any other eq value leaves mRangeType and
	 * the hint unset.
	 */
	private final static String LAST_WEEK = "last_week";
	private final static String LAST_MONTH = "last_month";

	/**
	 * Range kind chosen by getRangeTitle(): 1 last week, 2 last month, 3 between gte and lte, 4 at
	 * least gte, 5 at most lte. The initial -1 matches no branch, so the picker is unbounded and
	 * checkRange() accepts every date.
	 */
	private int mRangeType = -1;

	private DateRange mRange;

	protected RelativeLayout mDateLayout;
	protected TextView mDate;
	protected TextView mTime;

	private String mType;

	/**
	 * One of "today", "tomorrow" or a literal date string; it stays null when the default setting
	 * exists but its value is empty.
	 */
	private String mDefaultValue;

	/**
	 * Date part only, without the time; null means no date has been chosen, and getValue() then
	 * returns null in both modes.
	 */
	private String mDateStr;

	public DateFieldViewImpl(ItemEditActivity context, LinearLayout layout,
			Field field, int tableId) {
		super(context, layout, field, tableId);
		// mHasDefaultSetting is set even when the default's value is empty, which keeps the date
		// row visible in show() for read-only fields.
		mType = ((DateField) field).getConfiguration().getType();
		DateValue defaultSetting = ((DateField) field).getDefaultSetting();

		if (defaultSetting != null) {
			mHasDefaultSetting = true;

			if (!TextUtils.isEmpty(defaultSetting.getValue())) {
				mDefaultValue = defaultSetting.getValue();
			}

			setRelation(defaultSetting.getRelation());
		}

		mRange = ((DateField) mField).getRange();
		if (mRange != null) {
			mHasRange = true;
		}
	}

	@Override
	public Type getType() {
		return Type.date;
	}

	@Override
	public Object getValue() {
		// In datetime mode the time text is appended after one space, so date "yyyy-MM-dd" and
		// time "09:05" give "yyyy-MM-dd 09:05"; a time set without a date is not returned.
		if (mType.equals(DATETIME) && mDateStr != null) {
			return mDateStr + " " + mTime.getText().toString();
		}
		return mDateStr;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_date_time_edit, null);
		mMainLayout.addView(mMainView);

		findTitleAndAlertView();

		mDateLayout = (RelativeLayout) mMainView
				.findViewById(R.id.date_time_layout);
		mDate = (TextView) mMainView.findViewById(R.id.date);
		mTime = (TextView) mMainView.findViewById(R.id.time);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		if (isEditable()) {
			mDate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventLogAgent.insertEventLog("v4_item_edit_date_edit");
					showDatePicker();
				}
			});
			// Date-only rows open the picker from anywhere on the row, while datetime rows leave
			// the row itself unclickable so the date and time texts can open their own dialogs.
			if (!mType.equals(DATETIME)) {
				mMainView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventLogAgent.insertEventLog("v4_item_edit_date_edit");
						showDatePicker();
					}
				});
			} else {
				mTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showTimePicker();
					}
				});
			}
		}

		// A stored value wins over any default. In datetime mode it is split on spaces, the first
		// part being the date and the second the time.
		if (mField.valuesCount() != 0) {
			String datetime = ((DateValue) mField.getValue(0)).getValue();
			if (mType.equals(DATETIME)) {
				String[] date = datetime.split(" ");
				mDateStr = date[0];

				mDate.setText(date[0]);
				mTime.setText(date[1]);
			} else {
				mDateStr = datetime;
				mDate.setText(datetime);
				mTime.setVisibility(View.GONE);
			}
		} else {

			if (mType.equals(DATETIME)) {
				if (mDefaultValue != null) {
					// Filling in the default counts as a change, the same as picking a date by
					// hand.
					mHasChanged = true;

					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

					String datetime = null;

					// 默认设置值为today
					if (mDefaultValue.equals("today")) {
						datetime = df.format(new Date());
					}

					// 默认设置值为tomorrow
					else if (mDefaultValue.equals("tomorrow")) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date());
						cal.add(Calendar.DAY_OF_YEAR, 1);
						datetime = df.format(cal.getTime());
					} else {
						datetime = mDefaultValue;
					}
					String[] date = datetime.split(" ");
					mDateStr = date[0];

					mDate.setText(getDate(mDateStr));
					mTime.setText(date[1]);
				}
				if (isEditable()) {
					mTime.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showTimePicker();
						}
					});
				}
			} else {
				mTime.setVisibility(View.GONE);

				if (mDefaultValue != null) {
					mHasChanged = true;

					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

					String datetime = null;

					// 默认设置值为today
					if (mDefaultValue.equals("today")) {
						datetime = df.format(new Date());
					}

					// 默认设置值为tomorrow
					else if (mDefaultValue.equals("tomorrow")) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date());
						cal.add(Calendar.DAY_OF_YEAR, 1);
						datetime = df.format(cal.getTime());
					} else {
						datetime = mDefaultValue;
					}

					mDateStr = datetime;
					mDate.setText(datetime);
				}
			}
		}

		if (!TextUtils.isEmpty(mField.getDescription())) {
			mExplain.setText(mField.getDescription());
		} else {
			mExplain.setVisibility(View.GONE);
		}

		// A read-only field with no value and no default has nothing to show, so the date and time
		// box is hidden.
		if (!isEditable() && mField.valuesCount() == 0 && !mHasDefaultSetting) {
			mDateLayout.setVisibility(View.GONE);
		}

		setLeftTitle();
		setLastLine();
		setFieldAlert();
	}

	/**
	 * Sets picker limits from mRangeType: kinds 1 and 2 end at the current moment, and kinds 3 to
	 * 5 use the range strings parsed by CalendarUtil.getTime(). On confirm, the date is checked
	 * again with checkRange(); a date outside the range only shows a toast and keeps the previous
	 * date.
	 */
	private void showDatePicker() {
		View dialogView = View.inflate(mContext, R.layout.dialog_date_picker,
				null);
		final DatePicker datePicker = (DatePicker) dialogView
				.findViewById(R.id.date_picker);

		if (mHasRange) {
			if (mRangeType == 1) {
				datePicker.setMinDate(CalendarUtil.getLastWeekTime());
				datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
			} else if (mRangeType == 2) {
				datePicker.setMinDate(CalendarUtil.getLastMonthTime());
				datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
			} else if (mRangeType == 3) {
				datePicker.setMinDate(CalendarUtil.getTime(mRange.getGte()));
				datePicker.setMaxDate(CalendarUtil.getTime(mRange.getLte()));
			} else if (mRangeType == 4) {
				datePicker.setMinDate(CalendarUtil.getTime(mRange.getGte()));
			} else if (mRangeType == 5) {
				datePicker.setMaxDate(CalendarUtil.getTime(mRange.getLte()));
			}
		}

		AlertDialog alertDialog = HBUtils.getDialogBuilder(mContext).setView(dialogView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds the chosen day at local midnight; DatePicker months are zero-based, which
				// is what GregorianCalendar expects.
				Calendar calendar = new GregorianCalendar(datePicker.getYear(),
						datePicker.getMonth(), datePicker.getDayOfMonth());
				if (mHasRange) {
					boolean isInRange = checkRange(calendar);
					if (!isInRange) {
						ToastUtil.showToast(mContext, "请选择范围内的日期", Toast.LENGTH_SHORT);
						return;
					}
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// Only the date is stored here; in datetime mode the time remains whatever mTime
				// already shows.
				mDateStr = format.format(calendar.getTime());
				mDate.setText(getDate(mDateStr));
				HBDebug.v("dev", "date:" + mDateStr);
				mHasChanged = true;
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * Writes the chosen time as zero-padded "HH:mm", so hour 9 and minute 5 give "09:05". It does
	 * not touch mDateStr, so getValue() ignores a time set before any date.
	 */
	private void showTimePicker() {
		final View dialogView = View.inflate(mContext, R.layout.dialog_time_picker,
				null);

		AlertDialog alertDialog = HBUtils.getDialogBuilder(mContext).setView(dialogView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picker is read only inside the confirm handler; cancelling leaves the
				// previous time.
				TimePicker timePicker = (TimePicker) dialogView
						.findViewById(R.id.time_picker);

				StringBuffer time = new StringBuffer();

				String hourStr;
				int hour = timePicker.getCurrentHour();
				if (hour < 10) {
					hourStr = "0" + hour;
				} else {
					hourStr = String.valueOf(hour);
				}

				String minuteStr;
				int minute = timePicker.getCurrentMinute();
				if (minute < 10) {
					minuteStr = "0" + minute;
				} else {
					minuteStr = String.valueOf(minute);
				}

				time.append(hourStr).append(":").append(minuteStr);

				mTime.setText(time.toString());
				mHasChanged = true;
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * The chosen day's midnight is compared with each bound to the millisecond, inclusive at both
	 * ends, so whether a boundary day passes depends on the time of day CalendarUtil returns. For
	 * kinds 1 and 2 the upper bound is now, so today's midnight passes. Any other mRangeType,
	 * including -1, returns true.
	 */
	private boolean checkRange(Calendar selectedCalendar) {
		boolean result = true;
		Calendar calendar = Calendar.getInstance();
		if (mRangeType == 1) {
			calendar.setTimeInMillis(CalendarUtil.getLastWeekTime());
			if (selectedCalendar.compareTo(calendar) >= 0) {
				calendar = Calendar.getInstance();
				if (selectedCalendar.compareTo(calendar) <= 0) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else if (mRangeType == 2) {
			calendar.setTimeInMillis(CalendarUtil.getLastMonthTime());
			if (selectedCalendar.compareTo(calendar) >= 0) {
				calendar = Calendar.getInstance();
				if (selectedCalendar.compareTo(calendar) <= 0) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else if (mRangeType == 3) {
			calendar.setTimeInMillis(CalendarUtil.getTime(mRange.getGte()));
			if (selectedCalendar.compareTo(calendar) >= 0) {
				// The same Calendar is reused for the upper bound once the lower one has passed.
				calendar.setTimeInMillis(CalendarUtil.getTime(mRange.getLte()));
				if (selectedCalendar.compareTo(calendar) <= 0) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else if (mRangeType == 4) {
			calendar.setTimeInMillis(CalendarUtil.getTime(mRange.getGte()));
			if (selectedCalendar.compareTo(calendar) >= 0) {
				result = true;
			} else {
				result = false;
			}
		} else if (mRangeType == 5) {
			calendar.setTimeInMillis(CalendarUtil.getTime(mRange.getLte()));
			if (selectedCalendar.compareTo(calendar) <= 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Besides building the hint, this sets mRangeType as a side effect. It returns null when there
	 * is no range or the eq value is not recognised.
	 */
	@Override
	public String getRangeTitle() {
		String hint = null;
		if (mHasRange) {
			// An eq value takes precedence, and any gte or lte is then ignored.
			if (mRange.getEq() != null) {
				if (mRange.getEq().equals(LAST_MONTH)) {
					mRangeType = 2;
					hint = "(" + "最近30天" + ")";
				} else if (mRange.getEq().equals(LAST_WEEK)) {
					mRangeType = 1;
					hint = "(" + "最近7天" + ")";
				}

			} else {

				if (mRange.getGte() != null && mRange.getLte() != null) {
					hint = "(" + mRange.getGte() + "~" + mRange.getLte() + "之间" + ")";

					mRangeType = 3;
				} else {
					// When gte is null the range is treated as upper-bound only (kind 5), without
					// checking lte.
					if (mRange.getGte() != null) {
						mRangeType = 4;
						hint = "(" + "大于等于" + "\"" + mRange.getGte() + "\"" + ")";
					} else {
						mRangeType = 5;
						hint = "(" + "小于等于" + "\"" + mRange.getLte() + "\"" + ")";
					}
				}
			}
		}
		return hint;
	}

	@Override
	public void update(Field field) {
		super.update(field);
		// Every update is marked as a change, even when the new value equals the shown one.
		mHasChanged = true;
		if (mField.valuesCount() != 0) {
			// Same parsing as in show(). An empty value clears the texts and mDateStr.
			String datetime = ((DateValue) mField.getValue(0)).getValue();
			if (mType.equals(DATETIME)) {
				String[] date = datetime.split(" ");
				mDateStr = date[0];
				mDate.setText(date[0]);
				mTime.setText(date[1]);
			} else {
				mDateStr = datetime;
				mDate.setText(datetime);
				mTime.setVisibility(View.GONE);
			}
		} else {
			mDateStr = null;
			// mTime's visibility is left as it was; only the texts are emptied.
			if (mType.equals(DATETIME)) {
				mDate.setText("");
				mTime.setText("");
			} else {
				mDate.setText("");
			}
		}

	}

	/**
	 * Re-joins the first three dash-separated parts, so a "yyyy-MM-dd" string comes back unchanged
	 * and any further parts are dropped.
	 */
	private String getDate(String date) {
		String[] date_s = date.split("-");
		StringBuffer buffer = new StringBuffer();
		buffer.append(date_s[0]).append("-");
		buffer.append(date_s[1]).append("-");
		buffer.append(date_s[2]);

		return buffer.toString();
	}

}
