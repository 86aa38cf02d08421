/*
 * Base class for read-only field rows. The constructor decides whether a field is laid out
 * vertically, with its title above the content, and if so adds that top title to mMainLayout
 * straight away. That happens before a subclass's show() inflates and appends its own row. Each
 * subclass's show() here sets mMainView, mLeftTitle and mSeparatorLine and then calls
 * setLeftTitle() and setLastLine(), both of which use those views. setIsLastField() must run
 * before show() for the closing full-width line to appear. update() only swaps the Field, and
 * subclasses redraw their values after calling it.
 */
package com.bratelin.view.fieldviewshow;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;
import com.jalsalio.sdk.domain.field.value.TextValue;

import java.util.HashMap;

public abstract class AbstractFieldView implements View.OnClickListener{

	public static enum Type {
		user, text, richText, category, date, relation, number, image, attachment, caculator, separator
	}

	// the position of itemView
	protected LinearLayout mMainLayout;

	protected View mMainView;

	// the values shown by this field view, keyed by view tag

	protected HashMap<String, AbstractValue> mViewField = new HashMap<String, AbstractValue>();

	protected ItemActivityNewActivity mContext;

	// if the field view is vertical
	protected boolean mIsVertical = false;

	// the status of field
	protected int mFieldStatus;

	// the left title of field
	protected TextView mLeftTitle;

	// the data of field
	protected Field mField;

	// if the field is the last field
	protected boolean mIsLastField = false;

	// the separate line
	protected View mSeparatorLine;

	// field views spaces
	protected int mUpSpace;

	protected int mBottomSpace;

	protected int mLeftSpace;

	protected int mRightSpace;

	/**
	 * Shared by every instance and created only on the first construction, with the item title
	 * text size; it is used only to measure title widths.
	 */
	private static Paint mPaint;

	/**
	 * Widest title that still fits beside the content: three fifths of the screen width, e.g. 648
	 * for a width of 1080.
	 */
	private static float mMaxTitleSize;

	public AbstractFieldView(ItemActivityNewActivity context,
			LinearLayout mainLayout, Field field) {

		this.mContext = context;
		this.mMainLayout = mainLayout;
		this.mField = field;

		mUpSpace = (int) mContext.getResources().getDimension(
				R.dimen.item_up_space);
		mBottomSpace = (int) mContext.getResources().getDimension(
				R.dimen.item_bottom_space);

		// initialize the paint to calculate the title length
		boolean isSingleRelationshipField = false;
		boolean isLongTitle = false;
		if (mPaint == null) {
			// A screen width of 0 means the device info has not been filled in yet. It must be
			// filled before mMaxTitleSize is derived from it, or the limit would be 0 and every
			// non-empty title would count as long.
			if (Config.DeviceInfo.screenWidth == 0) {
				HBUtils.initDeviceInfo(App.getInstance());
			}
			mPaint = new Paint();
			float size = mContext.getResources().getDimension(
					R.dimen.item_title);
			mPaint.setTextSize(size);
			mMaxTitleSize = Config.DeviceInfo.screenWidth * 3 / 5;
		}

		// A null name never counts as long.
		if (mField.getName() != null
				&& mPaint.measureText(mField.getName()) > mMaxTitleSize) {
			isLongTitle = true;
		}

		// judge whether the field is vertical except separator
		if (mField.getType() != Field.Type.separator) {

			// Rich text is always vertical. Plain text goes vertical when the title is too wide or
			// the first value is longer than 30 characters; otherwise it stays on one row beside
			// the left title.
			if (mField.getType() == Field.Type.text) {
				if (((TextConfiguration) field.getConfiguration()).getType()
						.equals("rich")) {
					// if it is richtext, must show vertical
					mIsVertical = true;
				} else {
					if (isLongTitle) {
						mIsVertical = true;
					} else {
						if (mField.valuesCount() != 0) {
							String value = ((TextValue) mField.getValue(0))
									.getValue();
							if (value.length() > 30) {
								mIsVertical = true;
							}
						}
					}
				}
			} else if (mField.getType() == Field.Type.relation) {
				// show single relationship vertical
				if (((RelationshipConfiguration) field.getConfiguration())
						.getType().equals("single")
						&& ((RelationshipField) field)
								.getRelationship_fields().size() > 0) {
					mIsVertical = true;
					isSingleRelationshipField = true;
				} else {
					if (isLongTitle) {
						mIsVertical = true;
					}
				}

			} else {
				// Every other non-separator type goes vertical only for a long title; separators
				// never do.
				if (isLongTitle) {
					mIsVertical = true;
				}
			}

		}

		// Runs from the constructor, so the top title is appended to mMainLayout ahead of the row
		// that show() adds later.
		addTopTitle(isSingleRelationshipField);

	}

