/*
 * Loads and updates an app's field layout through the remote API and copies each result into the
 * cached app row. Both network calls hand their AppLayout to insertAppLayout. That method reads
 * the app by the layout's app id asynchronously and, if a row exists, sets its layout and inserts
 * it again.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.App;
import com.bratelin.model2.AppLayout;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.List;

public class AppLayoutHelper extends BaseHelper {
	private static final String TAG = AppLayoutHelper.class.getSimpleName()
			+ " --- ";

	public void updateAppLayout(int appId, List<Long> fieldIdList,
			final NetDataLoaderCallback<AppLayout> callback,
			final ErrorListener errorListener) {
		Podio.appLayout.updateAppLayout(appId, fieldIdList)
				.withResultListener(new Request.ResultListener<AppLayout>() {

					@Override
					public boolean onRequestPerformed(AppLayout content) {
						// Here the database write starts before the callback, while getAppLayout
						// calls the callback first. Because insertAppLayout is asynchronous,
						// neither order waits for the write to finish.
						insertAppLayout(content);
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

	public void getAppLayout(int appId, final NetDataLoaderCallback<AppLayout> callback, final ErrorListener errorListener) {
		Podio.appLayout.getAppLayout(appId).withResultListener(
				new Request.ResultListener<AppLayout>() {

					@Override
					public boolean onRequestPerformed(AppLayout content) {
						callback.onLoadDataFinished(content);
						insertAppLayout(content);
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

	/**
	 * Nothing is stored when no cached app exists, so a layout for an uncached app only reaches
	 * the caller.
	 */
	public void insertAppLayout(final AppLayout appLayout) {
		final DBManager dbManager = DBManager.getInstance();
		dbManager.asyncQueryApp(appLayout.getAppId(),
				new AsyncOperationListener() {

					@Override
					public void onAsyncOperationCompleted(AsyncOperation operation) {
						App app = (App) operation.getResult();
						if (app != null) {
							app.setLayout(appLayout.getLayout());
							dbManager.insertApp(app);
						}
					}
				});
	}
}
