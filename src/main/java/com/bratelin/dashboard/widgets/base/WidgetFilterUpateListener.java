/*
 * Lets a widget receive a FilterWidgetListener to be told of filter updates.
 */
package com.bratelin.dashboard.widgets.base;

public interface WidgetFilterUpateListener {
	/**
	 * 设置过滤器更新的监听
	 * @param mFilterWidgetListener
	 */
	public void setFilterWidgetListener(FilterWidgetListener mFilterWidgetListener);	
	
}
