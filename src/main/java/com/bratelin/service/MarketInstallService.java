/*
 * Installs a market item into a workspace: a template package in TABLE mode or an application in
 * APP mode. Callers configure the shared instance with chained setContext, mode, data and
 * setOnMarketInstallListener calls, then call install, which loads the user's joined workspaces
 * under a progress dialog. Based on the mode, how many workspaces exist and which ones the user
 * may manage, the flow installs directly, creates a default workspace first, asks whether to
 * create one, or hands off to ChoseSpaceBottomSheetDialog. Each asynchronous step updates the
 * shared progress dialog, closes it when the step ends, and reports results through toasts and the
 * success listener.
 */
package com.bratelin.service;

import android.content.Context;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.creater.table.TableFieldFactory;
import com.bratelin.enums.InstallMode;
import com.bratelin.model2.Space;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.model3.InstallApp;
import com.bratelin.model3.MarketInstallObject;
import com.bratelin.model3.SingleApp;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.dialog.ChoseSpaceBottomSheetDialog;
import com.bratelin.view.DialogShow;
import com.bratelin.view.MaterialDialog;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * All configuration lives in mutable fields of one shared instance, so each install uses whatever
 * context, mode, data and listener were set last; set all of them before calling install.
 */
public class MarketInstallService {
    private static final String TAG = "MarketInstallService";

    private Context context;


    /**
     * Defaults to TABLE. The mode decides both the workspace-selection rules in updateSpaceList
     * and what is installed after a new workspace is created.
     */
    private InstallMode currentInstallMode = InstallMode.TABLE;

    /**
     * Supplies the package id in TABLE mode, and the application id and application info in APP
     * mode. It is read only inside later callbacks, so replacing it mid-flow changes what those
     * callbacks install.
     */
    private MarketInstallObject installObject;

    /**
     * May be null. Every direct call checks for null first, but showChoseSpaceDialog passes it to
     * the chooser dialog as it is.
     */
    private OnInstallSucceedListener onInstallSucceedListener;

    private MarketInstallService() {
    }

    static MarketInstallService instance;


    /**
     * Creates the instance lazily; the method is synchronized so two threads calling at once
     * cannot each build their own.
     */
    public static synchronized MarketInstallService getInstance() {
        if (instance == null) {
            instance = new MarketInstallService();
        }
        return instance;
    }

    /**
     * This context backs every dialog, toast and string resource lookup in the flow, so it must be
     * set before install.
     */
    public MarketInstallService setContext(Context context) {
        this.context = context;
        return this;
    }

    public MarketInstallService mode(InstallMode mode) {
        this.currentInstallMode = mode;
        return this;
    }


    public MarketInstallService data(MarketInstallObject object) {
        this.installObject = object;
        return this;
    }

    /**
     * Only starts the asynchronous flow and returns at once; all further work happens in the
     * loader callbacks.
     */
    public void install() {
        getAvailableSpaces();
    }

