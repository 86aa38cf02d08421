/*
 * Loads the apps of one space from a local cache and from the network, and keeps the cache in step
 * with the network. The two-listener load starts a cache query and a network request at once.
 * Cached apps are passed on only while no network answer has arrived. Each network answer replaces
 * the cached rows for that space through insertAppList. Rights and icon are stored as JSON
 * strings, and the icon is parsed back when rows are read.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpaceAppHelper extends BaseHelper {

	/**
	 * Cached apps reach onLoadCacheFinished at most once, then the network apps reach
	 * onLoadDataFinished, or errorListener gets the failure. A null network answer is delivered as
	 * an empty list.
	 */
	public void getSpaceTableBySpaceId(final int spaceId, final DataLoaderCallback<List<SpaceTable>> restListener, final ErrorListener errorListener) {
		// set once the network answered: a cache read that comes later is older than that answer
		final boolean[] loaded = new boolean[1];
		DBManager.getInstance().asyncQuerySpaceAppsBySpaceId(spaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				List<SpaceTable> cachedTables = (List<SpaceTable>) operation.getResult();
				// A null or empty cache result delivers nothing, so a first load shows only the
				// network outcome.
				if (cachedTables != null && !cachedTables.isEmpty() && !loaded[0]){
					ArrayList<SpaceTable> data = new ArrayList<SpaceTable>();
					for (SpaceTable app : cachedTables) {
						app.setIcon(JsonParser.fromJson(app.getIconString(), Table.Icon.class));
						data.add(app);
					}
					restListener.onLoadCacheFinished(data);
				}
			}
		});

		Podio.tableProvider.getTableAppBySpaceId(spaceId).withResultListener(new Request.ResultListener<SpaceTable[]>() {

			@Override
			public boolean onRequestPerformed(SpaceTable[] content) {
				loaded[0] = true;
				if (content == null){
					restListener.onLoadDataFinished(new ArrayList<SpaceTable>());
				}else{
					// Storing comes before notifying, so the listener receives the apps whose
					// string fields insertAppList has just filled.
					insertAppList(spaceId, Arrays.asList(content));
					restListener.onLoadDataFinished(Arrays.asList(content));
				}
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
	 * Network-only form with the same null-to-empty rule and the same cache replacement.
	 */
	public void getSpaceTableBySpaceId(final int spaceId, final NetDataLoaderCallback<List<SpaceTable>> restListener, final ErrorListener errorListener) {

		Podio.tableProvider.getTableAppBySpaceId(spaceId).withResultListener(new Request.ResultListener<SpaceTable[]>() {

			@Override
			public boolean onRequestPerformed(SpaceTable[] content) {
				if (content == null) {
					restListener.onLoadDataFinished(new ArrayList<SpaceTable>());
					return false;
				}
				insertAppList(spaceId, Arrays.asList(content));
				restListener.onLoadDataFinished(Arrays.asList(content));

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
	 * Unlike the combined load, an empty cache result is still delivered, as an empty list.
	 */
	public void asyncQuerySpaceAppBySpaceId(int mSpaceId, final CacheDataLoaderCallback<List<SpaceTable>> callback) {
		DBManager.getInstance().asyncQuerySpaceAppsBySpaceId(mSpaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				List<SpaceTable> cachedTables = (List<SpaceTable>) operation.getResult();
				ArrayList<SpaceTable> data = new ArrayList<SpaceTable>();
				for (SpaceTable app : cachedTables) {
					app.setIcon(JsonParser.fromJson(app.getIconString(), Table.Icon.class));
					data.add(app);
				}
				callback.onLoadCacheFinished(data);
			}
		});
	}

	/**
	 * The cached apps of the space are deleted before the new list is queued for insert, so the
	 * cache holds the latest list rather than a merge.
	 */
	public void insertAppList(int spaceId, List<SpaceTable> appList) {
		DBManager.getInstance().deleteSpaceAppBy(spaceId);
		for (SpaceTable app : appList) {
			appModelTransformationToDB(app);
		}
		DBManager.getInstance().asyncInsertSpaceApp(appList);
	}

	/**
	 * Works in place and returns the same object; a null rights or icon leaves its old string
	 * field as it was.
	 */
	public SpaceTable appModelTransformationToDB(SpaceTable app) {
		if (app.getRights() != null) {
			app.setRightsString(JsonParser.toJson(app.getRights()));
		}
		if (app.getIcon() != null) {
			app.setIconString(JsonParser.toJson(app.getIcon()));
		}
		return app;
	}
}
