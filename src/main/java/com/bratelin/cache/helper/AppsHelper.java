/*
 * Wraps the SDK's app requests. Each method starts a call on Podio.appsProvider and hands the
 * result to a DataLoaderCallback. On failure, it converts the cause to an HBException with the
 * inherited getHBException and passes that to an ErrorListener. Either listener may be null, in
 * which case that outcome is ignored. Every result handler and error handler in this class returns
 * false to the SDK.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model3.App;
import com.bratelin.model3.CreateApp;
import com.bratelin.model3.SingleApp;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no state of its own, and each call builds fresh listener objects, so separate requests
 * share nothing through this class.
 */
public class AppsHelper extends BaseHelper {
    /**
     * 根据table_id获取App列表
     * @param table_id
     * @param listener
     * @param errorListener
     */
    public void getApps(int table_id, final DataLoaderCallback<List<App>> listener, final ErrorListener errorListener) {
        // If the SDK delivers a null array, the callback receives null rather than an empty list,
        // so callers must handle both cases.
        Podio.appsProvider.getApps(table_id)
                .withResultListener(new Request.ResultListener<App[]>() {
                    @Override
                    public boolean onRequestPerformed(App[] content) {
                        if (listener != null) {
                            if (content == null) {
                                listener.onLoadDataFinished(null);
                            } else {
                                // An ArrayList, as the app management screens take it from their
                                // intents and put the table's own entry in front.
                                listener.onLoadDataFinished(new ArrayList<App>(Arrays.asList(content)));
                            }
                        }
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (errorListener != null) {
                    // The cause goes through getHBException from BaseHelper, and unlike in
                    // AuthHelper, the converted value is forwarded even when it is null.
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }

    /**
     * 根据table_id,space_id,application_id获取App列表
     * @param table_id
     * @param space_id
     * @param application_id
     * @param listener
     * @param errorListener
     */
    public void getApps(int table_id,int space_id,String application_id, final DataLoaderCallback<List<App>> listener, final ErrorListener errorListener) {
        // The application id is passed as a String here, whereas getAppsFromSpace takes it as a
        // long.
        Podio.appsProvider.getApps(table_id,space_id,application_id)
                .withResultListener(new Request.ResultListener<App[]>() {
                    @Override
                    public boolean onRequestPerformed(App[] content) {
                        if (listener != null) {
                            // Arrays.asList returns a fixed-size list backed by the array, so,
                            // unlike with the single-argument overload, callers cannot add or
                            // remove entries.
                            listener.onLoadDataFinished(Arrays.asList(content));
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
     * 根据space_id获取App列表
     * @param space_id
     * @param application_id
     * @param listener
     * @param errorListener
     */
    public void getAppsFromSpace(long space_id,long application_id, final DataLoaderCallback<List<App>> listener, final ErrorListener errorListener) {
        // Both space_id and application_id are longs here. The result handling works the same way
        // as in the three-argument getApps.
        Podio.appsProvider.getAppsFromSpace(space_id,application_id)
                .withResultListener(new Request.ResultListener<App[]>() {
                    @Override
                    public boolean onRequestPerformed(App[] content) {
                        if (listener != null) {
                            listener.onLoadDataFinished(Arrays.asList(content));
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
     * 根据app_id获取App
     * @param app_id
     * @param listener
     * @param errorListener
     */
    public void getApp(int app_id,final DataLoaderCallback<SingleApp> listener,final ErrorListener errorListener){
        // Unlike the list calls, this returns a single SingleApp, which is handed to the callback
        // exactly as the SDK delivers it.
        Podio.appsProvider.getApp(app_id)
                .withResultListener(new Request.ResultListener<SingleApp>() {
                    @Override
                    public boolean onRequestPerformed(SingleApp content) {
                        if(listener != null){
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
     * 根据app_id删除App
     * @param app_id
     * @param keep_fields
     * @param keep_permission
     * @param listener
     * @param errorListener
     */
    public void deleteApp(int app_id,boolean keep_fields,boolean keep_permission,final DataLoaderCallback<Void> listener,final ErrorListener errorListener){
        // The provider receives keep_permission first and keep_fields second, which is the reverse
        // of this method's parameter order. Swapping the two here would swap which flag the
        // provider receives.
        Podio.appsProvider.deleteApp(app_id,keep_permission,keep_fields)
                .withResultListener(new Request.ResultListener<Void>() {
                    @Override
                    public boolean onRequestPerformed(Void content) {
                        if(listener!=null){
                            // The result type is Void, so content is always null here, and the
                            // call only signals completion.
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
     * 根据app_id更新App
     * @param app_id
     * @param app
     * @param listener
     * @param errorListener
     */
    public void updateApp(int app_id, App app, final DataLoaderCallback<SingleApp> listener, final ErrorListener errorListener){
       // Passes app_id and the App object to the provider, then reports the SingleApp the provider
       // returns.
       Podio.appsProvider.updateApp(app_id,app).withResultListener(new Request.ResultListener<SingleApp>() {
           @Override
           public boolean onRequestPerformed(SingleApp content) {
               if(listener!=null){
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
     * table_id下创建App
     * @param table_id
     * @param app
     * @param listener
     * @param errorListener
     */
    public void createApp(long table_id, CreateApp app, final DataLoaderCallback<SingleApp> listener, final ErrorListener errorListener){
        // table_id is a long here, whereas the getApps overloads take an int. The provider method
        // called is createApps.
        Podio.appsProvider.createApps(table_id,app)
                .withResultListener(new Request.ResultListener<SingleApp>() {
                    @Override
                    public boolean onRequestPerformed(SingleApp content) {
                        if(listener!=null){
                            // The created app arrives as a SingleApp, the same type that getApp
                            // and updateApp report.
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
}
