/*
 * Loads an app's views from the local cache and from the server, and keeps that cache in step.
 * getViewsByAppId2 starts a cache query that reports through onLoadCacheFinished, then sends two
 * requests, one for public views and one for private views. The two callbacks share one ViewResult
 * and a two-slot flag array. Whichever answers second clears the app's cached views, writes both
 * fresh lists and calls onLoadDataFinished. Create, update and delete hand the server's answer to
 * the listener, and only create writes it to the cache.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.HBView;
import com.bratelin.model2.ViewResult;
import com.bratelin.model2.post.ViewPublish;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.List;

public class ViewHelper extends BaseHelper {

	/**
	 * requestType is not read here; it is handed back unchanged to both onLoadCacheFinished and
	 * onLoadDataFinished.
	 */
	public void getViewsByAppId2(final int appId, final DataLoaderWithTypeCallback<ViewResult> listener, final ErrorListener errorListener,
			final int requestType) {
		// Both network callbacks write into this one result object, so the final answer holds the
		// public and the private lists together.
		final ViewResult viewResult = new ViewResult();
		// Slot 0 is set by the public callback and slot 1 by the private one; nothing is cached or
		// reported until both are true. Example: private answers first, giving {false, true}, so
		// nothing happens; public then gives {true, true} and the cache is rewritten.
		final boolean[] haveViews = new boolean[2];// {havePublic, havePrivate}

		// The cache query runs on its own and reports through onLoadCacheFinished; this code fixes
		// no order between that answer and the network answers.
		asyncQueryHBViewsByAppId(appId, listener, requestType);
		// 网络加载
		Podio.view.getViewsInPublic(appId).withResultListener(new Request.ResultListener<HBView[]>() {

			@Override
			public boolean onRequestPerformed(HBView[] content) {
				// The content stays null-safe: a null answer becomes an empty list, and it still
				// counts as this request being done.
				ArrayList<HBView> data = new ArrayList<HBView>();
				if (content != null) {
					for (int i = 0; i < content.length; i++) {
						HBView view = content[i];
						// Each view is given the app id and a numeric created-on time, and its
						// filter is turned into a string, before it is stored. insertViewList does
						// none of this itself.
						view.setAppId(appId);
						view.setCreatedOnLong(HBUtils.conertTimeToTimeStamp(view.getCreatedOn()));
						if (view.getFilter() != null) {
							view.setFilterString(view.getFilter().toString());
						}
						data.add(view);
					}
				}

				viewResult.setViewInPublic(data);
				haveViews[0] = true;
				// With a null listener the cache is also left untouched, because the write sits
				// inside this check.
				if (listener != null && haveViews[0] && haveViews[1]) {
					// The app's old rows are cleared before both fresh lists are written, so views
					// no longer on the server drop out of the cache.
					clearViews(appId);
					insertViewList(viewResult.getViewInPublic());
					insertViewList(viewResult.getViewInPrivate());
					listener.onLoadDataFinished(viewResult, requestType);
				}
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				// A failed request never sets its flag, so onLoadDataFinished is not called for
				// this load; if both requests fail, the error listener is called twice.
				if (errorListener != null) {
					errorListener.onErrorOccured(getHBException(cause));
				}
				return false;
			}
		});

		// Mirrors the public request above, filling the private list and flag slot 1.
		Podio.view.getViewsInPrivate(appId).withResultListener(new Request.ResultListener<HBView[]>() {

			@Override
			public boolean onRequestPerformed(HBView[] content) {
				ArrayList<HBView> data = new ArrayList<HBView>();
				if (content != null) {
					for (int i = 0; i < content.length; i++) {
						HBView view = content[i];
						view.setAppId(appId);
						view.setCreatedOnLong(HBUtils.conertTimeToTimeStamp(view.getCreatedOn()));
						if (view.getFilter() != null) {
							view.setFilterString(view.getFilter().toString());
						}
						data.add(view);
					}
				}
				viewResult.setViewInPrivate(data);
				HBDebug.v("alex", "viewInPrivate:" + data.size());

				haveViews[1] = true;
				if (listener != null && haveViews[0] && haveViews[1]) {
					clearViews(appId);
					insertViewList(viewResult.getViewInPublic());
					insertViewList(viewResult.getViewInPrivate());
					listener.onLoadDataFinished(viewResult, requestType);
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

	public void createView(final int appId, ViewPublish body, final DataLoaderCallback<HBView> listener, final ErrorListener errorListener) {
		Podio.view.createView(appId, body).withResultListener(new Request.ResultListener<HBView>() {

			@Override
			public boolean onRequestPerformed(HBView content) {
				// The created view is written to the cache before the listener is told; a null
				// answer is handed on uncached. Both listeners here are called without a null
				// check, so callers must pass them.
				if (content != null) {
					insertHBView(content);
				}
				listener.onLoadDataFinished(content);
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
	 * The updated view is passed to the listener only and is not written to the cache;
	 * errorListener is called without a null check.
	 */
	public void updateView(final int viewId, ViewPublish body, final DataLoaderCallback<ViewPublish> listener, final ErrorListener errorListener) {
		Podio.view.updateView(viewId, body).withResultListener(new Request.ResultListener<ViewPublish>() {

			@Override
			public boolean onRequestPerformed(ViewPublish content) {
				if (listener != null) {
					listener.onLoadDataFinished(content);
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
	 * The server's Long answer goes straight to the listener, and the cache is not touched.
	 */
	public void deleteView(final int viewId, final DataLoaderCallback<Long> listener, final ErrorListener errorListener) {
		Podio.view.deleteView(viewId).withResultListener(new Request.ResultListener<Long>() {

			@Override
			public boolean onRequestPerformed(Long content) {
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

	/**
	 * 插入View
	 * 
	 * @param view
	 * @Function: com.bratelin.cache.helper.ViewHelper.insertHBView
	 */
	public void insertHBView(HBView view) {
		// Derives the same numeric created-on time and filter string that the network path sets,
		// so a single insert stores the same fields as a list insert.
		view.setCreatedOnLong(HBUtils.conertTimeToTimeStamp(view.getCreatedOn()));
		if (view.getFilter() != null) {
			view.setFilterString(view.getFilter().toString());
		}
		DBManager.getInstance().asyncInsertHBView(view);
	}

	/**
	 * 插入View列表
	 * 
	 * @param viewList
	 * @Function: com.bratelin.cache.helper.ViewHelper.insertViewList
	 */
	public void insertViewList(ArrayList<HBView> viewList) {
		// A null or empty list returns at once, without a database call.
		if (viewList == null || viewList.size() == 0) {
			return;
		}
		DBManager.getInstance().asyncInsertHBViewList(viewList);
	}

	/**
	 * 根据appId查询View缓存
	 * 
	 * @param appId
	 * @param listener
	 * @Function:
	 *                com.bratelin.cache.helper.ViewHelper.asyncQueryHBViewsByAppId
	 */

	public void asyncQueryHBViewsByAppId(int appId, final DataLoaderWithTypeCallback<ViewResult> listener, final int requestType) {
		// Splits the cached rows by permission: only an exact "private" goes to the private list,
		// and anything else, null included, is public. Example: rows with "private", "public" and
		// null give 1 private and 2 public.
		DBManager.getInstance().asyncQueryHBViewsByAppId(appId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				List<HBView> cachedViews = (List<HBView>) operation.getResult();
				ViewResult viewResult = new ViewResult();
				ArrayList<HBView> publicView = new ArrayList<HBView>();
				ArrayList<HBView> privateView = new ArrayList<HBView>();
				for (HBView view : cachedViews) {
					if ("private".equals(view.getPermission())) {
						privateView.add(view);
					} else {
						publicView.add(view);
					}
				}
				viewResult.setViewInPublic(publicView);
				viewResult.setViewInPrivate(privateView);
				if (listener != null) {
					listener.onLoadCacheFinished(viewResult, requestType);
				}
			}
		});
	}

	/**
	 * 清空View缓存
	 * 
	 * @param appId
	 * @Function: com.bratelin.cache.helper.ViewHelper.clearViews
	 */
	private void clearViews(int appId) {
		// Removes every cached view for this app id; it is called only just before fresh lists are
		// inserted.
		DBManager.getInstance().clearViewsByAppId(appId);
	}
}
