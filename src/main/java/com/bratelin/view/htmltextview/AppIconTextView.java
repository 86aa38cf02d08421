package com.bratelin.view.htmltextview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratelin.base.App;

/**
 * A table or app icon: a glyph of the app icon font on a coloured shape. Callers colour the shape through
 * getBackground(), so each view keeps its own copy of the background.
 */
public class AppIconTextView extends TextView implements ITypeFace {

	public AppIconTextView(Context context) {
		this(context, null);
	}

	public AppIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
			setBackgroundDrawable(shape);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background == null ? null : background.mutate());
	}

	@Override
	public Typeface getTypeFace() {
		return App.getInstance().getAppTypeface();
	}

	@Override
	public void setIcon(String source) {
		if (!isInEditMode()) {
			setTypeface(getTypeFace());
		}
		setText(Html.fromHtml(source));
	}
}
