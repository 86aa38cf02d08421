/*
 * Implements the interactor by calling the shared auth and captcha helpers on Bratelin. It folds
 * each helper's separate success callback and error listener into one OnResultListener: success
 * maps to onSuccess, and an error maps to onFailed with the exception's message. A null listener
 * is tolerated, and the result is then dropped. Both methods return at once, and the listener
 * fires later when the helper calls back.
 */
package com.bratelin.ui.activity.account.register;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.BaseHelper;
import com.bratelin.cache.helper.NetDataLoaderCallback;

public class RegisterInteractorImpl extends BaseHelper implements
		RegisterInteractor {

	@Override
	public void register(String phone, String authCode, String name, String password,
			String token, String channelName, final OnResultListener onResultListener) {

		Bratelin.authHelper.register(phone, authCode, name, password, token, channelName,
				new NetDataLoaderCallback<Void>() {
					@Override
					public void onLoadDataFinished(Void object) {
						if (onResultListener != null) {
							onResultListener.onSuccess();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorOccured(HBException e) {
						// A failure with a null exception is reported with no message.
						if (onResultListener != null) {
							onResultListener.onFailed(e != null ? e.getMessage() : null);
						}
					}
				});
	}

	@Override
	public void retrieveAuthCode(String phone,
			final OnResultListener onResultListener) {

		// Uses the captcha helper's active-send call with the same success and failure mapping as
		// register.
		Bratelin.captchaHelper.sendByActive(phone,
				new NetDataLoaderCallback<Void>() {
					@Override
					public void onLoadDataFinished(Void object) {
						if (onResultListener != null) {
							onResultListener.onSuccess();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorOccured(HBException cause) {
						if (onResultListener != null) {
							onResultListener.onFailed(cause != null ? cause.getMessage() : null);
						}
					}
				});
	}
}
