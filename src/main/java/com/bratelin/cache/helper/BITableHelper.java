/*
 * Wraps table-related requests on Podio.biTableProvider. Each public method starts one
 * asynchronous request, hands the result to the given callback, and routes failures through
 * getHBException; most of them skip the error listener when it returns null. Three paths also
 * touch the local database through DBManager. getTable flattens and stores the fetched table, and
 * falls back to the cached copy on a silent error. getItems serves a cached first page while the
 * request runs and then replaces that cache with the server's page. updateTableLayout writes the
 * returned layout into the cached table.
 */
package com.bratelin.cache.helper;

import android.text.TextUtils;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.BITablesResult;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableLayout;
import com.bratelin.model2.ViewItem;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.SyncTable;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.field.Field;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BITableHelper extends BaseHelper {
	private static String TAG = BITableHelper.class.getSimpleName() + ": ";

	/**
	 * Requests the table count summary for a space and passes the BITablesResult to listener
	 * unchanged. errorListener hears only a non-null converted error, so a 304 parse error or the
	 * code-100 exit path in getHBException reports nothing.
	 */
	public void getTablesNumber(long spaceId,
			final NetDataLoaderCallback<BITablesResult> listener,
			final ErrorListener errorListener) {
		Podio.biTableProvider.getTablesNumberBySpaceId(spaceId)
				.withResultListener(new Request.ResultListener<BITablesResult>() {

					@Override
					public boolean onRequestPerformed(BITablesResult content) {
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						HBException hBException = getHBException(cause);
						if (hBException != null) {
							errorListener.onErrorOccured(hBException);
						}
						return false;
					}
				});
	}

	/**
	 * Loads one page of a space's tables; offset and limit go to the provider as given, and errors
	 * are handled as in getTablesNumber.
	 */
	public void getTables(long spaceId, int offset, int limit,
			final NetDataLoaderCallback<BITablesResult> listener,
			final ErrorListener errorListener) {
		Podio.biTableProvider
				.getTablesBySpaceId(spaceId, offset, limit)
				.withResultListener(new Request.ResultListener<BITablesResult>() {
					@Override
					public boolean onRequestPerformed(BITablesResult content) {
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						HBException hBException = getHBException(cause);
						if (hBException != null) {
							errorListener.onErrorOccured(hBException);
						}
						return false;
					}
				});
	}

	/**
	 * On success the table is flattened with typeCode and stored with insertApp before
	 * listener.onLoadDataFinished, so the cached row exists by the time the caller reacts. A
	 * reported error goes only to errorListener, while a null error loads the cached row instead.
	 */
	public void getTable(final long tableId, final int typeCode,
			final DataLoaderCallback<Table> listener,
			final ErrorListener errorListener) {

		Podio.biTableProvider.getTableByTableId(tableId)
				.withResultListener(new Request.ResultListener<Table>() {
					@Override
					public boolean onRequestPerformed(Table content) {
						// Must run before insertApp, because the cache path below reads the
						// fieldsString and fieldLayoutString this fills in.
						appModelTransformationToDB(content, typeCode);
						DBManager.getInstance().insertApp(content);
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						HBException hBException = getHBException(cause);
						if (hBException == null) {
							// no error to report, fall back to the cached table
							DBManager.getInstance().asyncQueryTable(tableId,
									typeCode, new AsyncOperationListener() {

										@Override
										public void onAsyncOperationCompleted(
												AsyncOperation operation) {
											// Cached data is delivered only when exactly one row
											// matches: the list must be non-empty and hold at most
											// one entry. With zero rows or several rows the
											// listener hears nothing at all.
											final ArrayList<Table> tables = (ArrayList<Table>) operation
													.getResult();
											if (tables != null && !tables.isEmpty()) {
												if (tables.size() <= 1) {
													final Table table = tables
															.get(0);
													if (table != null) {
														if (table != null
																&& !TextUtils
																		.isEmpty(table
																				.getFieldsString())) {
															// Fields and layout are cached as JSON strings, so
															// they are parsed back into lists before the table
															// is handed over; an empty string leaves that list
															// unset.
															final Field[] fields = JsonParser
																	.fromJson(
																			table.getFieldsString(),
																			Field[].class);
															table.setFields(Arrays
																	.asList(fields));
														}
														if (table != null
																&& !TextUtils
																		.isEmpty(table
																				.getFieldLayoutString())) {
															final Object[] array = JsonParser
																	.fromJson(
																			table.getFieldLayoutString(),
																			Object[].class);
															table.setFieldLayout(Arrays
																	.asList(array));
														}
														// Uses the cache callback rather than
														// onLoadDataFinished, so this result is delivered
														// through a different method from a fresh network
														// table.
														listener.onLoadCacheFinished(table);
													}
												}
											}
										}
									});
						} else {
							errorListener.onErrorOccured(hBException);
						}
						return false;
					}
				});
	}

	public void syncTable(int tableId,
			NetDataLoaderCallback<Void> netDataLoaderCallback,
			ErrorListener errorListener) {

	}

	/**
	 * Asks the server to sync every table of a space; the success callback receives null, the only
	 * value a Void can hold.
	 */
	public void syncTables(int spaceId,
			final NetDataLoaderCallback<Void> listener, ErrorListener errorListener) {
		Podio.biTableProvider.syncTableBySpaceId(spaceId)
		.withResultListener(new Request.ResultListener<Void>() {

			@Override
			public boolean onRequestPerformed(Void content) {
				listener.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				HBException hBException=getHBException(cause);
				if(hBException!=null){
					errorListener.onErrorOccured(hBException);
				}
				return false;
			}
		});
	}

	/**
	 * Sends the SyncTable settings for one table through the provider's updatePerferenceByTableId
	 * and delivers the SpaceTable the server returns.
	 */
	public void updatePreferenceByTableId(int tableId,SyncTable syncTable,final NetDataLoaderCallback<SpaceTable> listener,ErrorListener errorListener){
		Podio.biTableProvider.updatePerferenceByTableId(tableId, syncTable).withResultListener(new Request.ResultListener<SpaceTable>() {

			@Override
			public boolean onRequestPerformed(SpaceTable content) {
				listener.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				HBException hBException=getHBException(cause);
				if(hBException!=null){
					errorListener.onErrorOccured(hBException);
				}
				return false;
			}
		});
	}
	
	/**
	 * The returned array becomes a fixed-size list backed by it through Arrays.asList, so the
	 * caller cannot add or remove elements. A null array is passed on as null.
	 */
	public void getAggTables(int tableId,
			final NetDataLoaderCallback<List<SpaceTable>> listener,
			ErrorListener errorListener) {
		Podio.biTableProvider.getAggTables(tableId)
				.withResultListener(new Request.ResultListener<SpaceTable[]>() {

					@Override
					public boolean onRequestPerformed(SpaceTable[] content) {
						if (content == null) {
							listener.onLoadDataFinished(null);
						} else {
							listener.onLoadDataFinished(Arrays.asList(content));
						}
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						HBException hBException = getHBException(cause);
						if (hBException != null) {
							errorListener.onErrorOccured(hBException);
						}
						return false;
					}
				});

	}

	/**
	 * Prepares a table for storage by copying each non-null structured property into its JSON
	 * string counterpart; a null property leaves its string column as it was. Mutates and returns
	 * the same instance.
	 */
	public Table appModelTransformationToDB(Table app, int typeCode) {
		// typeCode 0 or 1, and any negative value, marks BTable false; 2 and above set it true,
		// e.g. 3 gives true.
		if (typeCode < 2) {
			app.setBTable(false);
		} else {
			app.setBTable(true);
		}
		if (app.getFields() != null) {
			app.setFieldsString(JsonParser.toJson(app.getFields()));
		}
		if (app.getFilteringFieldLayout() != null) {
			app.setFieldLayoutString(JsonParser.toJson(app
					.getFilteringFieldLayout()));
		}
		if (app.getDisplayFilterFieldIds() != null) {
			app.setDisplayFilterFieldIdsString(JsonParser.toJson(app
					.getDisplayFilterFieldIds()));
		}
		if (app.getHiddenFilterFieldIds() != null) {
			app.setHiddenFilterFieldIdsString(JsonParser.toJson(app
					.getHiddenFilterFieldIds()));
		}
		if (app.getIcon() != null) {
			app.setIconString(JsonParser.toJson(app.getIcon()));
		}
		// createdOn is also kept as a numeric timestamp via HBUtils.conertTimeToTimeStamp; a null
		// or empty string leaves createdOnLong untouched.
		if (app.getCreatedOn() != null && !app.getCreatedOn().equals("")) {
			app.setCreatedOnLong(HBUtils.conertTimeToTimeStamp(app
					.getCreatedOn()));
		}
		if (app.getAllowOrderSystemFields() != null) {
			app.setAllowOrderSystemFieldsString(JsonParser.toJson(app
					.getAllowOrderSystemFields()));
		}
		if (app.getAllowOrderFields() != null) {
			app.setAllowOrderFieldsString(JsonParser.toJson(app
					.getAllowOrderFields()));
		}
		if (app.getSearchFieldIds() != null) {
			app.setSearchFieldIdsString(JsonParser.toJson(app
					.getSearchFieldIds()));
		}
		if (app.getSearchFieldIds() != null) {
			app.setSearchFieldIdsString(JsonParser.toJson(app
					.getSearchFieldIds()));
		}
		if (app.getPermissions() != null) {
			app.setPermissionsString(JsonParser
					.toJson(app.getPermissions()));
		}
		if (app.getList_layout() != null) {
			app.setListLayoutString(JsonParser.toJson(app.getList_layout()));
		}
		if (app.getLayoutFields() != null) {
			app.setLayoutFieldsString(JsonParser.toJson(app.getLayoutFields()));
		}
		if (app.getCreatedBy() != null) {
			app.setCreatedByString(JsonParser.toJson(app.getCreatedBy()));
		}
		if (app.getTableShare() != null) {
			app.setTableShareString(JsonParser.toJson(app.getTableShare()));
		}
		return app;
	}
	
	/**
	 * Loads one page of items for a table. For the first page (offset 0) the cache read and the
	 * network request run side by side. Pages after the first bypass the cache entirely.
	 * requestType is only echoed back to the callback.
	 */
	public void getItems(final int tableId,Filter filter,final int typeCode,final int requestType,final DataLoaderWithTypeCallback<ItemResult> callback,final ErrorListener errorListener){
		// One-element array so both anonymous listeners can share a mutable flag. Once set after
		// the network result is delivered, it suppresses a cache result that finishes later.
		final boolean[] requestFinished = new boolean[]{false};
		if (filter.getOffset() == 0) {
			DBManager.getInstance().asyncQueryItemsByViewId(tableId,filter.getLimit(),filter.getOffset(), typeCode, new AsyncOperationListener() {

				@Override
				public void onAsyncOperationCompleted(AsyncOperation operation) {
					ItemResult itemResult=new ItemResult();
					// Cached rows are ViewItem records rebuilt into Item objects from the columns
					// the cache keeps, e.g. updatedNumber is copied into commentNumber.
					ArrayList<ViewItem> viewItems=new ArrayList<>((List<ViewItem>) operation.getResult());
					List<Item> items = new ArrayList<Item>(viewItems.size());
					for (int i = 0; i < viewItems.size(); i++) {
						ViewItem viewItem=viewItems.get(i);
						Item item=new Item(viewItem.getItemId());
						item.setTableId(viewItem.getAppId());
						item.setTitle(viewItem.getTitle());
						item.setCreatedOnLong(viewItem.getItemCreatedOn());
						item.setCreatedById(viewItem.getCreatedById());
						item.setCreatedBy(viewItem.getCreatedBy());
						item.setCommentNumber(viewItem.getUpdatedNumber());
						item.setCreatedOn(viewItem.getCreatedOn());
						item.setFieldsString(viewItem.getFieldsString());
						items.add(item);
					}
					itemResult.setItems(items);
					// No total is read from the cache: a non-empty cached page reports the fixed
					// 10000, and an empty one reports 0.
					if (!items.isEmpty()) {
						itemResult.setTotal(10000);
					} else {
						itemResult.setTotal(0);
					}
					if (callback != null && !requestFinished[0]) {
						callback.onLoadCacheFinished(itemResult, requestType);
					}
				}
			});
		}
		Podio.biTableProvider.getFilterItems(tableId, filter).withResultListener(new Request.ResultListener<ItemResult>() {

			@Override
			public boolean onRequestPerformed(ItemResult content) {
				// Only a first page clears this table's cached rows for typeCode, and the insert
				// below then stores this response. Later pages are converted but never stored.
				if (filter.getOffset() == 0) {
					deleteViewItemByAppId(tableId, typeCode);
				}
				List<Item> items=content.getItems();
				ArrayList<ViewItem> viewItemData = new ArrayList<ViewItem>();
				for (int i = 0; i < items.size(); i++) {
					Item item=items.get(i);
					ViewItem viewItem=new ViewItem(item.getItemId());
					// createdOnLong and createdByString are filled on the Item itself, so the
					// content handed to the callback carries them too. The ViewItem copy is tagged
					// with typeCode, the same value the delete and the cache query take.
					item.setCreatedOnLong(HBUtils.conertTimeToTimeStamp(item.getCreatedOn()));
					item.setCreatedByString(JsonParser.toJson(item.getCreatedBy()));
					viewItem.setAppId(item.getTableId());
					viewItem.setItemCreatedOn(HBUtils.conertTimeToTimeStamp(item.getCreatedOn()));
					viewItem.setTitle(item.getTitle());
					viewItem.setCreatedByString(item.getCreatedByString());
					viewItem.setCreatedById(item.getCreatedById());
					viewItem.setUpdatedNumber(item.getCommentNumber());
					viewItem.setUpdatedOnLong(HBUtils.conertTimeToTimeStamp(item.getUpdatedOn()));
					viewItem.setCreatedOn(item.getCreatedOn());
					viewItem.setFieldsString(item.getFieldsString());
					viewItem.setTypeCode(typeCode);
					viewItemData.add(viewItem);
				}
				if (filter.getOffset() == 0) {
					insertViewItemList(viewItemData);
				}
				// The flag is set only after delivery; with a null callback neither the cache path
				// nor this path delivers anything.
				if (callback != null) {
					callback.onLoadDataFinished(content, requestType);
					requestFinished[0] = true;
				}
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				// The converted exception is forwarded even when getHBException returns null, so
				// errorListener must accept null here.
				if (errorListener != null) {
					errorListener.onErrorOccured(getHBException(cause));
				}
				return false;
			}
		});
	}

	public void insertViewItemList(ArrayList<ViewItem> viewItemList) {
		DBManager.getInstance().asyncInsertViewItemList(viewItemList);
	}

	public void deleteViewItemByAppId(long appId, int typeCode) {
		DBManager.getInstance().deleteViewItemByAppId(appId, typeCode);
	}

	/**
	 * Fetches a table's layout without caching it, unlike updateTableLayout, which also writes the
	 * result into the cached table.
	 */
	public void getTableLayout(int tableId,
			final NetDataLoaderCallback<TableLayout> listener,
			ErrorListener errorListener) {
		Podio.biTableProvider.getTableLayout(tableId).withResultListener(new Request.ResultListener<TableLayout>() {

			@Override
			public boolean onRequestPerformed(TableLayout content) {
				listener.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {
			
			@Override
			public boolean onErrorOccured(Throwable cause) {
				HBException  hBException =  getHBException(cause);
				if(hBException!=null)
					errorListener.onErrorOccured(hBException);
				return false;
			}
		});
	}

	/**
	 * The map of string keys to string values is forwarded unchanged to the provider's
	 * updateAppOrder for the space.
	 */
	public void updateTableOrder(int spaceId,
			HashMap<String, String> sortingTaskTableIdList,
			final NetDataLoaderCallback<Void> netDataLoaderCallback,
			ErrorListener errorListener) {
		Podio.biTableProvider.updateAppOrder(spaceId, sortingTaskTableIdList).withResultListener(new Request.ResultListener<Void>() {

			@Override
			public boolean onRequestPerformed(Void content) {
				netDataLoaderCallback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {
			
			@Override
			public boolean onErrorOccured(Throwable cause) {
				HBException  hBException =  getHBException(cause);
				if(hBException!=null)
					errorListener.onErrorOccured(hBException);
				return false;
			}
		});
	}
	
	public void updateTableLayout(int tableId, List<Long> fields,final NetDataLoaderCallback<TableLayout> netDataLoaderCallback,ErrorListener errorListener) {
		Podio.biTableProvider.updateTableLayout(tableId, fields).withResultListener(new Request.ResultListener<TableLayout>() {
			
			@Override
			public boolean onRequestPerformed(TableLayout content) {
				// Writes the returned layout into the cached table with typeCode 3, which marks it
				// BTable, before telling the caller. The database write finishes later on the
				// async query.
				insertAppLayout(3, content);
				netDataLoaderCallback.onLoadDataFinished(content);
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
	 * Reads the cached table for appLayout's table id and typeCode, replaces its layout and stores
	 * it again with insertApp. Nothing is written when no cached row exists or several do, so a
	 * layout for an uncached table is dropped.
	 */
	public void insertAppLayout(final int typeCode, final TableLayout appLayout) {
		final DBManager dbManager = DBManager.getInstance();
		dbManager.asyncQueryTable(appLayout.getTableId(), typeCode, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				final ArrayList<Table> tables = (ArrayList<Table>) operation
						.getResult();
				if (tables != null && !tables.isEmpty()) {
					if (tables.size() <= 1) {
						final Table table = tables.get(0);
						if (table != null) {
							// Recomputes BTable with the same below-2 rule as
							// appModelTransformationToDB, so the re-inserted row matches the
							// typeCode it was queried with.
							if (typeCode < 2) {
								table.setBTable(false);
							} else {
								table.setBTable(true);
							}
							table.setLayout(appLayout.getLayout());
							dbManager.insertApp(table);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Asks for the sync state of a space; the content is passed on as an untyped Object, so the
	 * caller decides how to read it.
	 */
	public void checkSyncStatus(int spaceId,final NetDataLoaderCallback<Object> netDataLoaderCallback,ErrorListener errorListener) {
		Podio.biTableProvider.syncStatus(spaceId).withResultListener(new Request.ResultListener<Object>() {
			
			@Override
			public boolean onRequestPerformed(Object content) {
				netDataLoaderCallback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				HBException  hBException =  getHBException(cause);
				if(hBException!=null){
					errorListener.onErrorOccured(hBException);
				}
				return false;
			}
		});
	}
	
	/**
	 * Deletes a table on the server only; no cached row is removed here. callback receives null,
	 * and errors are forwarded even when the conversion yields null.
	 */
	public void delete(int tableId,final NetDataLoaderCallback<Void> callback,ErrorListener errorListener){
		Podio.biTableProvider.delete(tableId).withResultListener(new Request.ResultListener<Void>() {
			
			@Override
			public boolean onRequestPerformed(Void content) {
				callback.onLoadDataFinished(null);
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
