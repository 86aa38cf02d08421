/*
 * Fetches a Ticket for an app id from the server, with no caching, and hands it to the listener.
 * Errors go to the error listener after being wrapped by getHBException, and each listener may be
 * null.
 */
package com.bratelin.cache.helper2;

import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.BaseHelper;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.model2.Ticket;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class TicketHelper extends BaseHelper{

	
	public void getTicket(final int app_id, final DataLoaderCallback<Ticket> listener, final ErrorListener errorListener){
		Podio.ticket.getTicketFilter(app_id).withResultListener(new Request.ResultListener<Ticket>() {

			@Override
			public boolean onRequestPerformed(Ticket content) {
				if (listener != null) {
					listener.onLoadDataFinished(content);
				}
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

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
