/*
 * Callback reporting success, or failure with a message.
 */
package com.bratelin.ui.activity.register;

public interface OnResultListener {
	void onSuccess();
	void onFailed(String message);
}
