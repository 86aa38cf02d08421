/*
 * Installs a template package into a space on the IntentService worker thread and routes the
 * result to the screen that registered for it. startActionInstallPackage sends an explicit intent,
 * and onHandleIntent unpacks its ids and calls handleActionInstallPackage. That method keys its
 * lookups by the simple class name of the activity held in BaseActivity.activityThreadLocal.
 * Screens add and remove their callback in the shared static map under that same name. If no
 * callback is registered when the install succeeds, a success dialog is shown instead, and its
 * positive button opens the installed space.
 */
package com.bratelin.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.Space;
import com.bratelin.model2.Table;
import com.bratelin.model3.Entity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.HBToast;
import com.bratelin.view.stickylistheaders.MaterialDesignDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needed because OnDataLoadCallBack is stored and called as a raw type, so the typed table lists
 * are passed through unchecked.
 */
@SuppressWarnings("unchecked")
public class BratelinIntentService extends IntentService {

    private static final String TAG = BratelinIntentService.class.getSimpleName();

    /**
     * Holds one callback per class simple name, so two live instances of the same screen class
     * share a slot and the later registration replaces the earlier.
     */
    private static final Map<String, OnDataLoadCallBack> onDataLoadCallBackListenerMap = new HashMap<>();

    public BratelinIntentService() {
        super("BratelinIntentService");
    }

    private static final String ACTION_INSTALL_PACKAGE = "com.bratelin.service.action.INSTALL_PACKAGE";

    public static final String PARAM_SPACE_ID = "PARAM_SPACE_ID";
    public static final String PARAM_PACKAGE_ID = "PARAM_PACKAGE_ID";


    /**
     * 安装模板
     *
     * @param context
     * @param spaceId
     * @param packageId
     */
    public static void startActionInstallPackage(Context context, long spaceId, long packageId) {
        // The worker thread picks this intent up in onHandleIntent, where the action string
        // selects the install branch and the two extras are read back.
        Intent intent = new Intent(context, BratelinIntentService.class);
        intent.setAction(ACTION_INSTALL_PACKAGE);
        intent.putExtra(PARAM_SPACE_ID, spaceId);
        intent.putExtra(PARAM_PACKAGE_ID, packageId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored, and missing extras fall back to 0.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INSTALL_PACKAGE.equals(action)) {
                final long spaceId = intent.getLongExtra(PARAM_SPACE_ID, 0);
                final long packageId = intent.getLongExtra(PARAM_PACKAGE_ID, 0);
                handleActionInstallPackage(spaceId, packageId);
            }
        }
    }

    /**
     * Looks up the application by packageId, narrowed to int, and only starts the install when its
     * install type is anything other than "new". Errors are shown as a toast.
     */
    private void handlePerIntallPackage(final long spaceId, final long packageId) {
        //首先检测是应用是否安装
        Bratelin.storeHelper.getApplication((int) packageId, new NetDataLoaderCallback<Entity>() {
            @Override
            public void onLoadDataFinished(Entity application) {
                if (!application.getInstallType().equals("new")) {
                    handleActionInstallPackage(spaceId, packageId);
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                HBToast.showToast(e.getMessage());
            }
        });
    }

    /**
     * 安装模板，并把结果交给当前界面注册的callback
     */
    private void handleActionInstallPackage(final long spaceId, final long packageId) {
        // The key comes from whatever activity this ThreadLocal yields on the calling thread, and
        // it must match the name used in registerDataLoadCallBack for results to reach that
        // screen.
        final Activity activity = BaseActivity.activityThreadLocal.get();
        final String key = activity.getClass().getSimpleName();
        // The ids are narrowed to int for the helper. Each callback below looks the key up again
        // at delivery time, so a screen that registers or unregisters while the install runs is
        // seen.
        Bratelin.marketkHelper.installFromPackage((int) packageId, spaceId, new DataLoaderCallback<List<Table>>() {
                    @Override
                    public void onLoadCacheFinished(List<Table> tables) {
                        // Cached tables are forwarded only to a registered callback and are
                        // otherwise dropped.
                        if (onDataLoadCallBackListenerMap.get(key) != null) {
                            onDataLoadCallBackListenerMap.get(key).onLoadCacheFinished(tables);
                        }
                    }

                    @Override
                    public void onLoadDataFinished(List<Table> tables) {
                        if (onDataLoadCallBackListenerMap.get(key) != null) {
                            onDataLoadCallBackListenerMap.get(key).onLoadDataFinished(tables);
                        } else {
                            // With no registered screen, a dialog is posted instead. new Handler()
                            // binds to the looper of the thread that runs this callback, so that
                            // thread must have one, and the 800 ms delay defers the dialog.
                            if (activity != null) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInstallSuccessDialog();
                                    }
                                }, 800);
                            }
                        }

                    }

                    // The dialog is built on the captured activity, while its strings come from
                    // the service's own resources.
                    private void showInstallSuccessDialog() {
                        MaterialDesignDialog.showDialog(activity,
                                BratelinIntentService.this.getString(R.string.package_install_succeed),
                                BratelinIntentService.this.getString(R.string.dialog_title_package_install),
                                new MaterialDesignDialog.OnButtonClickListener() {
                                    @Override
                                    public void onNegativeButtonClick(View view) {

                                    }

                                    @Override
                                    public void onPositiveButtonClick(View view) {

                                        // Only the cache result is used, so the space activity
                                        // opens only when a cached Space exists for that id.
                                        Bratelin.spaceHelper.asyncQuerySpaceById((int) spaceId, new CacheDataLoaderCallback<Space>() {
                                            @Override
                                            public void onLoadCacheFinished(Space cacheData) {
                                                if (cacheData != null) {
                                                    Intent intent = new Intent(BaseActivity.activityThreadLocal.get(), SpaceActivity.class);
                                                    intent.putExtra("intentSpace", cacheData);
                                                    // NEW_TASK is required because the start goes
                                                    // through the service's base context, which is not
                                                    // an activity. CLEAR_TOP drops activities above an
                                                    // existing SpaceActivity.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    getBaseContext().startActivity(intent);
                                                }
                                            }
                                        });


                                    }
                                }
                        );
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException hbException) {
                        // Errors reach only a registered callback, and with none they are silently
                        // dropped.
                        if (onDataLoadCallBackListenerMap.get(key) != null) {
                            onDataLoadCallBackListenerMap.get(key).onErrorOccured(hbException);
                        }
                    }
                }
        );
    }



    /**
     * 注册callback
     *
     * @param onDataLoadCallBack
     */
    public static void registerDataLoadCallBack(Context c, OnDataLoadCallBack onDataLoadCallBack) {

        // Replaces any callback already stored for this class name.
        onDataLoadCallBackListenerMap.put(c.getClass().getSimpleName(), onDataLoadCallBack);
    }

    /**
     * 注销callback
     *
     * @param onDataLoadCallBack
     */
    public static void ungisterDataLoadCallBack(Context c, OnDataLoadCallBack onDataLoadCallBack) {
        // Removes whatever is stored under the context's class name, whether or not it is the
        // callback passed in.
        onDataLoadCallBackListenerMap.remove(c.getClass().getSimpleName());
    }

    /**
     * Joins the loader and error callbacks so that one registered object can receive cache, data
     * and error results.
     */
    public interface OnDataLoadCallBack<T> extends DataLoaderCallback<T>, ErrorListener {
    }

}
