/*
 * Loads one app's customization data by app id through Podio.customizationProvider and forwards
 * the result to the callback. Errors are mapped with getHBException for the ErrorListener, and
 * both listeners may be null.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.CustomizationAppResult;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class CustomizationHelper extends BaseHelper {
	/**
	 * Despite its name, this method requests the app customization via getApp(appId) and returns
	 * CustomizationAppResult rather than an item field config.
	 */
	public void getItemFieldConfig(int appId, final NetDataLoaderCallback<CustomizationAppResult> restListener, final ErrorListener errorListener) {
		Podio.customizationProvider.getApp(appId).withResultListener(new Request.ResultListener<CustomizationAppResult>() {
					@Override
					public boolean onRequestPerformed(CustomizationAppResult content) {
						if (restListener != null) {
							restListener.onLoadDataFinished(content);
						}

						return false;
					}
				})
				.withErrorListener(new Request.ErrorListener() {
					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (errorListener != null) {
							errorListener.onErrorOccured(getHBException(cause));
						}

						return false;
					}
				});
	}
}