	public void changeFieldStatus(int status) {
		this.mFieldStatus = status;
	}

	public abstract Type getType();

	public abstract void show();

	public void addTopTitle(boolean isSingleRelationship) {

		if (mIsVertical) {
			if (!isSingleRelationship) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.field_top_title_show, null);
				TextView titleTextView = (TextView) view
						.findViewById(R.id.title);
				titleTextView.setText(getTitle());

				mMainLayout.addView(view);
			} else {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.field_top_title_with_arrow_show, null);
				TextView titleTextView = (TextView) view
						.findViewById(R.id.title);
				titleTextView.setText(getTitle());
				TextView itemTitleTextView = (TextView) view
						.findViewById(R.id.item_title);
				TextView itemArrow = (TextView) view.findViewById(R.id.arrow);

				// With no value, the item title is blanked, the arrow is hidden and no click
				// listener is attached.
				if (mField.valuesCount() > 0) {
					String title = ((RelationshipValue) mField.getValue(0))
							.getTitle();

					itemTitleTextView.setText(title);
					itemArrow.setTypeface(App.getInstance().getCommnonTypeface());
					itemArrow.setText(Html.fromHtml("&#xe925"));
					itemArrow.setTextColor(mContext.getResources().getColor(
							R.color.item_content));

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							RelationshipValue value = (RelationshipValue) mField
									.getValue(0);

							// Opens another item screen for the linked item. The item id string is
							// parsed into an int for EXTRA_ITEM_ID, and the app id extra is sent
							// as 0.
							String itemId = value.getItemId();
							int appId = 0;
							Intent intent = new Intent(mContext,
									ItemActivityNewActivity.class);
							intent.putExtra("EXTRA_APP_ID",
									appId);
							intent.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
							intent.putExtra(
									"EXTRA_ITEM_ID",
									Integer.parseInt(itemId));
							// Needed because a new activity task flag is set on every launch from
							// this row.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});

				} else {
					itemTitleTextView.setText("");
					itemArrow.setVisibility(View.GONE);
				}

				mMainLayout.addView(view);

			}
		}

	}

	// get the fieldID
	public String getFieldId() {
		return String.valueOf(mField.getFieldId());
	}

	// get the title
	public String getTitle() {
		return (mField.getName() != null) ? mField.getName() : "";
	}

	// get the rangeTitle of rang Field
	public String getRangeTitle() {
		return null;
		
	};

	// get the whole field data
	public Field getField() {
		return mField;
	}

	// if the field is the last field
	public void setIsLastField(boolean isLastField) {
		this.mIsLastField = isLastField;
	}

	// add the seperate line
	public void setLastLine() {
		// Only for the last field: it hides this row's own separator and appends a full-width line
		// after it. mSeparatorLine must already be set by show().
		if (mIsLastField) {
			mSeparatorLine.setVisibility(View.GONE);
			mMainLayout.addView(LayoutInflater.from(mContext).inflate(
					R.layout.field_full_line, null));
		}

	}

	// set the left title
	public void setLeftTitle() {
		// A vertical row already shows its title above through addTopTitle, so the left title is
		// hidden to avoid showing it twice.
		if (mIsVertical) {
			mLeftTitle.setVisibility(View.GONE);
		} else {
			mLeftTitle.setText(getTitle());
		}
	}

	public void update(Field field) {
		// Only the field reference changes here; subclass overrides refresh the views afterwards.
		this.mField = field;
	}

	@Override
	public void onClick(View v) {

	}

}
