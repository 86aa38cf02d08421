/*
 * Wraps the item calls of the Podio SDK in callback-style methods that fetch, create, update,
 * delete, filter, search and summarise items, and hand each result or error to the caller's
 * listener. Four methods choose a provider by typeCode: values below 2 go to Podio.item, and 2 or
 * more go to Podio.biTableProvider. Every request gets a result listener that forwards the content
 * and an error listener that wraps the cause through getHBException. getItemsByVIewId2 also keeps
 * a local ViewItem cache through DBManager. It can answer from that cache first, then replaces the
 * cached rows with the first page the network returns.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.RestListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.enums.RequestViewType;
import com.bratelin.model.ScreeningApp;
import com.bratelin.model.appvalue.value.AppValueRelationshipValue;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.SearchItem;
import com.bratelin.model2.Stats;
import com.bratelin.model2.ViewItem;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.SearchField;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields of its own, so no state is shared between calls except the database behind
 * DBManager. Every method returns void, and results arrive only through the callbacks passed in.
 */
public class ItemHelper extends BaseHelper {
	/**
	 * 获取该item全部信息
	 * 
	 * @param itemId
	 *            item id
	 */
	public void getFullItem(final String itemId, int typeCode,
			final NetDataLoaderCallback<Item> restListener,
			final ErrorListener errorListener) {
		// A typeCode below 2 fetches through Podio.item.getFullItem, and any other value goes to
		// biTableProvider.getItem. Both paths use identical callbacks, so the caller receives an
		// Item either way.
		if (typeCode < 2) {
			Podio.item.getFullItem(itemId)
					.withResultListener(new Request.ResultListener<Item>() {

						@Override
						public boolean onRequestPerformed(final Item content) {
							restListener.onLoadDataFinished(content);
							// Every result and error listener in this method returns false.
							// getTableFilter and getTableStats return true instead, so keep that
							// difference when editing either side.
							return false;
						}
					}).withErrorListener(new Request.ErrorListener() {

						@Override
						public boolean onErrorOccured(Throwable cause) {
							// The caller gets the exception built by getHBException, not the raw
							// Throwable. errorListener is used here without a null check, so
							// callers of this method must pass one.
							errorListener.onErrorOccured(getHBException(cause));
							return false;
						}
					});
		} else {
			Podio.biTableProvider.getItem(itemId)
					.withResultListener(new Request.ResultListener<Item>() {

						@Override
						public boolean onRequestPerformed(final Item content) {
							restListener.onLoadDataFinished(content);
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
	}

	/**
	 * 获取item不包含应用字段的基本信息
	 * 
	 * @param itemId
	 * @param restListener
	 */
	public void getItem(final String itemId,
			final NetDataLoaderCallback<Item> restListener,
			final ErrorListener errorListener) {
		// Unlike getFullItem, this takes no typeCode and always goes through Podio.item.get, so it
		// has no biTableProvider path.
		Podio.item.get(itemId).withResultListener(new Request.ResultListener<Item>() {
			@Override
			public boolean onRequestPerformed(Item content) {
				restListener.onLoadDataFinished(content);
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
	 * 刪除该item
	 * 
	 * @param itemId
	 *            item id
	 */
	public void deleteItem(String itemId,
			final DataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		// A Void reference can only be null, so the callback only signals that the delete finished
		// and carries no data.
		Podio.item.delete(itemId).withResultListener(new Request.ResultListener<Void>() {

			@Override
			public boolean onRequestPerformed(Void content) {
				restListener.onLoadDataFinished(content);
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
	 * 批量刪除item
	 * 
	 * @param tableId
	 *            应用id
	 */
	public void bulkDeleteItem(int tableId, List<Integer> itemList,
			final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		// Sends the whole itemList for tableId in one request. As with deleteItem, the Void result
		// only marks completion.
		Podio.item.bulkDelete(tableId, itemList)
				.withResultListener(new Request.ResultListener<Void>() {

					@Override
					public boolean onRequestPerformed(Void content) {
						restListener.onLoadDataFinished(content);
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
	 * 创建一个item
	 * 
	 * @param tableId
	 *            应用id
	 * @param pd
	 *            {@link Item.PushFieldData}
	 */
	public void createItem(int tableId, Item.PushFieldData pd,
			final DataLoaderCallback<Item> restListener,
			final ErrorListener errorListener) {
		// The Item the SDK returns for the pushed field data is passed to the callback unchanged.
		Podio.item.createItem(tableId, pd)
				.withResultListener(new Request.ResultListener<Item>() {
					@Override
					public boolean onRequestPerformed(Item content) {
						restListener.onLoadDataFinished(content);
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
	 * 修改item的字段值
	 * 
	 * @param id
	 *            item id
	 * @param pd
	 *            {@link Item.PushFieldData}
	 */
	public void updateItemFieldValue(String id, Item.PushFieldData pd,
			final DataLoaderCallback<Item> restListener,
			final ErrorListener errorListener) {

		// Works like createItem, but addresses an existing item by its string id. The Item from
		// the response goes to the callback as is.
		Podio.item.updateItemFieldValue(id, pd)
				.withResultListener(new Request.ResultListener<Item>() {
					@Override
					public boolean onRequestPerformed(Item content) {
						restListener.onLoadDataFinished(content);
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
	 * 根據viewId獲取應用數據(新)
	 * 
	 * @param appId
	 *            應用id
	 * @param viewId
	 *            應用的視圖id
	 */
	public void getItemsByVIewId2(final long appId, final int viewId,
			final Filter filter, final int typeCode,
			final DataLoaderWithTypeCallback<ItemResult> listener,
			final ErrorListener errorListener, final int requestType,
			final RequestViewType type) {
		// A one-element array lets the anonymous listeners below share and change one flag. The
		// network callback sets it, and the cache callback checks it. So if the network answer
		// reaches the listener first, a late cache result is dropped. The flag is set only when
		// listener is non-null.
		final boolean[] requestFinished = { false };
		if (typeCode < 2) {

			// The cache is read only for the first page of the default view. Later pages and other
			// view types go to the network only. The query uses the filter's limit and offset, so
			// with limit 20 it yields at most 20 cached rows.
			if (filter.getOffset() == 0 && type == RequestViewType.DEFAULT_VIEW) {
				DBManager.getInstance().asyncQueryItemsByViewId(appId,
						filter.getLimit(), filter.getOffset(), typeCode,
						new AsyncOperationListener() {

							@Override
							public void onAsyncOperationCompleted(
									AsyncOperation operation) {
								ItemResult result = new ItemResult();
								@SuppressWarnings("unchecked")
								List<ViewItem> viewItems = (List<ViewItem>) operation
										.getResult();
								// Rebuilds each cached ViewItem as a light Item. Only the id,
								// table id, title, creator, dates, comment count and serialized
								// fields are restored, so cached items lack anything else a full
								// response carries.
								List<Item> itemList = new ArrayList<Item>(
										viewItems.size());
								for (int i = 0; i < viewItems.size(); i++) {
									ViewItem viewItem = viewItems.get(i);
									Item item = new Item(viewItem.getItemId());
									item.setTableId(viewItem.getAppId());
									item.setTitle(viewItem.getTitle());
									item.setCreatedOnLong(viewItem
											.getItemCreatedOn());
									item.setCreatedById(viewItem
											.getCreatedById());
									item.setCreatedBy(viewItem.getCreatedBy());
									// The cache keeps the comment count in its updatedNumber
									// column. The network path below writes getCommentNumber into
									// setUpdatedNumber, and this read reverses that mapping.
									item.setCommentNumber(viewItem
											.getUpdatedNumber());
									item.setCreatedOn(viewItem.getCreatedOn());
									item.setFieldsString(viewItem
											.getFieldsString());

									itemList.add(item);
								}

								result.setItems(itemList);
								// Cached rows carry no server total, so a non-empty cache reports
								// a placeholder. The real total arrives with the network result.
								if (!itemList.isEmpty()) {
									result.setTotal(10000); // 有缓存数据时总数固定设为10000
								} else {
									result.setTotal(0);
								}
								// Skipped once the network result has been delivered, so stale
								// cached rows never follow fresher data to the listener.
								if (listener != null && !requestFinished[0]) {
									listener.onLoadCacheFinished(result, requestType);
								}
							}
						});
			}

			// The filter request is used only when viewId is 0 and the filter sets a where clause,
			// an order or a search. Every other case loads the saved view through
			// getItemsByViewId, including viewId 0 with an empty filter.
			if (viewId == 0
					&& filter != null
					&& (filter.getWhere() != null || filter.getOrder_by() != null || filter
							.getSearch() != null)) {
				// Logs the outgoing filter as JSON at verbose level before the request is sent.
				HBDebug.v("rowan", "sfdasaf filter:" + JsonParser.toJson(filter));
				Podio.item
						.getFilterItems(appId, filter)
						.withResultListener(new Request.ResultListener<ItemResult>() {

							@Override
							public boolean onRequestPerformed(ItemResult content) {
								// On the first page of the default view, the cached rows for this
								// app and typeCode are cleared before the new rows are written. So
								// the cache holds the newest first page rather than an
								// accumulation of old ones.
								if (filter.getOffset() == 0
										&& type == RequestViewType.DEFAULT_VIEW) {
									deleteViewItemByAppId(appId, typeCode);
								}
								List<Item> items = content.getItems();
								ArrayList<ViewItem> viewItemData = new ArrayList<ViewItem>();
								for (int i = 0; i < items.size(); i++) {
									Item item = items.get(i);

									// Each ViewItem is keyed by viewId and item id. In this branch
									// viewId is 0, so filtered rows are stored under view 0.
									ViewItem viewItem = new ViewItem(viewId,
											item.getItemId());

									// The Item itself is changed too: its created-on text becomes
									// a timestamp and its creator is serialized to JSON. The
									// listener therefore receives these derived fields already
									// filled in.
									item.setCreatedOnLong(HBUtils
											.conertTimeToTimeStamp(item
													.getCreatedOn()));
									item.setCreatedByString(JsonParser
											.toJson(item.getCreatedBy()));

									viewItem.setAppId(item.getTableId());
									viewItem.setItemCreatedOn(HBUtils
											.conertTimeToTimeStamp(item
													.getCreatedOn()));
									viewItem.setTitle(item.getTitle());
									// Reads the creator string set on the item just above, so this
									// line must stay after setCreatedByString.
									viewItem.setCreatedByString(item
											.getCreatedByString());
									viewItem.setCreatedById(item
											.getCreatedById());
									viewItem.setUpdatedNumber(item
											.getCommentNumber());
									viewItem.setUpdatedOnLong(HBUtils
											.conertTimeToTimeStamp(item
													.getUpdatedOn()));
									viewItem.setCreatedOn(item.getCreatedOn());
									viewItem.setFieldsString(item
											.getFieldsString());
									viewItem.setTypeCode(typeCode);
									viewItemData.add(viewItem);
								}

								// The insert follows both the delete and the loop, so the fresh
								// page replaces the cleared rows instead of being removed with
								// them.
								if (filter.getOffset() == 0
										&& type == RequestViewType.DEFAULT_VIEW) {
									insertViewItemList(viewItemData);
								}

								// The listener gets the full network content, not the converted
								// ViewItems. The flag is raised only after delivery.
								if (listener != null) {
									listener.onLoadDataFinished(content,
											requestType);
									requestFinished[0] = true;
								}
								return false;
							}
						}).withErrorListener(new Request.ErrorListener() {

							@Override
							public boolean onErrorOccured(Throwable cause) {
								if (errorListener != null) {
									errorListener
											.onErrorOccured(getHBException(cause));
								}
								return false;
							}
						});
			} else {
				// Applies the same conversion and cache refresh as the filter branch. The
				// difference is that it asks for the saved view viewId with the filter applied.
				Podio.item
						.getItemsByViewId(appId, viewId, filter)
						.withResultListener(new Request.ResultListener<ItemResult>() {

							@Override
							public boolean onRequestPerformed(ItemResult content) {
								// Same first-page and default-view condition as the cache read
								// above. Only the request that could have been answered from the
								// cache rewrites it.
								if (filter.getOffset() == 0
										&& type == RequestViewType.DEFAULT_VIEW) {
									deleteViewItemByAppId(appId, typeCode);
								}
								List<Item> items = content.getItems();
								ArrayList<ViewItem> viewItemData = new ArrayList<ViewItem>();
								for (int i = 0; i < items.size(); i++) {
									Item item = items.get(i);

									ViewItem viewItem = new ViewItem(viewId,
											item.getItemId());

									item.setCreatedOnLong(HBUtils
											.conertTimeToTimeStamp(item
													.getCreatedOn()));
									item.setCreatedByString(JsonParser
											.toJson(item.getCreatedBy()));

									viewItem.setAppId(item.getTableId());
									viewItem.setItemCreatedOn(HBUtils
											.conertTimeToTimeStamp(item
													.getCreatedOn()));
									viewItem.setTitle(item.getTitle());
									viewItem.setCreatedByString(item
											.getCreatedByString());
									viewItem.setCreatedById(item
											.getCreatedById());
									viewItem.setUpdatedNumber(item
											.getCommentNumber());
									viewItem.setUpdatedOnLong(HBUtils
											.conertTimeToTimeStamp(item
													.getUpdatedOn()));
									viewItem.setCreatedOn(item.getCreatedOn());
									viewItem.setFieldsString(item
											.getFieldsString());
									viewItem.setTypeCode(typeCode);
									viewItemData.add(viewItem);
								}

								if (filter.getOffset() == 0
										&& type == RequestViewType.DEFAULT_VIEW) {
									insertViewItemList(viewItemData);
								}

								if (listener != null) {
									listener.onLoadDataFinished(content,
											requestType);
									requestFinished[0] = true;
								}
								return false;
							}
						}).withErrorListener(new Request.ErrorListener() {

							@Override
							public boolean onErrorOccured(Throwable cause) {
								errorListener
										.onErrorOccured(getHBException(cause));
								return false;
							}
						});
			}
		} else {

			// For typeCode 2 or more, only the offset is checked. So the cache is read on every
			// first page, whatever the view type.
			if (filter.getOffset() == 0) {
				DBManager.getInstance().asyncQueryItemsByViewId(appId,
						filter.getLimit(), filter.getOffset(), typeCode,
						new AsyncOperationListener() {

							@Override
							public void onAsyncOperationCompleted(
									AsyncOperation operation) {
								ItemResult result = new ItemResult();
								@SuppressWarnings("unchecked")
								List<ViewItem> viewItems = (List<ViewItem>) operation
										.getResult();
								List<Item> itemList = new ArrayList<Item>(
										viewItems.size());
								for (int i = 0; i < viewItems.size(); i++) {
									ViewItem viewItem = viewItems.get(i);
									Item item = new Item(viewItem.getItemId());
									item.setTableId(viewItem.getAppId());
									item.setTitle(viewItem.getTitle());
									item.setCreatedOnLong(viewItem
											.getItemCreatedOn());
									item.setCreatedById(viewItem
											.getCreatedById());
									item.setCreatedBy(viewItem.getCreatedBy());
									item.setCommentNumber(viewItem
											.getUpdatedNumber());
									item.setCreatedOn(viewItem.getCreatedOn());
									item.setFieldsString(viewItem
											.getFieldsString());

									itemList.add(item);
								}

								result.setItems(itemList);
								if (!itemList.isEmpty()) {
									result.setTotal(10000); // 有缓存数据时总数固定设为10000
								} else {
									result.setTotal(0);
								}
								if (listener != null && !requestFinished[0]) {
									listener.onLoadCacheFinished(result, requestType);
								}
							}
						});
			}

			// This provider takes an int table id, so appId is narrowed by the cast. An id above
			// Integer.MAX_VALUE would wrap to a different value. This path ignores viewId and
			// always sends the filter request.
			Podio.biTableProvider.getFilterItems((int) appId, filter)
					.withResultListener(new Request.ResultListener<ItemResult>() {

						@Override
						public boolean onRequestPerformed(ItemResult content) {
							// The cache is cleared for every first page here, again without
							// checking the view type.
							if (filter.getOffset() == 0) {
								deleteViewItemByAppId(appId, typeCode);
							}
							List<Item> items = content.getItems();
							ArrayList<ViewItem> viewItemData = new ArrayList<ViewItem>();
							for (int i = 0; i < items.size(); i++) {
								Item item = items.get(i);

								// Here the ViewItem is built from the item id alone, without
								// viewId, unlike in the Podio.item branches.
								ViewItem viewItem = new ViewItem(
										item.getItemId());

								item.setCreatedOnLong(HBUtils
										.conertTimeToTimeStamp(item
												.getCreatedOn()));
								item.setCreatedByString(JsonParser.toJson(item
										.getCreatedBy()));

								viewItem.setAppId(item.getTableId());
								viewItem.setItemCreatedOn(HBUtils
										.conertTimeToTimeStamp(item
												.getCreatedOn()));
								viewItem.setTitle(item.getTitle());
								viewItem.setCreatedByString(item
										.getCreatedByString());
								viewItem.setCreatedById(item.getCreatedById());
								viewItem.setUpdatedNumber(item
										.getCommentNumber());
								viewItem.setUpdatedOnLong(HBUtils
										.conertTimeToTimeStamp(item
												.getUpdatedOn()));
								viewItem.setCreatedOn(item.getCreatedOn());
								viewItem.setFieldsString(item.getFieldsString());
								viewItem.setTypeCode(typeCode);
								viewItemData.add(viewItem);
							}

							// As in the other branches, rows are written only after the matching
							// delete above, so the first page replaces the cached one.
							if (filter.getOffset() == 0) {
								insertViewItemList(viewItemData);
							}

							// Setting the flag after delivery suppresses any cache callback that
							// has not yet reached the listener.
							if (listener != null) {
								listener.onLoadDataFinished(content, requestType);
								requestFinished[0] = true;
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

	/**
	 * A plain filter request that neither reads nor writes the cache. It chooses the provider by
	 * typeCode in the same way as getItemsByVIewId2.
	 */
	public void getFilterItems(long tableId, Filter filter, final int typeCode,
			final DataLoaderWithTypeCallback<ItemResult> listener,
			final ErrorListener errorListener) {
		if (typeCode < 2) {
			Podio.item.getFilterItems(tableId, filter)
					.withResultListener(new Request.ResultListener<ItemResult>() {

						@Override
						public boolean onRequestPerformed(ItemResult content) {
							if (listener != null) {
								// The fixed 100 fills the requestType slot that getItemsByVIewId2
								// fills from its own argument. Both providers pass the same value.
								listener.onLoadDataFinished(content, 100);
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
		} else {
			// The same int narrowing as in getItemsByVIewId2 applies to tableId here.
			Podio.biTableProvider.getFilterItems((int) tableId, filter)
					.withResultListener(new Request.ResultListener<ItemResult>() {

						@Override
						public boolean onRequestPerformed(ItemResult content) {
							if (listener != null) {
								listener.onLoadDataFinished(content, 100);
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

	/**
	 * 单选文本或者多选文本字段搜索
	 * 
	 * @param fieldId
	 * @param content
	 * @param restListener
	 */
	public void searchField(String fieldId, SearchField content,
			final RestListener<List<AppValueRelationshipValue>> restListener,
			final ErrorListener errorListener) {
		// Fetches relationship values for the given field that match the search content.
		Podio.item.getItemRelateFieldValue(fieldId, content)
				.withResultListener(
						new Request.ResultListener<AppValueRelationshipValue[]>() {

							@Override
							public boolean onRequestPerformed(
									AppValueRelationshipValue[] content) {
								if (restListener != null) {
									// A null array becomes an empty ArrayList, so the listener
									// never receives null. Otherwise Arrays.asList wraps the array
									// in a fixed-size list, so the listener cannot add or remove
									// entries.
									if (content == null) {
										restListener.onSuccess(new ArrayList<AppValueRelationshipValue>());
									} else {
										restListener
												.onSuccess(Arrays.asList(content));
									}

								}
								return false;
							}
						}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						// No null check on errorListener in this method, so callers must supply
						// one.
						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}

	/**
	 * 对item进行常规搜索
	 * 
	 * @param tableId
	 * @param viewId
	 * @param searchfileds
	 * @param callback
	 */
	public void getTableFilter(int tableId, int viewId, Object searchfileds,
			final DataLoaderCallback<SearchItem> callback,
			final ErrorListener errorListener) {
		// This overload sends viewId together with the search fields. The two-argument overload
		// below handles results and errors in the same way.
		Podio.item.getTableFilter(tableId, viewId, searchfileds)
				.withResultListener(new Request.ResultListener<SearchItem>() {

					@Override
					public boolean onRequestPerformed(SearchItem content) {
						// The items array may be missing from the response. When it is present,
						// Arrays.asList is a view over that same array, so setting createdOnLong
						// updates the items inside content before the callback sees them.
						if (content.getItems() != null) {
							List<Item> list = Arrays.asList(content.getItems());
							for (int i = 0; i < list.size(); i++) {
								Item item = list.get(i);
								item.setCreatedOnLong(HBUtils
										.conertTimeToTimeStamp(item
												.getCreatedOn()));
							}
						}
						if (callback != null) {
							callback.onLoadDataFinished(content);
						}
						// Both listeners of the getTableFilter overloads return true, unlike most
						// methods here, which return false.
						return true;
					}
				}).withErrorListener(new Request.ErrorListener() {
					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (errorListener != null) {
							errorListener.onErrorOccured(getHBException(cause));
						}
						return true;
					}
				});
	}

	/**
	 * Same as the overload above, but without a view id: the search covers the table as a whole.
	 */
	public void getTableFilter(int tableId, Object searchfileds,
			final DataLoaderCallback<SearchItem> callback,
			final ErrorListener errorListener) {
		Podio.item.getTableFilter(tableId, searchfileds)
				.withResultListener(new Request.ResultListener<SearchItem>() {

					@Override
					public boolean onRequestPerformed(SearchItem content) {
						// Converts each item's created-on text to a timestamp in place before
						// delivery, just as the viewId overload does.
						if (content.getItems() != null) {
							List<Item> list = Arrays.asList(content.getItems());
							for (int i = 0; i < list.size(); i++) {
								Item item = list.get(i);
								item.setCreatedOnLong(HBUtils
										.conertTimeToTimeStamp(item
												.getCreatedOn()));
							}
						}
						if (callback != null) {
							callback.onLoadDataFinished(content);
						}
						return true;
					}
				}).withErrorListener(new Request.ErrorListener() {
					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (errorListener != null) {
							errorListener.onErrorOccured(getHBException(cause));
						}
						return true;
					}
				});
	}

	/**
	 * 获取表的统计功能（群组统计）
	 * 
	 * @param tableId
	 * @param object
	 * @param callback
	 */
	public void getTableStats(int tableId, Object object,
			final NetDataLoaderCallback<Stats.StatsResult[]> callback,
			final ErrorListener errorListener) {
		// The stats array is passed through unchanged, and object is forwarded to the SDK exactly
		// as given.
		Podio.item.getTableStats(tableId, object)
				.withResultListener(new Request.ResultListener<Stats.StatsResult[]>() {

					@Override
					public boolean onRequestPerformed(Stats.StatsResult[] content) {
						if (callback != null) {
							callback.onLoadDataFinished(content);
						}
						// Returns true from both listeners, matching getTableFilter rather than
						// the other methods.
						return true;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (errorListener != null) {
							errorListener.onErrorOccured(getHBException(cause));
						}
						return true;
					}
				});
	}

	/**
	 * 获取item的范围筛选数据
	 * 
	 * @param tableId
	 * @param callback
	 */
	public void getItemRange(int tableId, int typeCode,
			final DataLoaderCallback<ScreeningApp> callback,
			final ErrorListener errorListener) {
		// Follows the same typeCode split as getFullItem: below 2 goes to Podio.item.getItemRange,
		// otherwise to biTableProvider.getItemRange.
		if (typeCode < 2) {
			Podio.item.getItemRange(tableId)
					.withResultListener(new Request.ResultListener<ScreeningApp>() {

						@Override
						public boolean onRequestPerformed(ScreeningApp content) {
							if (callback != null) {
								callback.onLoadDataFinished(content);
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
		} else {
			Podio.biTableProvider.getItemRange(tableId)
					.withResultListener(new Request.ResultListener<ScreeningApp>() {

						@Override
						public boolean onRequestPerformed(ScreeningApp content) {
							if (callback != null) {
								callback.onLoadDataFinished(content);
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

	/**
	 * Passes the list straight to DBManager.asyncInsertViewItemList. getItemsByVIewId2 calls it
	 * after each first-page response.
	 */
	public void insertViewItemList(ArrayList<ViewItem> viewItemList) {
		DBManager.getInstance().asyncInsertViewItemList(viewItemList);
	}

	/**
	 * Removes the cached view rows for one app and typeCode. getItemsByVIewId2 calls this before
	 * insertViewItemList, so the order of the two calls decides which rows stay cached.
	 */
	public void deleteViewItemByAppId(long appId, int typeCode) {
		DBManager.getInstance().deleteViewItemByAppId(appId, typeCode);
	}
}
