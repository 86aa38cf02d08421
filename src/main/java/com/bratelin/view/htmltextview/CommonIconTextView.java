/*
 * A TextView that draws glyphs from the common icon typeface. The two-argument constructor reads
 * the hex code from the iconText XML attribute, builds a "&#x" entity from it and passes that to
 * setIcon. setIcon applies the typeface and parses the entity with Html.fromHtml.
 */
package com.bratelin.view.htmltextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;

public class CommonIconTextView extends TextView implements ITypeFace {

	/**
	 * Holds the full entity string last passed to setIcon, while iconString holds only the hex
	 * code from XML or setIconString; setting iconString does not redraw the view.
	 */
	private String icon;
	private String iconString;
	
	public String getIconString() {
		return iconString;
	}

	public void setIconString(String iconString) {
		this.iconString = iconString;
	}

	public CommonIconTextView(Context context) {
		super(context);

	}

	public CommonIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview the constructor returns before reading attributes, so no
		// icon or custom typeface is applied there.
		if (this.isInEditMode()) {
			return;
		}
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CommonIconTextView, 0, 0);
		try {
			iconString = ta.getString(R.styleable.CommonIconTextView_iconText);
		} finally {
			ta.recycle();
		}
		// The hex code gets the entity prefix; for example "e620" becomes "&#xe620", which
		// Html.fromHtml parses as a hex character reference. The one- and three-argument
		// constructors skip this step.
		if(!TextUtils.isEmpty(iconString)){
			setIcon("&#x"+iconString);
		}
	}

	public CommonIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Typeface getTypeFace() {
		return App.getInstance().getCommnonTypeface();
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
		setTypeface(getTypeFace());
		setText(Html.fromHtml(icon));
	}

	public String getIcon() {
		return icon;
	}
}
