/*
 * Callback asked before a page closes on back; false keeps it open.
 */
package com.bratelin.creater.table;

public interface OnBackValidateListener {

	/**
	 * 页面点击返回的验证接口
	 * 
	 * @return 验证是否成功，成功返回true，失败则返回false
	 */
	public boolean onFinishValidate();
}
