/*
 * Success-or-failure callback for network requests, where a failure carries a message.
 */
package com.bratelin.ui.activity.account.register;

public interface OnResultListener {

	void onSuccess();

	void onFailed(String errorString);

}
