/*
 * Loads, creates and updates app tables through the remote table providers and mirrors fetched
 * tables into the local database through DBManager. Cached reads are greenDAO async queries keyed
 * by id and typeCode, and a result counts only when exactly one row comes back; its JSON string
 * columns are then parsed back into objects before onLoadCacheFinished. Network results pass
 * through appModelTransformationToDB and insertApp before onLoadDataFinished. A typeCode below 2
 * selects tableProvider and 2 or more selects biTableProvider. On several reads, an error that
 * getHBException maps to null falls back to the cache instead of reaching the ErrorListener.
 */
package com.bratelin.cache.helper;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.Permission;
import com.bratelin.model2.PermissionParams;
import com.bratelin.model2.PermissionResult;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableShare;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.Filter2;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.field.Field;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * getHBException is not defined in this class, so every error path here relies on the version
 * inherited from BaseHelper to turn a Throwable into an HBException.
 */
public class TableHelper extends BaseHelper {

    private static String TAG = TableHelper.class.getSimpleName() + ": ";
    private DataLoaderCallback<List<Table>> mListener;

    /**
     * Sends the filter for one app to the server to be parsed and hands back the resulting
     * Filter.And; nothing is cached. Both listeners are null-checked here, so either may be passed
     * as null.
     */
    public void filterParse(int appId, Filter2 filter2, final DataLoaderCallback<Filter.And> listener,
                            final ErrorListener errorListener) {
        Podio.tableProvider.filterParse(appId, filter2).withResultListener(new Request.ResultListener<Filter.And>() {

            @Override
            public boolean onRequestPerformed(Filter.And content) {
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
     * create table by network only, should never be cached
     */
    public void createTable(Table table,
                            final DataLoaderCallback<Table> listener, final ErrorListener errorListener) {

        // Network only: the created table is returned as is and is neither transformed nor written
        // to the database.
        Podio.tableProvider.createTable(table).withResultListener(new Request.ResultListener<Table>() {

            @Override
            public boolean onRequestPerformed(Table content) {
                if (listener != null) {
                    listener.onLoadDataFinished(content);
                }
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {

            @Override
            public boolean onErrorOccured(Throwable cause) {

                // A null cause produces no callback at all, so the caller then receives neither a
                // result nor an error.
                if (cause == null) {

                } else {
                    if (errorListener != null) {
                        errorListener.onErrorOccured(getHBException(cause));
                    }
                }

                return false;
            }
        });
    }

    /**
     * Convenience overload: isFromCache true, cacheFirst false and typeCode 0, so a single cached
     * regular table answers and the network is called only on a cache miss.
     */
    public void getTable(final long appId, DataLoaderCallback<Table> listener, ErrorListener errorListener) {
        getTable(appId, true, false, 0, listener, errorListener);
    }

    /**
     * Convenience overload: needEtag true and typeCode 0, so the request always goes to the
     * network and the cache is read only as an error fallback.
     */
    public void getRealTable(long tableId, final DataLoaderCallback<Table> listener, final ErrorListener errorListener) {
        getRealTable(tableId, true, 0, listener, errorListener);
    }

    /**
     * Same as the next overload with typeCode fixed at 0, which selects the regular provider.
     */
    public void getTable(final long appId, boolean isFromCache, final boolean cacheFirst,
                         final DataLoaderCallback<Table> listener, final ErrorListener errorListener) {
        getTable(appId, isFromCache, cacheFirst, 0, listener, errorListener);
    }

    /**
     * Has three modes. Below typeCode 2 with isFromCache, the cache answers when it holds exactly
     * one row, otherwise the network does. Below 2 without isFromCache, the network is always
     * called, and the cache may be read beforehand when cacheFirst is set. At 2 or above, the BI
     * provider is called and the cache serves only as an error fallback. listener and
     * errorListener are used without null checks, so both must be supplied.
     */
    public void getTable(final long appId, boolean isFromCache, final boolean cacheFirst,
                         final int typeCode, final DataLoaderCallback<Table> listener, final ErrorListener errorListener) {

        // Example: typeCode 0 or 1 takes this branch; typeCode 2 goes to biTableProvider in the
        // else branch below.
        if (typeCode < 2) {
            if (isFromCache) {
                DBManager.getInstance().asyncQueryTable(appId, typeCode, new AsyncOperationListener() {

                    @Override
                    public void onAsyncOperationCompleted(
                            AsyncOperation operation) {
                        // Unchecked cast: the async operation's result is expected to be a
                        // List<Table> from the table query.
                        List<Table> result = (List<Table>) operation.getResult();
                        // Zero rows and more than one row are both treated as a miss. Example: two
                        // rows stored for the same id and code fall through to the network just
                        // like an empty result.
                        if (result == null || result.isEmpty() || result.size() > 1) {
                            Podio.tableProvider.getByTableId(appId).withResultListener(new Request.ResultListener<Table>() {
                                @Override
                                public boolean onRequestPerformed(Table content) {
                                    // The table is flattened into string columns and flagged
                                    // before insertApp, so the stored row can be parsed back on a
                                    // later cache hit.
                                    appModelTransformationToDB(content, typeCode);
                                    DBManager.getInstance().insertApp(content);
                                    listener.onLoadDataFinished(content);
                                    return false;
                                }
                            }).withErrorListener(new Request.ErrorListener() {
                                @Override
                                public boolean onErrorOccured(Throwable cause) {
                                    // A network failure after a cache miss goes straight to
                                    // errorListener; the cache is not retried because it already
                                    // missed.
                                    errorListener.onErrorOccured(getHBException(cause));
                                    return false;
                                }
                            });
                        } else {
                            Table table = result.get(0);
                            // Only the fields JSON is restored on this path; the field layout
                            // string stays unparsed, unlike in the fallback paths further down.
                            if (table != null && !TextUtils.isEmpty(table.getFieldsString())) {
                                final Field[] fields = JsonParser.fromJson(table.getFieldsString(), Field[].class);
                                table.setFields(Arrays.asList(fields));
                            }
                            // A cache hit ends the call here, and no network refresh follows.
                            listener.onLoadCacheFinished(table);
                        }
                    }
                });
            } else {
                // The cache read is started before the request and does not wait for it; nothing
                // here orders its onLoadCacheFinished against the later onLoadDataFinished.
                if (cacheFirst) {
                    getTableFromCache(appId, typeCode, listener);
                }
                Podio.tableProvider.getByTableId(appId).withResultListener(new Request.ResultListener<Table>() {

                    @Override
                    public boolean onRequestPerformed(Table content) {
                        appModelTransformationToDB(content, typeCode);
                        DBManager.getInstance().insertApp(content);
                        listener.onLoadDataFinished(content);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {

                    @Override
                    public boolean onErrorOccured(Throwable cause) {
                        // A null mapping is taken as the signal to serve cached data instead of an
                        // error. The cache is read only when cacheFirst did not already read it,
                        // so the listener gets at most one cache delivery.
                        HBException hbException = getHBException(cause);
                        if (hbException == null) {
                            if (!cacheFirst)
                                getTableFromCache(appId, typeCode, listener);
                        } else {
                            errorListener.onErrorOccured(hbException);
                        }
                        return false;
                    }
                });
            }
        } else {
            // BI tables ignore isFromCache and cacheFirst and always try the network first.
            Podio.biTableProvider.getTableByTableId(appId).withResultListener(new Request.ResultListener<Table>() {
                @Override
                public boolean onRequestPerformed(Table content) {
                    appModelTransformationToDB(content, typeCode);
                    DBManager.getInstance().insertApp(content);
                    listener.onLoadDataFinished(content);
                    return false;
                }

            }).withErrorListener(new Request.ErrorListener() {
                @Override
                public boolean onErrorOccured(Throwable cause) {
                    HBException hbException = getHBException(cause);
                    if (hbException == null) {
                        // This fallback reads the row stored under typeCode, so BI rows are read
                        // under their own code.
                        DBManager.getInstance().asyncQueryTable(appId, typeCode, new AsyncOperationListener() {
                            @Override
                            public void onAsyncOperationCompleted(
                                    AsyncOperation operation) {

                                // If there is no single cached row, neither listener is called, so
                                // the caller receives no response at all.
                                List<Table> result = (List<Table>) operation.getResult();
                                if (result == null || result.isEmpty() || result.size() > 1) {

                                } else {
                                    Table table = result.get(0);
                                    if (table != null) {
                                        if (table != null && !TextUtils.isEmpty(table.getFieldsString())) {
                                            final Field[] fields = JsonParser.fromJson(table.getFieldsString(), Field[].class);
                                            table.setFields(Arrays.asList(fields));
                                        }
                                        // Field layout elements are parsed as plain Objects,
                                        // because no element type is fixed for them here.
                                        if (table != null && !TextUtils.isEmpty(table.getFieldLayoutString())) {
                                            final Object[] fields = JsonParser.fromJson(table.getFieldLayoutString(), Object[].class);
                                            table.setFieldLayout(Arrays.asList(fields));
                                        }
                                        listener.onLoadCacheFinished(table);
                                    }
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


    }

    /**
     * Cache-first read like getTable with isFromCache true. Here typeCode only selects the cached
     * row and sets the BI flag on the stored copy; the network call always goes through
     * tableProvider, even for a typeCode of 2 or more.
     */
    public void getTableCacheFirst(final long appId, final int typeCode,
                                   final DataLoaderCallback<Table> listener, final ErrorListener errorListener) {
        DBManager.getInstance().asyncQueryTable(appId, typeCode, new AsyncOperationListener() {

            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                List<Table> result = (List<Table>) operation.getResult();
                // Same miss rule as elsewhere: only exactly one cached row is used, and anything
                // else triggers the network request.
                if (result == null || result.isEmpty() || result.size() > 1) {
                    Podio.tableProvider.getByTableId(appId).withResultListener(new Request.ResultListener<Table>() {

                        @Override
                        public boolean onRequestPerformed(Table content) {
                            appModelTransformationToDB(content, typeCode);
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
                    Table table = result.get(0);
                    // The field layout string is not parsed on this path; only the fields are
                    // restored.
                    if (table != null && !TextUtils.isEmpty(table.getFieldsString())) {
                        final Field[] fields = JsonParser.fromJson(table.getFieldsString(), Field[].class);
                        table.setFields(Arrays.asList(fields));
                    }
                    listener.onLoadCacheFinished(table);
                }
            }
        });

    }

    /**
     * Reports only through onLoadCacheFinished, and only for a single matching row whose
     * getShare() is non-null; every other case stays silent, so callers must not wait on it.
     */
    private void getTableFromCache(final long appId, int typeCode, final DataLoaderCallback<Table> listener) {
        DBManager.getInstance().asyncQueryTable(appId, typeCode, new AsyncOperationListener() {

            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                List<Table> result = (List<Table>) operation.getResult();
                // A missing row or duplicate rows produce no callback.
                if (result == null || result.isEmpty() || result.size() > 1) {

                } else {
                    Table table = result.get(0);
                    if (table.getShare() != null) {
                        if (table != null && !TextUtils.isEmpty(table.getFieldsString())) {
                            final Field[] fields = JsonParser.fromJson(
                                    table.getFieldsString(), Field[].class);
                            table.setFields(Arrays.asList(fields));
                        }
                        if (table != null && !TextUtils.isEmpty(table.getFieldLayoutString())) {
                            final Object[] fields = JsonParser.fromJson(
                                    table.getFieldLayoutString(), Object[].class);
                            table.setFieldLayout(Arrays.asList(fields));
                        }
                        // Only the listener is null-checked here; this helper never reports
                        // errors.
                        if (listener != null)
                            listener.onLoadCacheFinished(table);

                    }
                }
            }
        });
    }

    /**
     * Overload that fixes typeCode at 0, which selects the regular provider.
     */
    public void getRealTable(long appId, boolean needEtag,
                             DataLoaderCallback<Table> listener, ErrorListener errorListener) {
        getRealTable(appId, needEtag, 0, listener, errorListener);
    }

    /**
     * Network-first read. On success the table is flattened, stored and delivered through
     * onLoadDataFinished. On an error that getHBException maps to null, the single cached row, if
     * there is one, is delivered through onLoadCacheFinished instead; any other error goes to
     * errorListener.
     */
    public void getRealTable(final long appId, boolean needEtag,
                             final int typeCode, final DataLoaderCallback<Table> listener,
                             final ErrorListener errorListener) {
        if (typeCode < 2) {
            // needEtag is forwarded only on this regular branch; the BI call below takes no such
            // flag.
            Podio.tableProvider.getByTableId(appId, needEtag).withResultListener(new Request.ResultListener<Table>() {
                @Override
                public boolean onRequestPerformed(Table content) {
                    appModelTransformationToDB(content, typeCode);
                    DBManager.getInstance().insertApp(content);
                    listener.onLoadDataFinished(content);
                    return false;
                }
            }).withErrorListener(new Request.ErrorListener() {
                @Override
                public boolean onErrorOccured(Throwable cause) {
                    HBException hbException = getHBException(cause);
                    if (hbException == null) {
                        // This fallback restores both the fields and the field layout before
                        // delivery, the same as the BI fallback below.
                        DBManager.getInstance().asyncQueryTable(appId, typeCode, new AsyncOperationListener() {
                            @Override
                            public void onAsyncOperationCompleted(AsyncOperation operation) {
                                List<Table> result = (List<Table>) operation.getResult();
                                if (result == null || result.isEmpty() || result.size() > 1) {

                                } else {
                                    Table table = result.get(0);
                                    if (table != null) {
                                        if (table != null && !TextUtils.isEmpty(table.getFieldsString())) {
                                            final Field[] fields = JsonParser.fromJson(table.getFieldsString(), Field[].class);
                                            table.setFields(Arrays.asList(fields));
                                        }
                                        if (table != null && !TextUtils.isEmpty(table.getFieldLayoutString())) {
                                            final Object[] fields = JsonParser.fromJson(table.getFieldLayoutString(), Object[].class);
                                            table.setFieldLayout(Arrays.asList(fields));
                                        }
                                        listener.onLoadCacheFinished(table);
                                    }
                                }
                            }
                        });
                    } else {
                        errorListener.onErrorOccured(hbException);
                    }
                    return false;
                }
            });
        } else {
            // BI tables are fetched without needEtag and stored with the BI flag set by
            // appModelTransformationToDB.
            Podio.biTableProvider.getTableByTableId(appId).withResultListener(new Request.ResultListener<Table>() {
                @Override
                public boolean onRequestPerformed(Table content) {
                    appModelTransformationToDB(content, typeCode);
                    DBManager.getInstance().insertApp(content);
                    listener.onLoadDataFinished(content);
                    return false;
                }
            }).withErrorListener(new Request.ErrorListener() {
                @Override
                public boolean onErrorOccured(Throwable cause) {
                    HBException hbException = getHBException(cause);
                    if (hbException == null) {
                        DBManager.getInstance().asyncQueryTable(appId, typeCode, new AsyncOperationListener() {
                            @Override
                            public void onAsyncOperationCompleted(AsyncOperation operation) {
                                List<Table> result = (List<Table>) operation.getResult();
                                // If there is no single cached row, the caller receives neither a
                                // cache result nor an error.
                                if (result == null || result.isEmpty() || result.size() > 1) {

                                } else {
                                    Table table = result.get(0);
                                    if (table != null) {
                                        if (table != null && !TextUtils.isEmpty(table.getFieldsString())) {
                                            final Field[] fields = JsonParser.fromJson(table.getFieldsString(), Field[].class);
                                            table.setFields(Arrays.asList(fields));
                                        }
                                        if (table != null && !TextUtils.isEmpty(table.getFieldLayoutString())) {
                                            final Object[] fields = JsonParser.fromJson(table.getFieldLayoutString(), Object[].class);
                                            table.setFieldLayout(Arrays.asList(fields));
                                        }
                                        listener.onLoadCacheFinished(table);
                                    }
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
    }

    /**
     * Fetches the app's permissions and hands them to DBManager before notifying the caller. The
     * table itself is not written to the cache, and listener is dereferenced without a null check.
     */
    public void getPermissions(final long appID,
                               final NetDataLoaderCallback<Table> listener, final ErrorListener errorListener) {
        Podio.tableProvider.getPermissions(appID)
                .withResultListener(new Request.ResultListener<Table>() {

                    @Override
                    public boolean onRequestPerformed(Table content) {
                        // content.getPermissions() is passed on without a null check.
                        updateDBAppPermission(content.getPermissions());
                        listener.onLoadDataFinished(content);
                        return false;
                    }
                })
                .withErrorListener(new Request.ErrorListener() {

                    @Override
                    public boolean onErrorOccured(Throwable cause) {
                        // A null cause is ignored, so no error callback follows in that case.
                        if (cause == null) {

                        } else {
                            errorListener.onErrorOccured(getHBException(cause));
                        }
                        return false;
                    }
                });
    }

    /**
     * Pushes permission changes and returns the server's PermissionResult unchanged; the local
     * cache is not touched, and a null error cause produces no callback.
     */
    public void updateTablePermission(long tableId, PermissionParams params,
                                      final DataLoaderCallback<PermissionResult> listener, final ErrorListener errorListener)
    {
        Podio.tableProvider.updateTablePermission(tableId, params).withResultListener(new Request.ResultListener<PermissionResult>() {
            @Override
            public boolean onRequestPerformed(PermissionResult content) {
                listener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (cause == null){

                }else {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }

    /**
     * Posts a full share change, then copies the returned share onto the cached regular row,
     * typeCode 0, before notifying. If no such row is cached, only the listener runs.
     */
    public void createAppShare(final long appId, Table.TableSharePost tableSharePost,
                               final DataLoaderCallback<Table> listener, final ErrorListener errorListener) {
        Podio.tableProvider.updateAppShare(appId, tableSharePost).withResultListener(new Request.ResultListener<Table>() {
            @Override
            public boolean onRequestPerformed(Table content) {
                // updateAppShare uses the blocking queryAppById, so the database read happens on
                // this callback's thread before the listener is called.
                updateAppShare(appId, content.getTableShare());
                listener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (cause == null) {

                } else {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }

    /**
     * Same flow as the overload above, for a partial share post.
     */
    public void createAppShare(final long appId, Table.TableSharePartPost tableSharePartPost,
                               final DataLoaderCallback<Table> listener, final ErrorListener errorListener) {
        Podio.tableProvider.updateAppShare(appId, tableSharePartPost).withResultListener(new Request.ResultListener<Table>() {
            @Override
            public boolean onRequestPerformed(Table content) {
                updateAppShare(appId, content.getTableShare());
                listener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (cause == null) {
                } else {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }

    /**
     * Pages through an app's shares with limit and offset passed through unchanged.
     */
    public void requestTableShareList(final long appId,
                                      int limit, int offset, final DataLoaderCallback<List<TableShare>> listener, final ErrorListener errorListener) {
        Podio.tableProvider.getTableShareList(appId, limit, offset).withResultListener(new Request.ResultListener<TableShare[]>() {

            @Override
            public boolean onRequestPerformed(TableShare[] content) {
                // The array is copied into a new ArrayList because Arrays.asList alone gives a
                // fixed-size list; the caller can then add or remove entries.
                listener.onLoadDataFinished(new ArrayList<TableShare>(Arrays.asList(content)));
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {

            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (cause == null) {

                } else {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }

    /**
     * Updates the item title setting on the server and passes the returned table through without
     * caching it.
     */
    public void updateItemTitle(final long appId, Table.ItemTitle itemTitle, final DataLoaderCallback<Table> listener, final ErrorListener errorListener) {

        Podio.tableProvider.updateItemTitle(appId, itemTitle).withResultListener(new Request.ResultListener<Table>() {
            @Override
            public boolean onRequestPerformed(Table content) {
                listener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (cause == null) {

                } else {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }


    /**
     * Saves a whole table remotely, then stores the returned copy using typeCode 0, so the stored
     * row is flagged as a regular table.
     */
    public void updateTable(Table table, NetDataLoaderCallback<Table> callback, ErrorListener errorListener) {
        Podio.tableProvider.updateApp(table).withResultListener(new Request.ResultListener<Table>() {
            @Override
            public boolean onRequestPerformed(Table content) {
                appModelTransformationToDB(content, 0);
                DBManager.getInstance().insertApp(content);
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

    /**
     * Sends the isDefault flag for the app. The result type is Void, so the listener always
     * receives null content, and nothing is cached.
     */
    public void updateTable(int appId, boolean isDefault, NetDataLoaderCallback<Void> listener, ErrorListener errorListener) {
        Podio.tableProvider.updateTable(appId, isDefault).withResultListener(new Request.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void content) {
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
     * Sends appIdent for the app; as with the overload above, the listener receives null and
     * nothing is cached.
     */
    public void updateTable(int appId, int appIdent, NetDataLoaderCallback<Void> listener, ErrorListener errorListener) {
        Podio.tableProvider.updateTable(appId, appIdent).withResultListener(new Request.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void content) {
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
     * Deletes the app remotely and reports success with null. No cached row is removed here, so a
     * later cache read can still return the deleted table.
     */
    public void delete(int appId, NetDataLoaderCallback<Void> callback,
                       ErrorListener errorListener) {
        Podio.tableProvider.delete(appId)
                .withResultListener(result -> {
                    callback.onLoadDataFinished(null);
                    return false;
                }).withErrorListener(
                cause ->
                        {
                            errorListener.onErrorOccured(getHBException(cause));
                            return false;
                        }
        );
    }

    /////////////////////////////////////////缓存读取////////////////////////////////////////////////

    public void getAppCache(long appId, int typeCode, CacheDataLoaderCallback<Table> listener) {
        // Cache-only read that always answers: a miss, meaning no row or several, is reported as
        // onLoadCacheFinished(null), and a hit restores both the fields and the field layout.
        DBManager.getInstance().asyncQueryTable(appId, typeCode, operation -> {
            List<Table> result = (List<Table>) operation.getResult();
            if (result == null || result.isEmpty() || result.size() > 1) {
                listener.onLoadCacheFinished(null);
            } else {
                Table table = result.get(0);
                if (table != null &&
                        !TextUtils.isEmpty(table.getFieldsString())) {
                    final Field[] fields = JsonParser.fromJson(table.getFieldsString(), Field[].class);
                    table.setFields(Arrays.asList(fields));
                }

                if (table != null && !TextUtils.isEmpty(table.getFieldLayoutString())) {
                    final Object[] fieldLayouts = JsonParser.fromJson(table.getFieldLayoutString(), Object[].class);
                    table.setFieldLayout(Arrays.asList(fieldLayouts));
                }
                listener.onLoadCacheFinished(table);
            }
        });
    }

    public void asyncQueryAppBySpaceId(int spaceId, boolean isBTable, CacheDataLoaderCallback<List<Table>> callback) {
        // The result is iterated without a null check, so DBManager must return a list, even an
        // empty one.
        DBManager.getInstance().asyncQueryAppsBySpaceId(spaceId, isBTable, new AsyncOperationListener() {

            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                List<Table> cachedTables = (List<Table>) operation.getResult();
                ArrayList<Table> data = new ArrayList<Table>();
                for (Table table : cachedTables) {
                    // Tables not flagged for the banner are dropped. Example: with three cached
                    // tables of which only one is flagged, the callback receives a one-element
                    // list.
                    if (table.isDisplayInBanner()) {
                        // Only the icon is restored from JSON here; fields and layouts stay as
                        // unparsed strings on these tables.
                        table.setIcon(JsonParser.fromJson(table.getIconString(), Table.Icon.class));
                        data.add(table);
                    }
                }
                callback.onLoadCacheFinished(data);
            }
        });
    }

    /**
     * Cache read that restores the layout grid, creation date and fields but not the field layout;
     * a miss yields onLoadCacheFinished(null).
     */
    public void asyncQueryAppBy(int tableId, int typeCode, CacheDataLoaderCallback<Table> callback) {
        DBManager.getInstance().asyncQueryTable(tableId, typeCode, new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                List<Table> result = (List<Table>) operation.getResult();
                Type type = null;
                if (result == null || result.isEmpty() || result.size() > 1) {
                    callback.onLoadCacheFinished(null);
                } else {
                    Table table = result.get(0);
                    // TypeToken captures the generic type List<List<Long>> so the parser can build
                    // nested lists, which a plain Class object cannot express.
                    type = new TypeToken<List<List<Long>>>() {
                    }.getType();
                    if (table != null) {
                        final List<List<Long>> fieldsLayout = (List<List<Long>>) JsonParser.fromJson(table.getLayoutString(), type);
                        table.setLayout(fieldsLayout);
                        // createdOn is rebuilt from the stored timestamp, reversing the conversion
                        // done in appModelTransformationToDB.
                        table.setCreatedOn(HBUtils.convertTimeStampToDate(table.getCreatedOnLong()));
                        type = new TypeToken<List<Field>>() {
                        }.getType();
                        // Fields are parsed into a List<Field> through a TypeToken; the other read
                        // paths parse a Field[] and wrap it with Arrays.asList.
                        final List<Field> fields = (List<Field>) JsonParser.fromJson(table.getFieldsString(), type);
                        table.setFields(fields);
                    }
                    callback.onLoadCacheFinished(table);
                }
            }
        });
    }

    ///////////////////////////////////领域对象转换为数据库对象///////////////////////////////////
    public Table appModelTransformationToDB(Table table, int typeCode) {
        // Mutates and returns the same table. Each non-null nested member is serialized into its
        // string column so insertApp can persist it, and a null member leaves that column as it
        // was. Example: typeCode 1 clears the BI flag, and typeCode 3 sets it.
        if (typeCode < 2) {
            table.setBTable(false);
        } else {
            table.setBTable(true);
        }
        if (table.getFields() != null) {
            table.setFieldsString(JsonParser.toJson(table.getFields()));
        }
        if (table.getFilteringFieldLayout() != null) {
            table.setFieldLayoutString(JsonParser.toJson(table.getFilteringFieldLayout()));
        }
        if (table.getDisplayFilterFieldIds() != null) {
            table.setDisplayFilterFieldIdsString(JsonParser.toJson(table.getDisplayFilterFieldIds()));
        }
        if (table.getHiddenFilterFieldIds() != null) {
            table.setHiddenFilterFieldIdsString(JsonParser.toJson(table.getHiddenFilterFieldIds()));
        }
        if (table.getIcon() != null) {
            table.setIconString(JsonParser.toJson(table.getIcon()));
        }
        // An empty createdOn string is skipped, so the timestamp column keeps its previous value.
        if (table.getCreatedOn() != null && !table.getCreatedOn().equals("")) {
            table.setCreatedOnLong(HBUtils.conertTimeToTimeStamp(table.getCreatedOn()));
        }
        if (table.getAllowOrderSystemFields() != null) {
            table.setAllowOrderSystemFieldsString(JsonParser.toJson(table.getAllowOrderSystemFields()));
        }
        if (table.getAllowOrderFields() != null) {
            table.setAllowOrderFieldsString(JsonParser.toJson(table.getAllowOrderFields()));
        }
        if (table.getSearchFieldIds() != null) {
            table.setSearchFieldIdsString(JsonParser.toJson(table.getSearchFieldIds()));
        }
        if (table.getSearchFieldIds() != null) {
            table.setSearchFieldIdsString(JsonParser.toJson(table.getSearchFieldIds()));
        }
        if (table.getPermissions() != null) {
            table.setPermissionsString(JsonParser.toJson(table.getPermissions()));
        }
        if (table.getList_layout() != null) {
            table.setListLayoutString(JsonParser.toJson(table.getList_layout()));
        }
        if (table.getLayoutFields() != null) {
            table.setLayoutFieldsString(JsonParser.toJson(table.getLayoutFields()));
        }
        // The layout is serialized unconditionally, even when getLayout() is null, unlike the
        // guarded members around it.
        table.setLayoutString(JsonParser.toJson(table.getLayout()));

        if (table.getCreatedBy() != null) {
            table.setCreatedByString(JsonParser.toJson(table.getCreatedBy()));
        }
        if (table.getTableShare() != null) {
            table.setTableShareString(JsonParser.toJson(table.getTableShare()));
        }
        return table;
    }

    //////////////////////////////更新数据库//////////////////

    public void updateDBAppPermission(List<Permission> permissions) {
        // Permissions are written through their own DBManager call, separately from any table row.
        DBManager.getInstance().asyncInsertPermission(permissions);
    }

    /**
     * Only the regular row, typeCode 0, is looked up. appId is narrowed to int, so large ids wrap;
     * for example, 2147483648L becomes -2147483648.
     */
    public void updateAppShare(long appId, Table.TableShare appshare) {
        Table table = getAppByAppId((int) appId, 0);
        if (table == null) {
            return;
        }
        table.setTableShare(appshare);
        DBManager.getInstance().insertApp(table);
    }

    /**
     * Synchronous lookup by id and typeCode that returns the row, or null when DBManager finds
     * none.
     */
    public Table getAppByAppId(int appId, int typeCode) {
        Table app = DBManager.getInstance().queryAppById(appId, typeCode);
        if (app == null) {
            app = null;
        }
        return app;
    }
}
