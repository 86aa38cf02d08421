/*
 * Fetches the navigation entries for a reference type and id from Podio.navigationProvider and
 * delivers the array unchanged.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.Navigation;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class NavigationHelper extends BaseHelper {

	public void getNavigation(String refType, String refId,
			final DataLoaderCallback<Navigation[]> dataLoaderCallback,
			final ErrorListener errorListener) {
		Podio.navigationProvider.get(refType, refId)
				.withResultListener(new Request.ResultListener<Navigation[]>() {

					@Override
					public boolean onRequestPerformed(Navigation[] content) {
						// A null dataLoaderCallback just drops the result, but errorListener has
						// no such check and is called directly on failure, so it must be supplied.
						if (dataLoaderCallback != null)
							dataLoaderCallback.onLoadDataFinished(content);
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
