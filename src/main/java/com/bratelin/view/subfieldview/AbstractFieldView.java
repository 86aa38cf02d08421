/*
 * Base class for read-only rows that each show one field of an item inside a shared vertical
 * layout. A subclass's show() inflates its own row, stores the row's line views and title view in
 * the inherited fields, then calls setLeftTitle and setLine, which depend on those references
 * being set first. Callers set the first and last flags before show() so that setLine can trim the
 * connector lines at the ends. Any view that registers this object as its click listener opens
 * ItemActivity for the item id given to the constructor.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.HashMap;

public abstract class AbstractFieldView implements View.OnClickListener {

	public abstract Type getType();

	public enum Type {
		user, text, richText, category, date, relation, number, image, attachment, caculator, separator;
	}

	public abstract void show();

	protected LinearLayout mMainLayout;

	protected View mMainView;

	protected Activity mContext;

	protected View mVerticalLine;

	protected FrameLayout mLine;

	protected View mFirstLine, mLastLine;

	protected TextView mLeftTitle;

	private String mItemId;

	protected Field mField;

	/**
	 * Maps the tag set on a child view to the value that view shows; subclasses fill it as they
	 * tag their entries.
	 */
	protected HashMap<String, AbstractValue> mViewField = new HashMap<String, AbstractValue>();

	protected int mUpSpace;
	protected int mBottomSpace;
	protected int mLeftSpace;
	protected int mRightSpace;

	protected boolean mIsLastField = false;

	protected boolean mIsFirst = false;
	protected int mFieldStatus;
	
	public void changeFieldStatus(int status) {
		mFieldStatus = status;
	}

	public AbstractFieldView(Activity context, LinearLayout mainLayout, Field field, String itemId) {
		mItemId = itemId;
		mContext = context;
		mMainLayout = mainLayout;
		mField = field;
		// getDimension values are truncated to int; mUpSpace also serves as the closing divider's
		// left indent and as the gap between attachment entries.
		mUpSpace = (int) mContext.getResources().getDimension(R.dimen.item_up_space);
		mBottomSpace = (int) mContext.getResources().getDimension(R.dimen.item_bottom_space);
	}

	public void addTopTitle() {

	};

	public String getFieldId() {
		return String.valueOf(mField.getFieldId());
	}

	public String getTitle() {
		// Falls back to an empty string so setText never receives a null name.
		if (mField.getName() != null) {
			return mField.getName();
		}
		;
		return "";
	}

	public String getRangeTitle() {
		return null;
	}

	public Field getField() {
		return mField;
	}

	public void setLeftTitle() {
		mLeftTitle.setText(getTitle());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, ItemActivity.class);
		intent.putExtra("EXTRA_APP_ID", 0);
		intent.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
		// The item id must be a decimal int string, or parseInt throws NumberFormatException when
		// the row is tapped.
		intent.putExtra("EXTRA_ITEM_ID", Integer.parseInt(mItemId));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Only the first and last fields change their lines: the vertical line is hidden and the
	 * segmented line shown. The first field hides mLastLine, and the last field hides mFirstLine
	 * and appends a full-width divider indented by mUpSpace. If both flags are set, the
	 * first-field branch runs and no divider is added; middle fields are left as inflated.
	 */
	public void setLine() {
		if (mIsFirst || mIsLastField) {
			mVerticalLine.setVisibility(View.GONE);
			mLine.setVisibility(View.VISIBLE);
			if (mIsFirst) {
				mLastLine.setVisibility(View.GONE);
			} else {
				mFirstLine.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(mUpSpace, 0, 0, 0);
				mMainLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.field_full_line, null), layoutParams);
			}
		}
	}

	public void setIsLastField(boolean isLastField) {
		mIsLastField = isLastField;

	}

	/**
	 * Appends an unindented divider below the layout, but only for the last field; it works
	 * independently of the divider that setLine adds.
	 */
	public void setLastLine() {
		if (mIsLastField) {
			mMainLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.field_full_line, null));
		}

	}

	public boolean isIsFirst() {
		return mIsFirst;
	}

	public void setIsFirst(boolean isFirst) {
		this.mIsFirst = isFirst;
	}
}
