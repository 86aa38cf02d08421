/*
 * Reads and updates a table's layout through the Podio SDK and copies app layouts into the cached
 * Table row. getTableLayout chooses between the app layout and the BI table layout by typeCode.
 * Only app-layout reads and layout updates pass through insertAppLayout, which looks up the cached
 * table and writes the new layout into it asynchronously.
 */
package com.bratelin.cache.helper;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableLayout;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.List;

public class TableLayoutHelper extends BaseHelper {

	private static final String TAG = TableLayoutHelper.class.getSimpleName() + " --- ";

	/**
	 * 应用布局
	 * 
	 * @param tableId
	 * @param keyList
	 * @param callback
	 * @param exception
	 */
	public void updateTableLayout(int tableId, List<Long> keyList, final NetDataLoaderCallback<TableLayout> callback,
			final ErrorListener exception) {

		// The cache write is started before the callback, but it runs asynchronously, so the
		// callback can run before the table row holds the new layout.
		Podio.appLayout.updateTableLayout(tableId, keyList).withResultListener(new Request.ResultListener<TableLayout>() {
			@Override
			public boolean onRequestPerformed(TableLayout content) {

				insertAppLayout(content);
				callback.onLoadDataFinished(content);
				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				exception.onErrorOccured(getHBException(error));
				return false;

			}

		});
	}

	/**
	 * @param tableId
	 * @param callback
	 */
	public void getTableLayout(final int tableId, final NetDataLoaderCallback<TableLayout> callback,
			final ErrorListener errorCallback) {

		// typeCode 0 selects the app-layout path.
		getTableLayout(tableId, 0, callback, errorCallback);
	}

	/**
	 * @param tableId
	 * @param callback
	 */
	public void getTableLayout(final int tableId, int typeCode, final NetDataLoaderCallback<TableLayout> callback,
			final ErrorListener errorCallback) {

		// type codes below 2 use the app layout, the rest the BI table layout
		if (typeCode < 2) {
			// For example, typeCode 0 or 1 lands here, while 2 or more goes to the BI provider.
			// Here the callback runs before the cache write is started.
			Podio.appLayout.getAppLayout(tableId).withResultListener(new Request.ResultListener<TableLayout>() {
				@Override
				public boolean onRequestPerformed(TableLayout content) {
					callback.onLoadDataFinished(content);
					insertAppLayout(content);
					return false;
				}

			}).withErrorListener(new Request.ErrorListener() {

				@Override
				public boolean onErrorOccured(Throwable error) {
					errorCallback.onErrorOccured(getHBException(error));
					return false;

				}

			});
		} else {
			// BI layouts are handed over without being stored in the cache.
			Podio.biTableProvider.getTableLayout(tableId).withResultListener(new Request.ResultListener<TableLayout>() {

				@Override
				public boolean onRequestPerformed(TableLayout content) {
					callback.onLoadDataFinished(content);
					return false;
				}

			}).withErrorListener(new Request.ErrorListener() {

				@Override
				public boolean onErrorOccured(Throwable error) {
					// Only this path checks the converted error, so a null result from
					// getHBException is never passed to errorCallback.
					HBException hbException = getHBException(error);
					if (hbException != null) {
						errorCallback.onErrorOccured(hbException);
					}
					return false;
				}

			});
		}

	}

	public void insertAppLayout(final TableLayout tableLayout) {
		final DBManager dbManager = DBManager.getInstance();

		// The lookup is by the layout's table id. The cached row is updated only when exactly one
		// table matches; zero or several matches leave the cache unchanged.
		dbManager.asyncQueryTable(tableLayout.getTableId(), 0, new AsyncOperationListener() {
			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {

				List<Table> tables = (List<Table>) operation.getResult();

				if (tables == null || tables.isEmpty() || tables.size() > 1) {
					return;
				}
				Table table = tables.get(0);
				if (table != null) {
					// Only the layout field is replaced; insertApp then writes the whole table row
					// back.
					table.setLayout(tableLayout.getLayout());
					dbManager.insertApp(table);
				}

			}
		});
	}
}
