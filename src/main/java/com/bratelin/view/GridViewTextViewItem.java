/*
 * A single-line, ellipsized black TextView used as a grid cell. It reports its own size through
 * HBGridViewBaseItem, so HBCustomLayout can place it without measuring. The density constructor
 * scales the default height and paddings, and it reuses the padding values as the left and top
 * margins. Width is capped by the value given to setViewMaxWidth, which stays 0 until that is
 * called.
 */
package com.bratelin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class GridViewTextViewItem extends TextView implements HBGridViewBaseItem {

	public GridViewTextViewItem(Context context, float density) {
		super(context);
		// Field initializers run before this body, so the defaults 20, 18 and 90 are scaled here.
		// For example, density 2 gives padding 40 by 36 and height 180.
		paddingWidth = (int) (paddingWidth * density);
		paddingHeight = (int) (paddingHeight * density);
		this.height = (int) (height * density);
		setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		setGravity(Gravity.CENTER_VERTICAL);
		setMaxLines(1);
		setEllipsize(TextUtils.TruncateAt.END);
		setTextColor(Color.BLACK);
		ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		p.leftMargin = paddingWidth;
		p.topMargin = paddingHeight;
		this.setLayoutParams(p);
	}

	/**
	 * Constructors that take attributes skip density scaling, so the raw defaults stay unscaled
	 * and no padding or margin params are set.
	 */
	public GridViewTextViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewTextViewItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private int height = 90;// px
	private int width = 0;
	private int paddingWidth = 20;// px
	private int paddingHeight = 18;// px
	private boolean isSingleLine = false;

	@Override
	public int getViewWidth() {
		// In single-line mode the width is always the set maximum. Otherwise it is the measured
		// text plus the horizontal padding, capped at that maximum: text 150 plus padding 80 gives
		// 230, which becomes 200 against a max of 200.
		if (isSingleLine)
			return width;
		else {
			Paint paint = this.getPaint();
			int strWidth = (int) paint.measureText(this.getText().toString());
			strWidth += getPaddingLeft() + getPaddingRight(); // padding
			if (strWidth > width)
				return width;
			return strWidth;
		}
	}

	@Override
	public int getViewHeight() {
		return height;
	}

	/**
	 * The height is stored as given, with no density scaling.
	 */
	public void setViewHeight(int height) {
		this.height = height;
	}

	/**
	 * 设置最大宽度
	 * 
	 * @param width
	 */
	public void setViewMaxWidth(int width) {
		this.width = width;
	}

	/**
	 * 设置是单行显示还是自适应大小
	 * 
	 * @param isSingleLine
	 */
	public void isSingleLine(boolean isSingleLine) {
		this.isSingleLine = isSingleLine;
	}
}
