/*
 * Fetches all contacts from the remote API as a User array and passes them to the listener without
 * caching. Either listener may be null.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.User;

public class ContactHelper extends BaseHelper {


	/**
	 * Failures are wrapped by getHBException before reaching errorListener, and nothing is
	 * retried.
	 */
	public void getAll(final DataLoaderCallback<User[]> restListener, final ErrorListener errorListener) {
		Podio.contact.getAll().withResultListener(new Request.ResultListener<User[]>() {

			@Override
			public boolean onRequestPerformed(User[] content) {
				HBDebug.v("alex", "onRequestPerformed contact.getAll:"+content.length);
				if(restListener != null)
					restListener.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				if(errorListener != null)
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	
}
