package com.bratelin.view;

/**
 * Sizes HBCustomLayout uses to place children instead of measured sizes.
 */
public interface HBGridViewBaseItem {

	/**
	 * 获取View的宽度
	 * 
	 * @return
	 */
	int getViewWidth();

	/**
	 * 获取View的高度
	 * 
	 * @return
	 */
	int getViewHeight();
}
