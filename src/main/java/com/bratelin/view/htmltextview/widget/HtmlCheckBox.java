/*
 * Keeps a checked flag and shows the matching check glyph each time the flag is set.
 */
package com.bratelin.view.htmltextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.bratelin.config.TTFConfig;
import com.bratelin.view.htmltextview.CommonIconTextView;

/**
 * A check box drawn as an icon font glyph, checked or not.
 */
public class HtmlCheckBox extends CommonIconTextView implements Checkable {

	private boolean checked = false;

	public HtmlCheckBox(Context context) {
		super(context);
	}

	public HtmlCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// toggle also goes through here, so the flag and the glyph stay in step.
		setIcon(checked ? TTFConfig.CHECK_SELECTED : TTFConfig.CHECK_UN_SELECTED);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		// Goes through setChecked, so the glyph follows the flag.
		setChecked(!checked);
	}
}
