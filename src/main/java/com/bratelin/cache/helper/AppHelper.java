/*
 * Fetches app records from the remote API and keeps a local database copy, answering callers
 * through DataLoaderCallback-style listeners. Network results go to onLoadDataFinished and cached
 * rows go to onLoadCacheFinished, so one request can reach a listener twice, in either order.
 * Before an app is stored, appModelTransformationToDB turns its list and object fields into JSON
 * strings. Reads from the cache parse those strings back with JsonParser. Failures pass through
 * getHBException before reaching the ErrorListener.
 */
package com.bratelin.cache.helper;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.App;
import com.bratelin.model2.Permission;
import com.bratelin.model2.ShareInApp;
import com.bratelin.model2.post.Filter;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.field.Field;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppHelper extends BaseHelper {

	private static String TAG = AppHelper.class.getSimpleName() + ": ";
	private DataLoaderCallback<java.util.List<com.bratelin.model2.App>> mListener;

	/**
	 * Starts a cache query and a network request at the same time, so the listener can get
	 * onLoadCacheFinished and onLoadDataFinished in either order. Both lists keep only apps whose
	 * isDisplayInBanner is true.
	 */
	public void getSpaceApps(final int spaceId, 
			final DataLoaderCallback<java.util.List<com.bratelin.model2.App>> listener, final ErrorListener errorListener) {
		DBManager.getInstance().asyncQueryAppsBySpaceId(spaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(
					AsyncOperation operation) {

				ArrayList<com.bratelin.model2.App> cachedApps = (ArrayList<com.bratelin.model2.App>) operation.getResult();
				ArrayList<com.bratelin.model2.App> data = new ArrayList<com.bratelin.model2.App>();
				for(App app : cachedApps){
					if(app.isDisplayInBanner()){
						// Icons are stored as a JSON icon string, so each cached banner app gets
						// its Icon object rebuilt before it is handed out. Apps outside the banner
						// are neither parsed nor returned.
						app.setIcon(
								(com.bratelin.model2.App.Icon)
								JsonParser.fromJson(app.getIconString(),
										com.bratelin.model2.App.Icon.class));

						data.add(app);
					}
				}

				// Whether this comes before or after the network result depends only on which
				// operation finishes first.
				listener.onLoadCacheFinished(data);

			}
		});

		Podio.app.get(spaceId).withResultListener(
				new Request.ResultListener<App[]>() {

					// Holds the response array for the background thread below.
					private App[] mContent;

					@Override
					public boolean onRequestPerformed(final App[] content) {
						HBDebug.v("alex","getAppHelper");
						List<com.bratelin.model2.App> returnAppList = new ArrayList<com.bratelin.model2.App>();
						mContent = content;
						for(App app: mContent){
							if(app.isDisplayInBanner()){
								returnAppList.add(app);
							}
						}

						// The listener gets the filtered list before anything is written, so the
						// database still holds the old rows until the thread below runs.
						listener.onLoadDataFinished(returnAppList);
						// Storage runs off the calling thread. It deletes every cached app of the
						// space and converts each app, including those not shown in the banner, to
						// its stored form. It then hands the whole array to insertAppList, which
						// queues the same delete-and-convert on APIQueue before the async insert.
						new Thread(new Runnable() {

							@Override
							public void run() {
								DBManager.getInstance().deleteAppBy(spaceId);
								for(App app: mContent){
									appModelTransformationToDB(app);
								}
								insertAppList(Arrays.asList(mContent),spaceId);
							}
						}).start();
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						// A network failure does not stop the cache read already started, so
						// onLoadCacheFinished may still arrive after this error.
						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}

	/**
	 * Sends the filter to the server for parsing and returns the resulting Filter.And. Nothing is
	 * cached, and either listener may be null.
	 */
	public void filterParse(int appId, Filter filter,
			final DataLoaderCallback<Filter.And> listener, final ErrorListener errorListener) {
		Podio.app.filterParse(appId, filter).withResultListener(
				new Request.ResultListener<Filter.And>() {

					@Override
					public boolean onRequestPerformed(Filter.And content) {
						if (listener != null)
							listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (errorListener != null)
							errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}

	/**
	 * With isFromCache false it always goes to the network. With true it reads the database first
	 * and asks the network only when no row exists. A network hit is converted and stored before
	 * onLoadDataFinished, while a cache hit goes to onLoadCacheFinished, so a call that succeeds
	 * reaches one of the two.
	 */
	public void getApp(final long appId, boolean isFromCache, 
			final DataLoaderCallback<com.bratelin.model2.App> listener, final ErrorListener errorListener) {
		
		if(!isFromCache){
			Podio.app.getByAppId(appId).withResultListener(new Request.ResultListener<App>() {

				@Override
				public boolean onRequestPerformed(final App content) {
					// Converting first fills the JSON string columns from the object fields, so
					// insertApp has them to store.
					appModelTransformationToDB(content);
					DBManager.getInstance().insertApp(content);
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
		} else {
			DBManager.getInstance().asyncQueryApp(appId,
					new AsyncOperationListener() {
	
						@Override
						public void onAsyncOperationCompleted(AsyncOperation operation) {
							App app = (App) operation.getResult();
							if (app == null) {
								HBDebug.v("alex", "app==null");
								// Only a missing row triggers the network here. The fetched app is
								// then stored, so the next cache read finds it.
								Podio.app.getByAppId(appId).withResultListener(new Request.ResultListener<App>() {
	
									@Override
									public boolean onRequestPerformed(final App content) {
										appModelTransformationToDB(content);
										DBManager.getInstance().insertApp(content);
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
							else {
	
								// Fields are kept in the row as a JSON array string. A null or
								// empty string leaves the fields unset instead of being parsed.
								if (app != null
										&& !TextUtils.isEmpty(app.getFieldsString())) {
	
									Field[] fields = JsonParser
											.fromJson(
													app.getFieldsString(),
													(com.jalsalio.sdk.domain.field.Field[].class));
									app.setFields(Arrays.asList(fields));
	
								}
	
								listener.onLoadCacheFinished(app);
							}
						}
					});
		}
	}
	
	/**
	 * Prefers the cache, the same as calling getApp(appId, true, ...).
	 */
	public void getApp(final long appId, 
			final DataLoaderCallback<com.bratelin.model2.App> listener, final ErrorListener errorListener) {
		getApp(appId, true, listener, errorListener);
	}

	/**
	 * Passes true for needEtag.
	 */
	public void getRealApp(final long appId,
			final DataLoaderCallback<com.bratelin.model2.App> listener, final ErrorListener errorListener) {
		getRealApp(appId, true, listener, errorListener);
	}
	
	/**
	 * Always asks the network first; a success is converted, stored and reported through
	 * onLoadDataFinished. On failure, the cached row is read only when getHBException yields null.
	 * Any mapped exception goes straight to errorListener, and the cache is not touched.
	 */
	public void getRealApp(final long appId, boolean needEtag,
			final DataLoaderCallback<com.bratelin.model2.App> listener, final ErrorListener errorListener) {
		Podio.app.getByAppId(appId, needEtag).withResultListener(
				new Request.ResultListener<App>() {

					@Override
					public boolean onRequestPerformed(App content) {
						HBDebug.v("alex", "App content got1");
						appModelTransformationToDB(content);
						DBManager.getInstance().insertApp(content);
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						HBException hbException = getHBException(cause);
						// no mapped error: fall back to the cached app
						if (hbException == null) {
							DBManager.getInstance().asyncQueryApp(appId, 
							new AsyncOperationListener() {

								@Override
								public void onAsyncOperationCompleted(AsyncOperation operation) {
									App app = (App) operation.getResult();
									// When the fallback finds no row, neither listener is called,
									// so the caller gets no answer for this request.
									if (app != null) {

										if (app != null
												&& !TextUtils.isEmpty(app.getFieldsString())) {

											Field[] fields = JsonParser
													.fromJson(
															app.getFieldsString(),
															(com.jalsalio.sdk.domain.field.Field[].class));
											app.setFields(Arrays.asList(fields));
										}
										if (app != null
												&& !TextUtils.isEmpty(app.getFieldLayoutString())) {

											String[] fieldLayout = JsonParser
													.fromJson(app.getFieldLayoutString(),
															(java.lang.String[].class));
										}

										listener.onLoadCacheFinished(app);
									} else {
										HBDebug.v("alex", "app==null");
									}
								}
							});
						} else {
							errorListener.onErrorOccured(hbException);
						}
						return false;
					}
				});
	}
	/**
	 * Stores the returned permissions through the async permission insert before reporting the
	 * app. A null cause is dropped, and errorListener is not called.
	 */
	public void getPermissions(long appId,
			final NetDataLoaderCallback<com.bratelin.model2.App> listener, final ErrorListener errorListener) {

		Podio.app.getPermissions(appId).withResultListener(
				new Request.ResultListener<App>() {

					@Override
					public boolean onRequestPerformed(App content) {
						updateDBAppPermission(content.getPermissions());
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (cause != null) {
							errorListener
									.onErrorOccured(getHBException(cause));
						}
						return false;
					}
				});
	}

	/**
	 * Same flow as getPermissions, but it first sends pm to the server as the app's permission.
	 */
	public void updatePermission(long appId, Permission pm, final DataLoaderCallback<com.bratelin.model2.App> listener,
			final ErrorListener errorListener) {
		Podio.app.updatePermissions(appId, pm)
				.withResultListener(new Request.ResultListener<App>() {

					@Override
					public boolean onRequestPerformed(App content) {
						updateDBAppPermission(content.getPermissions());
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (cause != null) {
							errorListener
									.onErrorOccured(getHBException(cause));
						}
						return false;
					}
				});
	}

	/**
	 * After the server updates sharing, the returned share is written into the cached app row, if
	 * one exists, through updateAppShare(long, ShareInApp).
	 */
	public void updateItemShare(final long appId, boolean isOpen,
			final NetDataLoaderCallback<com.bratelin.model2.App> listener, final ErrorListener errorListener) {
		Podio.app.updateShare(appId, isOpen)
				.withResultListener(new Request.ResultListener<App>() {

					@Override
					public boolean onRequestPerformed(App content) {
						updateAppShare(appId, content.getShare());
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (cause != null) {
							errorListener
									.onErrorOccured(getHBException(cause));
						}
						return false;
					}
				});
	}

	/**
	 * Uses the AppShare overload of updateAppShare, so the cached row's app share is replaced and
	 * its share field is left alone.
	 */
	public void createAppShare(final long appId, App.AppShare appShare,
			final DataLoaderCallback<com.bratelin.model2.App> listener, final ErrorListener errorListener) {
		Podio.app.updateAppShare(appId, appShare)
				.withResultListener(new Request.ResultListener<App>() {

					@Override
					public boolean onRequestPerformed(App content) {
						updateAppShare(appId, content.getAppShare());
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (cause != null) {
							errorListener
									.onErrorOccured(getHBException(cause));
						}
						return false;
					}
				});
	}

	/**
	 * Unlike the other update calls here, the returned app is not written to the database.
	 */
	public void updateItemTitle(long appId, App.ItemTitle itemTitle,
			final DataLoaderCallback<com.bratelin.model2.App> listener, final ErrorListener errorListener) {
		Podio.app.updateItemTitle(appId, itemTitle)
				.withResultListener(new Request.ResultListener<App>() {

					@Override
					public boolean onRequestPerformed(App content) {
						listener.onLoadDataFinished(content);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {
						if (cause != null) {
							errorListener
									.onErrorOccured(getHBException(cause));
						}
						return false;
					}
				});
	}

	/**
	 * Reports completion with null. This method does not change the local app row.
	 */
	public void delete(final int appId, final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener) {
		Podio.app.delete(appId)
				.withResultListener(new Request.ResultListener<Void>() {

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

	/**
	 * Reads only the database and passes the row, which may be null, to onLoadCacheFinished. The
	 * fields list is rebuilt from JSON when the string is present.
	 */
	public void getAppCache(long appId,
			final CacheDataLoaderCallback<com.bratelin.model2.App> listener) {
		DBManager.getInstance().asyncQueryApp(appId,
				new AsyncOperationListener() {

					@Override
					public void onAsyncOperationCompleted(
							AsyncOperation operation) {
						App app = (App) operation.getResult();

						if (app != null
								&& !TextUtils.isEmpty(app.getFieldsString())) {

							Field[] fields = JsonParser
									.fromJson(
											app.getFieldsString(),
											(com.jalsalio.sdk.domain.field.Field[].class));
							app.setFields(Arrays.asList(fields));
						}

						if (app != null
								&& !TextUtils.isEmpty(app.getFieldLayoutString())) {

							String[] fieldLayout = JsonParser
									.fromJson(app.getFieldLayoutString(),
											(java.lang.String[].class));

						}

						listener.onLoadCacheFinished(app);
					}
				});
	}

	/**
	 * Runs the space cache read on the caller's thread and returns only banner apps, with their
	 * icons parsed.
	 */
	public List<App> queryAppListBySpaceId(int spaceId) {

		List<App> appList = DBManager.getInstance().queryAppListBySpaceId(spaceId);
		ArrayList<App> data = new ArrayList<App>();
		for(App app : appList){
			if(app.isDisplayInBanner()){
				app.setIcon(
						(com.bratelin.model2.App.Icon)
						JsonParser.fromJson(app.getIconString(),
								com.bratelin.model2.App.Icon.class));
				data.add(app);
			}
		}

		return data;
	}

	/**
	 * Same filtering and icon parsing as queryAppListBySpaceId, but the database read is
	 * asynchronous and the result goes to onLoadCacheFinished.
	 */
	public void asyncQueryAppBySpaceId(int spaceId, final CacheDataLoaderCallback<java.util.List<com.bratelin.model2.App>> callback) {
		DBManager.getInstance().asyncQueryAppsBySpaceId(spaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(
					AsyncOperation operation) {

				ArrayList<com.bratelin.model2.App> cachedApps = (ArrayList<com.bratelin.model2.App>) operation.getResult();
				ArrayList<com.bratelin.model2.App> data = new ArrayList<com.bratelin.model2.App>();
				for(App app : cachedApps){
					if(app.isDisplayInBanner()){
						app.setIcon(
								(com.bratelin.model2.App.Icon)
								JsonParser.fromJson(app.getIconString(),
										com.bratelin.model2.App.Icon.class));
						data.add(app);
					}
				}

				callback.onLoadCacheFinished(data);
			}
		});
	}

	/**
	 * Rebuilds more of the row than getAppCache does: the layout as a list of id lists, the
	 * creation date from its stored timestamp, and the fields through a List type token. A null
	 * row is passed on unchanged.
	 */
	public void asyncQueryAppBy(int appId, final CacheDataLoaderCallback<com.bratelin.model2.App> callback) {
		DBManager.getInstance().asyncQueryApp(appId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {

				App result = (App) operation.getResult();

				// TypeToken keeps the generic element types that a class literal would erase, so
				// the layout string can be parsed as List<List<Long>>.
				java.lang.reflect.Type type = new TypeToken<java.util.List<java.util.List<Long>>>(){}.getType();  
				if(result != null){
				java.util.List<java.util.List<Long>> layout = JsonParser.fromJson(result.getLayoutString(), type);

					result.setLayout(layout);
					result.setCreatedOn(HBUtils.convertTimeStampToDate(result.getCreatedOnLong()));
					// The token is replaced so that the fields string parses as List<Field>.
					type = new TypeToken<java.util.List<Field>>(){}.getType();
					java.util.List<Field> fields = JsonParser.fromJson(result.getFieldsString(), type);
					result.setFields(fields);
				}
				callback.onLoadCacheFinished(result);
			}
		});
	}

	/**
	 * Fills each string column from its object field as JSON and skips null fields, so an earlier
	 * stored string is kept. It changes the same App and returns it. The network paths in this
	 * class run it before inserting, so the database sees current values.
	 */
	public App appModelTransformationToDB(App app){

		if (app.getFields() != null)
			app.setFieldsString(JsonParser.toJson(app.getFields()));
		if (app.getFieldLayout() != null)
			app.setFieldLayoutString(JsonParser.toJson(app.getFieldLayout()));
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

		// The creation time arrives as a string and is stored as a timestamp. A null or empty
		// string leaves the long column unchanged.
		if(app.getCreatedOn() != null && !app.getCreatedOn().equals(""))
			app.setCreatedOnLong(HBUtils.conertTimeToTimeStamp(app.getCreatedOn()));
		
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
			app.setPermissionsString(JsonParser.toJson(app.getPermissions()));
		}

		return app;
	}

	/**
	 * Queued on APIQueue: it deletes the space's rows, converts each App in the list in place, and
	 * then starts the async insert. This way the delete is issued before the insert is queued.
	 */
	public void insertAppList(final List<App> appList, final int spaceId){
		APIQueue.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				DBManager.getInstance().deleteAppBy(spaceId);
				for(App app: appList){
					appModelTransformationToDB(app);
				}
				DBManager.getInstance().asyncInsertApp(appList);
			}
		});
	}

	/**
	 * Writes the permissions asynchronously; no completion is reported to the caller.
	 */
	public void updateDBAppPermission(final java.util.List<Permission> list) {
		DBManager.getInstance().asyncInsertPermission(list);
	}

	/**
	 * Changes only an app that is already cached. The row is read through getAppByAppId, changed,
	 * and written back whole with insertApp.
	 */
	public void updateAppShare(long appId, ShareInApp shareInApp) {
		App app = getAppByAppId((int) appId);
		if (app == null) {
			return;
		}
		app.setShare(shareInApp);
		DBManager.getInstance().insertApp(app);
	}

	public void updateAppShare(long appId, App.AppShare appshare) {
		App app = getAppByAppId((int) appId);
		if (app == null) {
			return;
		}
		app.setAppShare(appshare);
		DBManager.getInstance().insertApp(app);
	}

	/**
	 * Passes the id to asyncQueryPermission and hands the cached list, possibly null, to
	 * onLoadCacheFinished. There is no network step.
	 */
	public void getPermissionByAppId(int permissionId,
			final DataLoaderCallback<ArrayList<Permission>> listener) {
		DBManager.getInstance().asyncQueryPermission(permissionId,
				new AsyncOperationListener() {

					@Override
					public void onAsyncOperationCompleted(
							AsyncOperation operation) {

						ArrayList<Permission> cachedPermissions = (ArrayList<Permission>) operation
								.getResult();

						listener.onLoadCacheFinished(cachedPermissions);

					}
				});
	}

	/**
	 * Returns the cached row, or null when there is none.
	 */
	public App getAppByAppId(int appId) {
		App app = DBManager.getInstance().queryAppById(appId);
		if (app == null) {
			app = null;
		}
		return app;
	}

}
