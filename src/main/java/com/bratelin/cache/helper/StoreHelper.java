/*
 * Wraps two Podio store calls, installing a store application with a payload and fetching a store
 * application's details, and forwards each result or converted error to optional callbacks.
 * Nothing is read from or written to the local cache.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model3.Entity;
import com.bratelin.model3.InstallApp;
import com.bratelin.model3.SingleApp;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class StoreHelper extends BaseHelper {

	/**
	 * 安装应用
	 * 
	 * @param payload
	 */
	public void installApp(long storeApplicationId, InstallApp payload, final DataLoaderCallback<SingleApp> listener,
			final ErrorListener exception) {
		// Results arrive only through onLoadDataFinished; the cache method of the
		// DataLoaderCallback is never called.
		Podio.store.installApp(storeApplicationId, payload).withResultListener(new Request.ResultListener<SingleApp>() {
			@Override
			public boolean onRequestPerformed(SingleApp content) {
				if (listener != null)
					listener.onLoadDataFinished(content);

				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				if (exception != null)
					exception.onErrorOccured(getHBException(error));
				return false;

			}

		});

	}

	/**
	 * 获得商店里的应用的信息
	 * 
	 * @param applicationId
	 */
	public void getApplication(long applicationId,final NetDataLoaderCallback<Entity> callback,
			final ErrorListener exception) {
		Podio.store.getApplication(applicationId).withResultListener(new Request.ResultListener<Entity>() {
			@Override
			public boolean onRequestPerformed(Entity content) {
				if (callback != null) {
					callback.onLoadDataFinished(content);
				}

				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				// Errors are converted by getHBException, and a null error listener silently drops
				// them.
				if (exception != null) {
					exception.onErrorOccured(getHBException(error));
				}
				return false;

			}

		});
	}

}