    /**
     * 获取可用的空间
     */
    private void getAvailableSpaces() {
        // Reuses a progress dialog that is already showing, so chained steps share one dialog with
        // changing text instead of stacking new ones.
        if (DialogShow.isShowing()) {
            DialogShow.updateMessage("正在读取工作区...");
        } else {
            DialogShow.showRoundProcessDialog(context, "正在读取工作区...");
        }

        // The cached list and the freshly loaded list both go through the same updateSpaceList
        // handling.
        Bratelin.spaceHelper.getAllJoinedSpaces(new DataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> spaces) {
                LogUtil.d(TAG, "onLoadCacheFinished: ");
                updateSpaceList(spaces);
            }

            @Override
            public void onLoadDataFinished(List<Space> spaces) {
                LogUtil.d(TAG, "onLoadDataFinished: ");
                updateSpaceList(spaces);
            }

            private void updateSpaceList(List<Space> spaces) {
                // In TABLE mode, one space whose rights contain MANAGE installs the package at
                // once. Three spaces with none manageable lead to the create prompt. Three spaces
                // with one manageable open the chooser with all three listed.
                switch (currentInstallMode) {
                    case TABLE:
                        if (HBUtils.isEmpty(spaces)) {
                            /** if no workspace, create a workspace to install **/
                            createWorkspace();
                        } else {
                            /** if there is only one workspace and user's right is manage, install directly **/
                            if (spaces.size() == 1 && spaces.get(0).getRights().contains(User.Right.MANAGE.value)) {
                                installTable(spaces.get(0));
                            } else {
                                // The manageable count only chooses between the create prompt and
                                // the chooser; the chooser still receives the full list, not just
                                // the manageable spaces.
                                int manageableSpaceCount = 0;
                                for (Space space : spaces) {
                                    if (space.getRights().contains(User.Right.MANAGE.value)) {
                                        manageableSpaceCount++;
                                    }
                                }

                                // Closed here because both branches that follow show a dialog that
                                // waits for the user.
                                DialogShow.closeDialog();
                                if (manageableSpaceCount == 0) {
                                    showCreateWorkspaceDialog();
                                } else {
                                    showChoseSpaceDialog(spaces);
                                }
                            }
                        }

                        break;
                    // APP mode skips the rights check and offers the chooser whenever at least one
                    // space exists.
                    case APP:
                        if (HBUtils.isEmpty(spaces)) {
                            /** if no workspace, create a workspace to install **/
                            createWorkspace();
                        } else {
                            DialogShow.closeDialog();
                            showChoseSpaceDialog(spaces);
                        }
                        break;
                    default:
                        break;
                }


            }

            // Shown when no joined space is manageable. Confirming reopens a progress dialog
            // before createWorkspace, because that method only updates an existing dialog's
            // message.
            private void showCreateWorkspaceDialog() {
                final MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.Type.NORMAL);
                dialog.setNoTitle();
                dialog.setMessage(context.getString(R.string.tip_message_market_create_work_space));
                dialog.setNegativeButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        DialogShow.showRoundProcessDialog(context, "正在创建工作区...");
                        createWorkspace();
                    }
                });
                dialog.show();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                // The progress dialog is closed first; a null exception produces no toast.
                DialogShow.closeDialog();
                if (exception != null) {
                    show(exception.getMessage());
                }
            }
        });
    }

    /**
     * Hands the rest of the install to the bottom sheet: the listener, the spaces, the
     * mode-specific data (package id as a string for TABLE, application info for APP) and the
     * mode. This service does no further work on that path.
     */
    private void showChoseSpaceDialog(List<Space> spaces) {
        ChoseSpaceBottomSheetDialog mChoseSpaceBottomSheetDialog = new ChoseSpaceBottomSheetDialog(context);
        mChoseSpaceBottomSheetDialog.setOnInstallSucceedListener(onInstallSucceedListener);
        mChoseSpaceBottomSheetDialog.setSpacesList(spaces);
        switch (currentInstallMode) {
            case TABLE:
                mChoseSpaceBottomSheetDialog.setPackageId(String.valueOf(installObject.getPackageId()));
                break;
            case APP:
                mChoseSpaceBottomSheetDialog.setApplicationInfo(installObject.getApplicationInfo());
                break;
            default:
                break;
        }

        mChoseSpaceBottomSheetDialog.setInstallMode(currentInstallMode);
        mChoseSpaceBottomSheetDialog.show();
    }

    /**
     * create workspace then install into the workspace
     */
    private void createWorkspace() {
        // Updates the message instead of opening a dialog, so it relies on a progress dialog
        // opened earlier by getAvailableSpaces or by the create prompt.
        DialogShow.updateMessage("正在创建工作区...");
        // Creates a workspace named from a string resource. After creation, TABLE mode installs
        // the package into it, while APP mode first needs a blank table there.
        Bratelin.spaceHelper.create(context.getString(R.string.default_workspace_name), new NetDataLoaderCallback<Space>() {
            @Override
            public void onLoadDataFinished(Space space) {
                switch (currentInstallMode) {
                    case TABLE:
                        installTable(space);
                        break;
                    case APP:
                        createEmptyTableToInstall(space);
                        break;
                    default:
                        break;
                }


            }


        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                show(exception.getMessage());
            }
        });
    }

    /*******
     * APP市场-创建空表格，然后生成应用市场与应用
     * @param space
     */
    private void createEmptyTableToInstall(Space space) {
        DialogShow.updateMessage("正在创建表格...");
        // An APP install targets a table, so a blank table is created in the new space, and its
        // space and table ids feed installApp.
        Table table = getEmptyTable(space);
        Bratelin.tableHelper.createTable(table, new DataLoaderCallback<Table>() {

            @Override
            public void onLoadCacheFinished(Table object) {

            }

            @Override
            public void onLoadDataFinished(Table object) {
                LogUtil.d(TAG, "onLoadDataFinished: object =" + JsonParser.toJson(object));
                if (object != null) {
                    // The space and table ids come from the server's created table, not from the
                    // locally built one.
                    installApp(new InstallApp(object.getSpaceId(), object.getTableId()));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                show(R.string.tip_message_app_install_failed);
                DialogShow.closeDialog();
            }
        });
    }

    /**
     * Builds the blank table from one field list from TableFieldFactory. The object ids of those
     * fields fill the field layout, the list layout and the new-field alias alike. The table gets
     * all table rights, and the given space is set both as an id and as a Space holding that id.
     */
    private Table getEmptyTable(Space space) {
        List<Field> filedList = new ArrayList<>();
        // The same list instance goes to setFields and to each generateFieldObjectIds call, so the
        // layouts match the fields exactly.
        filedList.addAll(TableFieldFactory.generateEmptyField());
        Table.Builder appBuilder = new Table.Builder();
        appBuilder.setName("空白表格").setIcon(ChoseSpaceBottomSheetDialog.EMPTY_ICON).setItemName("").setDisplayInBanner(true)
                .setAllow_upload_file(true).setAllow_comment(true).setFields(filedList)
                .setItemTitle(Table.ItemTitle.buildSimpleOne())
                .setFieldLayout(TableFieldFactory.generateFieldObjectIds(filedList))
                .setList_layout(TableFieldFactory.generateFieldObjectIds(filedList))
                .setNew_field_alias(TableFieldFactory.generateFieldObjectIds(filedList))
                .setRights(Table.Right.getAllRights())
                .setSpaceId(space.getSpaceId())
                .setSpace(new Space(space.getSpaceId()));
        return appBuilder.build();
    }

    private void installApp(final InstallApp installApp) {
        DialogShow.updateMessage("正在安装应用...");
        // Read once into a final local so the success callback reports the same application id
        // that was sent to the server.
        final long applicationId = installObject.getApplicationId();
        Bratelin.storeHelper.installApp(applicationId, installApp, new DataLoaderCallback<SingleApp>() {
            @Override
            public void onLoadCacheFinished(SingleApp object) {

            }

            @Override
            public void onLoadDataFinished(SingleApp singleApp) {
                DialogShow.closeDialog();
                show(R.string.tip_message_app_install_succeed);
                if (onInstallSucceedListener != null) {
                    // Reports the space from the request, the table id that the server returned in
                    // SingleApp, and the application id, tagged as an app install.
                    onInstallSucceedListener.onAppInstallSucceed(new MarketInstallObject(installApp.getSpaceId(), singleApp.getTable_id(), applicationId), MarketInstallObject.INSTALL_TYPE_APP);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                DialogShow.closeDialog();
                show(e.getMessage());
            }
        });
    }

    private void installTable(final Space space) {
        DialogShow.updateMessage("正在安装模板...");
        // The package id is cast to int for the helper call. The target is the space that was
        // passed in, either the only manageable one or a newly created one.
        Bratelin.marketkHelper.installFromPackage((int) (installObject.getPackageId()), space.getSpaceId(),
                new DataLoaderCallback<List<Table>>() {
                    @Override
                    public void onLoadCacheFinished(List<Table> object) {

                    }

                    @Override
                    public void onLoadDataFinished(List<Table> object) {
                        DialogShow.closeDialog();
                        show(R.string.tip_message_table_install_succeed);
                        if (onInstallSucceedListener != null) {
                            // A TABLE success carries only the space id; the returned list of
                            // installed tables is not passed on.
                            onInstallSucceedListener.onAppInstallSucceed(new MarketInstallObject(space.getSpaceId()), MarketInstallObject.INSTALL_TYPE_TABLE);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        DialogShow.closeDialog();
                        show(e.getMessage());
                    }
                });
    }


    /**
     * Both show overloads post a short toast using the context last given to setContext.
     */
    private void show(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    private void show(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    public MarketInstallService setOnMarketInstallListener(OnInstallSucceedListener onInstallSucceedListener) {
        this.onInstallSucceedListener = onInstallSucceedListener;
        return this;
    }

    public interface OnInstallSucceedListener {
        void onAppInstallSucceed(final MarketInstallObject installObject, int installType);
    }

}
