/*
 * Sends captcha and invitation requests through Podio.captchaProvider. Each call starts one
 * asynchronous request; success goes to callback, and failure goes to errorListener after
 * getHBException. Unlike most of BITableHelper's handlers, these forward the converted error even
 * when it is null, so errorListener must accept null. The four send methods differ only in which
 * provider request they start: update, active, bind-account and login-validate.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.InviterInfo;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.CaptchaFilter;

public class CaptchaHelper extends BaseHelper {

	/**
	 * Passes the phone number unchanged to sendByUpdateType; on success the callback receives
	 * null, the only value a Void can hold.
	 */
	public void sendByUpdate(String phoneNumber,
			final NetDataLoaderCallback<Void> callback,
			final ErrorListener errorListener) {
		Podio.captchaProvider.sendByUpdateType(phoneNumber)
				.withResultListener(new Request.ResultListener<Void>() {

					@Override
					public boolean onRequestPerformed(Void content) {
						callback.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						errorListener.onErrorOccured(getHBException(cause));
						return true;
					}
				});
	}

	public void sendByActive(String phoneNumber,
			final NetDataLoaderCallback<Void> callback,
			final ErrorListener errorListener) {
		Podio.captchaProvider.sendByActiveType(phoneNumber)
				.withResultListener(new Request.ResultListener<Void>() {

					@Override
					public boolean onRequestPerformed(Void content) {
						callback.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						errorListener.onErrorOccured(getHBException(cause));
						return true;
					}
				});
	}

	/**
	 * Takes an account string rather than a phone number, and passes it unchanged to the provider.
	 */
	public void sendForBindAccount(String account,
			final NetDataLoaderCallback<Void> callback,
			final ErrorListener errorListener) {
		Podio.captchaProvider.sendForBindAccount(account)
				.withResultListener(new Request.ResultListener<Void>() {

					@Override
					public boolean onRequestPerformed(Void content) {
						callback.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						errorListener.onErrorOccured(getHBException(cause));
						return true;
					}
				});
	}

	public void sendForLoginValidate(String account,
			final NetDataLoaderCallback<Void> callback,
			final ErrorListener errorListener) {
		Podio.captchaProvider.sendForLoginValidate(account)
				.withResultListener(new Request.ResultListener<Void>() {

					@Override
					public boolean onRequestPerformed(Void content) {
						callback.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						errorListener.onErrorOccured(getHBException(cause));
						return true;
					}
				});
	}

	/**
	 * Sends the numeric code and invitingInfo unchanged to the provider and delivers the parsed
	 * InviterInfo to callback.
	 */
	public void getInviterInfo(int code, CaptchaFilter.InvitingInfo invitingInfo,
			final NetDataLoaderCallback<InviterInfo> callback,
			final ErrorListener errorListener) {
		Podio.captchaProvider.getInviterInfo(code, invitingInfo)
				.withResultListener(new Request.ResultListener<InviterInfo>() {

					@Override
					public boolean onRequestPerformed(InviterInfo inviterInfo) {
						callback.onLoadDataFinished(inviterInfo);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}
}
