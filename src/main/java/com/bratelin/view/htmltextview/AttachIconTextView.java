/*
 * An icon view that switches to the attach typeface held by the App singleton each time setIcon
 * runs, then renders the given string through Html.fromHtml so character entities display as
 * glyphs.
 */
package com.bratelin.view.htmltextview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratelin.base.App;

public class AttachIconTextView extends TextView implements ITypeFace {

	public AttachIconTextView(Context context) {
		super(context);

	}

	public AttachIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttachIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Typeface getTypeFace() {
		return App.getInstance().getAttachTypeface();
	}

	@Override
	public void setIcon(String source) {
		// The typeface is applied here rather than in the constructors, so a view created from XML
		// keeps the default font until setIcon is first called.
		setTypeface(getTypeFace());
		setText(Html.fromHtml(source));
	}
}
