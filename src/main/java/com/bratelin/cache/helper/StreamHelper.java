/*
 * Fetches activity streams for an item, a space, or a paper view by date and table from the Podio
 * SDK, and can also read a space's cached stream rows from DBManager. Space and paper results have
 * their objects flattened with converterObjectToString before delivery. insertStreamList is the
 * only write path: it replaces a space's cached rows. Neither getSpaceStream overload writes the
 * fetched stream to the cache.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.SpaceStream;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StreamHelper extends BaseHelper {

	/**
	 * Pages by limit and lastStreamId. Item stream entries are passed through unconverted as a
	 * fixed-size Arrays.asList view.
	 */
	public void getItemStream(int itemId, int limit, int lastStreamId,
			final DataLoaderCallback<List<ItemStream>> restListener, final ErrorListener errorListener) {

		Podio.stream.getByItem(itemId, limit, lastStreamId)
				.withResultListener(new Request.ResultListener<ItemStream[]>() {

					@Override
					public boolean onRequestPerformed(final ItemStream[] content) {
						restListener.onLoadDataFinished(Arrays.asList(content));
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(final Throwable error) {
						errorListener.onErrorOccured(getHBException(error));
						return false;
					}
				});
	}

	public void getSpaceStream(final int spaceId, long last_stream_id, int limit, int offset,
			final DataLoaderCallback<List<SpaceStream>> restListener, final ErrorListener errorListener) {
		// set once the network answered: a cache read that comes later is older than that answer
		final boolean[] loaded = new boolean[1];

		// Cache read and network request run in parallel. If the cache answers first, the callback
		// gets both calls. The error path never sets the flag, so after a failed request the cache
		// result is still delivered.
		DBManager.getInstance().asyncQueryStreamListBySpaceId(spaceId, new AsyncOperationListener() {
			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				List<SpaceStream> result = (List<SpaceStream>) operation.getResult();
				if (!loaded[0]) {
					restListener.onLoadCacheFinished(result);
				}

			}
		});

		Podio.stream.getBySpace(spaceId, last_stream_id, limit, offset)
				.withResultListener(new Request.ResultListener<SpaceStream[]>() {

					@Override
					public boolean onRequestPerformed(final SpaceStream[] content) {
						loaded[0] = true;
						// A null body becomes an empty list, so the callback always receives a
						// list.
						if (content == null) {
							restListener.onLoadDataFinished(new ArrayList<SpaceStream>());
						} else {
							for (SpaceStream itemStream : content) {
								// Each entry is flattened with the requested spaceId before being
								// handed over.
								itemStream.converterObjectToString(spaceId);
							}
							restListener.onLoadDataFinished(new ArrayList<SpaceStream>(Arrays.asList(content)));
						}
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(final Throwable error) {
						errorListener.onErrorOccured(getHBException(error));
						return false;
					}
				});

	}

	/**
	 * Network-only variant with the same null handling and conversion, but no cache read.
	 */
	public void getSpaceStream(final int spaceId, long last_stream_id, int limit, int offset,
			final NetDataLoaderCallback<List<SpaceStream>> restListener, final ErrorListener errorListener) {

		Podio.stream.getBySpace(spaceId, last_stream_id, limit, offset)
				.withResultListener(new Request.ResultListener<SpaceStream[]>() {

					@Override
					public boolean onRequestPerformed(final SpaceStream[] content) {
						if (content == null) {
							restListener.onLoadDataFinished(new ArrayList<SpaceStream>());
							return false;
						}
						for (SpaceStream itemStream : content) {
							itemStream.converterObjectToString(spaceId);
						}
						restListener.onLoadDataFinished(new ArrayList<SpaceStream>(Arrays.asList(content)));
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(final Throwable error) {
						errorListener.onErrorOccured(getHBException(error));
						return false;
					}
				});

	}

	/**
	 * Cached rows are delivered exactly as read, with no conversion step.
	 */
	public void asyncQueryStreamListBySpaceId(int spaceId, final CacheDataLoaderCallback<List<SpaceStream>> restListener) {
		DBManager.getInstance().asyncQueryStreamListBySpaceId(spaceId, new AsyncOperationListener() {
			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				List<SpaceStream> result = (List<SpaceStream>) operation.getResult();
				restListener.onLoadCacheFinished(result);

			}
		});

	}

	/**
	 * Deletion of the space's old rows is requested before the new ones are queued for async
	 * insert. Each stream gets spaceId set and its objects flattened first.
	 */
	public void insertStreamList(List<SpaceStream> streamList, int spaceId) {

		DBManager.getInstance().deleteItemStreamBy(spaceId);
		for (SpaceStream stream : streamList) {
			stream.setSpaceId(spaceId);
			stream.converterObjectToString(spaceId);
		}
		DBManager.getInstance().asyncInsertStreamList(streamList);
	}

	public void getPaperStream(final String date, final int tableId, final int limit, final int offset,
			final NetDataLoaderCallback<List<SpaceStream>> restListener, final ErrorListener errorListener) {

		Podio.stream.getPaperStream(date, tableId, limit, offset)
				.withResultListener(new Request.ResultListener<SpaceStream[]>() {

					@Override
					public boolean onRequestPerformed(final SpaceStream[] content) {
						// Paper streams are not tied to one space, so each entry is flattened with
						// 0 as its space id.
						for (SpaceStream itemStream : content) {
							itemStream.converterObjectToString(0);
						}
						restListener.onLoadDataFinished(Arrays.asList(content));
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(final Throwable error) {
						errorListener.onErrorOccured(getHBException(error));
						return false;
					}
				});

	}

}
