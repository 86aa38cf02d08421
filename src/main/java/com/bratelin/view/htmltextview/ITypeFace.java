/*
 * Contract for views that draw icon glyphs from a custom typeface.
 */
package com.bratelin.view.htmltextview;

import android.graphics.Typeface;

public interface ITypeFace {

	/**
	 * 获取自定义字体
	 */
	Typeface getTypeFace();

	/**
	 * 设置 Icon
	 */
	void setIcon(String source);
}
