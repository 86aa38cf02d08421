/*
 * Wraps three table-share requests on Podio.tableShareProvider (update by share id, delete by
 * share id, create under a table id) and routes each response to the caller. Every method builds
 * the request and attaches two listeners. The result listener hands the returned TableShare to the
 * DataLoaderCallback. The error listener passes the cause through getHBException before reporting
 * it. Either callback may be null, and a null one simply drops that outcome.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.TableShare;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class TableShareHelper extends BaseHelper {

	/**
	 * Evaluates to "TableShareHelper: ", which is the simple class name followed by a colon and a
	 * space.
	 */
	private static String TAG = TableShareHelper.class.getSimpleName() + ": ";

	public void updateTableShare(int tableShareId, TableShare tableShare,
			final DataLoaderCallback<TableShare> listener,
			final ErrorListener errorListener) {
		Podio.tableShareProvider
				.updateTableShare(tableShareId, tableShare)
				.withResultListener(new Request.ResultListener<TableShare>() {

					@Override
					public boolean onRequestPerformed(TableShare content) {
						// A null listener is allowed: the result is dropped and nothing is thrown,
						// so callers may fire and forget.
						if (listener == null) {
							return false;
						}
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						// The same null tolerance holds on failure: when no error listener was
						// given, the cause is neither converted nor reported.
						if (errorListener == null) {
							return false;
						}
						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}

	public void deleteTableShare(int tableShareId,
			final DataLoaderCallback<TableShare> listener,
			final ErrorListener errorListener) {
		// The share is identified by its own id, while createTableShare instead takes the id of
		// the table the share is created under.
		Podio.tableShareProvider
				.deleteTableShare(tableShareId)
				.withResultListener(new Request.ResultListener<TableShare>() {

					@Override
					public boolean onRequestPerformed(TableShare content) {
						if (listener == null) {
							return false;
						}
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (errorListener == null) {
							return false;
						}
						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}


	public void createTableShare(int tableId, TableShare tableShare,
			final DataLoaderCallback<TableShare> listener,
			final ErrorListener errorListener) {
		Podio.tableShareProvider
				.createNewTableShare(tableId, tableShare)
				.withResultListener(new Request.ResultListener<TableShare>() {

					@Override
					public boolean onRequestPerformed(TableShare content) {
						if (listener == null) {
							return false;
						}
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (errorListener == null) {
							return false;
						}
						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}
}
