/*
 * Keeps notification groups in step between the server and the local database. Three read methods
 * first start an asynchronous database query whose result goes to onLoadCacheFinished. They then
 * send the matching server request, whose result goes to onLoadDataFinished after
 * saveNotificationGroupList has serialized the groups and written them back. Nothing in this class
 * orders those two callbacks. makeAllAsRead and updateNotificationGroup also change stored rows,
 * and clearAllNotification removes the app's system notifications.
 */
package com.bratelin.cache.helper;

import android.app.NotificationManager;
import android.content.Context;

import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.model2.NotificationGroupCount;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: NotificationHelper
 * @Description:通知辅助类
 */
public class NotificationHelper extends BaseHelper {


	/**
	 * @Description:将通知标为已读
	 * @param notificationGroup
	 * @param dataListener
	 * @param errorListener
	 */
	public void makeNotificationRead(final NotificationGroup notificationGroup,
			final DataLoaderCallback<Boolean> dataListener,
			final ErrorListener errorListener) {

		// notificationGroup must be non-null because its id and mtsUpdatedOn are read before the
		// request is built; the id is sent as its decimal string. A null dataListener or
		// errorListener is skipped, and no local row is changed.
		Podio.notification.makeNotificationViewed(
				String.valueOf(notificationGroup.getNotificationGroupId()),
				notificationGroup.getMtsUpdatedOn()).withResultListener(
				new Request.ResultListener<Boolean>() {
					@Override
					public boolean onRequestPerformed(Boolean content) {
						if (dataListener != null) {
							dataListener.onLoadDataFinished(content);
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
	 * 
	 * @Description: 将所有未读通知标为已读,并更新本地缓存
	 */
	public void makeAllAsRead(final String timeStamp,
			final DataLoaderCallback<Boolean> callback) {

		// 异步查询数据
		DBManager.getInstance().asyncQueryUnreadNotificationGroup(
				new AsyncOperationListener() {

					@Override
					public void onAsyncOperationCompleted(
							AsyncOperation operation) {

						// Unchecked cast of the query result to a list of NotificationGroup. Each
						// group is stamped with timeStamp, its unread count set to 0 and hasUnread
						// cleared, and the same objects are written back.
						List<NotificationGroup> data = (List<NotificationGroup>) operation
								.getResult();

						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								NotificationGroup item = data.get(i);
								item.setMtsUpdatedOn(timeStamp);
								item.setUnreadNotificationNumber(0);
								item.setHasUnread(false);
							}

							DBManager.getInstance()
									.asyncInsertNotificationGroupList(data,
											new AsyncOperationListener() {
												public void onAsyncOperationCompleted(
														AsyncOperation operation) {
													if (callback != null) {
														// The callback fires only after that write completes
														// and only when the query returned a list; with a
														// null result it never fires. It reports through
														// onLoadCacheFinished with null, not through
														// onLoadDataFinished.
														callback.onLoadCacheFinished(null);
													}
												}
											});
						}
					}
				});

		// The server request is sent right after the database query is started, without waiting
		// for it, and its result is not observed.
		Podio.notification.makeAllNotificationViewedByTime(String.valueOf(timeStamp));
	}

	/**
	 * @param listener
	 * @param errorListener
	 * @Description:获取通知未读数
	 */
	public void getUnreadNotificationCount(
			final NetDataLoaderCallback<NotificationGroupCount> listener,
			final ErrorListener errorListener) {
		// Unlike the group methods, the count comes only from the server and is not cached.
		Podio.notification.getUnreadNotificationCount().withResultListener(
				new Request.ResultListener<NotificationGroupCount>() {

					@Override
					public boolean onRequestPerformed(
							NotificationGroupCount content) {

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
	 * @Description:获取未读通知
	 * @param mtsUpdatedOn
	 * @param offset
	 * @param limit
	 * @param callback
	 */
	public void getUnreadNotification(String mtsUpdatedOn, int offset,
			int limit, final DataLoaderCallback<List<NotificationGroup>> callback,
			final ErrorListener errorListener) {

		// 异步查询数据
		DBManager.getInstance().asyncQueryUnreadNotificationGroup(
				new AsyncOperationListener() {

					@Override
					public void onAsyncOperationCompleted(
							AsyncOperation operation) {

						// The cached page uses offset and limit only; mtsUpdatedOn goes to the
						// server but plays no part in the local query.
						if (callback != null) {
							callback.onLoadCacheFinished((List<NotificationGroup>) operation.getResult());
						}
					}
				}, offset, limit);

		Podio.notification.getUnreadNotificationGroup(mtsUpdatedOn, offset,
				limit).withResultListener(
				new Request.ResultListener<NotificationGroup[]>() {

					@Override
					public boolean onRequestPerformed(
							NotificationGroup[] content) {

						if (callback != null) {

							// Null or empty server results become a new empty list and skip
							// saveNotificationGroupList, so nothing is written to the database;
							// any other result is saved and the saved objects are returned.
							if (content == null || content.length == 0) {
								callback.onLoadDataFinished(new ArrayList<NotificationGroup>());
							} else {
								callback.onLoadDataFinished(saveNotificationGroupList(content));
							}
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
	 * @Description: 获取通知组
	 * @param type
	 * @param createOn
	 * @param offset
	 * @param limit
	 * @param callback
	 */
	public void getNotificationGroups(String type,
			String createOn, int offset, int limit,
			final DataLoaderCallback<List<NotificationGroup>> callback,
			final ErrorListener errorListener) {

		// 异步查询数据
		DBManager.getInstance().asyncQueryNotificationGroup(
				new AsyncOperationListener() {

					@Override
					public void onAsyncOperationCompleted(
							AsyncOperation operation) {

						if (callback != null) {
							callback.onLoadCacheFinished((List<NotificationGroup>) operation.getResult());
						}
					}
				}, offset, limit);

		Podio.notification.getNotificationGroups(type, createOn,
				offset, limit).withResultListener(
				new Request.ResultListener<NotificationGroup[]>() {

					@Override
					public boolean onRequestPerformed(
							NotificationGroup[] content) {

						if (callback != null) {
							// Only null is special-cased here: an empty array still goes through
							// saveNotificationGroupList, which returns an empty list and passes an
							// empty list to the database insert.
							if (content == null) {
								callback.onLoadDataFinished(new ArrayList<NotificationGroup>());
							} else {
								callback.onLoadDataFinished(saveNotificationGroupList(content));
							}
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
	 * @Description: 获取组件通知列表
	 * @param type
	 * @param createOn
	 * @param offset
	 * @param limit
	 * @param callback
	 */
	public void getNotificationGroupsByTrans(String type,
			String createOn, int offset, int limit,
			final DataLoaderCallback<List<NotificationGroup>> callback,
			final ErrorListener errorListener) {

		// 异步查询数据
		DBManager.getInstance().asyncQueryNotificationGroupByTrans(
				new AsyncOperationListener() {

					@Override
					public void onAsyncOperationCompleted(
							AsyncOperation operation) {

						// Same server query as getNotificationGroups; only the cached list
						// differs, coming from asyncQueryNotificationGroupByTrans.
						if (callback != null) {
							callback.onLoadCacheFinished((List<NotificationGroup>) operation.getResult());
						}
					}
				}, offset, limit);

		Podio.notification.getNotificationGroups(type, createOn,
				offset, limit).withResultListener(
				new Request.ResultListener<NotificationGroup[]>() {

					@Override
					public boolean onRequestPerformed(
							NotificationGroup[] content) {

						if (callback != null) {
							if (content == null) {
								callback.onLoadDataFinished(new ArrayList<NotificationGroup>());
							} else {
								callback.onLoadDataFinished(saveNotificationGroupList(content));
							}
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
	 * Mutates each group in place, filling its string and long columns from the parsed fields.
	 * Data, receiver and notifications are serialized with JsonParser.toJson, and updatedOn is
	 * turned into a number by HBUtils.conertTimeToTimeStamp. The groups are inserted in one batch
	 * with no completion listener, and the returned list holds the same objects in the server's
	 * order.
	 */
	private List<NotificationGroup> saveNotificationGroupList(
			NotificationGroup[] content) {
		List<NotificationGroup> data = new ArrayList<NotificationGroup>();

		for (int i = 0; i < content.length; i++) {
			NotificationGroup item = content[i];
			item.setDataString(JsonParser.toJson(item.getData()));
			item.setReceiverString(JsonParser.toJson(item.getReceiver()));
			item.setUpdatedOnLong(HBUtils.conertTimeToTimeStamp(item
					.getUpdatedOn()));
			item.setNotificationsString(JsonParser.toJson(item
					.getNotifications()));
			item.setUpdatedOnLong(HBUtils.conertTimeToTimeStamp(item
					.getUpdatedOn()));
			data.add(item);
		}

		// 插入数据库
		DBManager.getInstance().asyncInsertNotificationGroupList(data);

		return data;

	}

	public void updateNotificationGroup(NotificationGroup item) {
		// Reads the stored row synchronously by id and changes that row, not the argument, so only
		// the argument's id is used; when no row matches, nothing is written and the server is not
		// contacted.
		NotificationGroup queryItem = DBManager.getInstance()
				.queryNotificationGroup(item.getNotificationGroupId());
		if (queryItem != null) {
			queryItem.setHasUnread(false);
			queryItem.setUnreadNotificationNumber(0);
			DBManager.getInstance().asyncInsertNotificationGroup(queryItem);
		}

	}

	public static void clearAllNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted to the status bar.
		notificationManager.cancelAll();
	}

	/**
	 * @ClassName: BuildNotificationGroupTask
	 * @Description:生成通知组任务
	 */
	class BuildNotificationGroupTask implements Runnable {

		/**
		 * Set once in the constructor and stamped onto each group in run.
		 */
		private String timeStamp;

		public BuildNotificationGroupTask(String timeStamp) {
			this.timeStamp = timeStamp;
		}

		@Override
		public void run() {
			// Runs synchronously on whatever thread executes the task: unread counts are zeroed
			// and mtsUpdatedOn stamped, but hasUnread is left as stored, and the list is written
			// back in one batch.
			List<NotificationGroup> data = DBManager.getInstance()
					.queryUnNotificationGroupList();
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					NotificationGroup item = data.get(i);
					item.setMtsUpdatedOn(timeStamp);
					item.setUnreadNotificationNumber(0);
				}

				DBManager.getInstance().asyncInsertNotificationGroupList(data);
			}

		}
	}
}
