/*
 * Asks Podio.upgrade for update information and hands the parsed object to the caller's callback.
 * getUpdate returns a general Version, and getMarketUpdate returns a MarketVersion for a given
 * version code. Failures go through getHBException before they reach the error listener.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.MarketVersion;
import com.jalsalio.sdk.domain.Version;

public class UpgradeHelper extends BaseHelper {
	public void getUpdate(final NetDataLoaderCallback<Version> callback,
			final ErrorListener errorListener) {
		Podio.upgrade.getUpdate()
				.withResultListener(new Request.ResultListener<Version>() {

					@Override
					public boolean onRequestPerformed(Version content) {
						// There is no null check here, unlike TableShareHelper, so both callback
						// and errorListener must be non-null or the response handler throws
						// NullPointerException.
						callback.onLoadDataFinished(content);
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

	public void getMarketUpdate(int versionCode,
			final NetDataLoaderCallback<MarketVersion> callback,
			final ErrorListener errorListener) {
		// Follows the same flow as getUpdate, except that the caller's versionCode is passed
		// straight into the request and the reply is typed as MarketVersion.
		Podio.upgrade.getMarketUpdate(versionCode)
				.withResultListener(new Request.ResultListener<MarketVersion>() {

					@Override
					public boolean onRequestPerformed(MarketVersion content) {
						callback.onLoadDataFinished(content);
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
