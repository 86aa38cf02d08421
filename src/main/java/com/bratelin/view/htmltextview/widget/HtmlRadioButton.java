/*
 * An icon view used as a two-state radio mark: setSelected stores the flag and shows one of two
 * glyph entities from the common icon font.
 */
package com.bratelin.view.htmltextview.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bratelin.view.htmltextview.CommonIconTextView;

public class HtmlRadioButton extends CommonIconTextView {

	private boolean selected = false;

	public HtmlRadioButton(Context context) {
		super(context);
	}

	public HtmlRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Overrides View.setSelected without calling super, so the platform selected state stays
	 * unchanged and isSelected reports only this field.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		setIcon(selected?"&#xe620":"&#xe61d");
	}

	public boolean isSelected() {
		return selected;
	}
}
