/*
 * A bottom sheet for choosing where to install something from the market: a workspace ("space") in
 * template mode, or a space and then one of its tables in app mode. The host sets the install
 * mode, the space list, the package id and the application entity, then shows the sheet. onShow
 * fills the list from the supplied spaces; picking a space either marks it (template) or loads
 * that space's tables and installed apps (app). The install button then calls the market, store or
 * space helpers. currentSelectMode, mCurrentSelectedSpace and mCurrentSelectedTable are shared by
 * the toolbar, back handling, retry and install paths.
 */
package com.bratelin.ui.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.ChoseSpaceAdapterNew;
import com.bratelin.adapter.ChoseTableAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppIconConfig;
import com.bratelin.creater.table.TableFieldFactory;
import com.bratelin.enums.InstallMode;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.model3.App;
import com.bratelin.model3.Entity;
import com.bratelin.model3.InstallApp;
import com.bratelin.model3.MarketInstallObject;
import com.bratelin.model3.SingleApp;
import com.bratelin.service.MarketInstallService;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.AbstractBottomSheetDialog;
import com.bratelin.view.DialogShow;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * The sheet registers itself as the listener for space rows, table rows and its own clicks, so
 * every user choice comes back into the methods of this class.
 */
public class ChoseSpaceBottomSheetDialog extends AbstractBottomSheetDialog implements ChoseSpaceAdapterNew.OnSpaceChoseListener, ChoseTableAdapter.OnTableChoseListener, View.OnClickListener {
    private static final String TAG                 = "ChoseSpaceBottomSheetDialog";
    private static final int    MODE_SELECT_TABLE   = 0;
    private static final int    MODE_SELECT_SPACE   = 1;
    public static        Table.Icon EMPTY_ICON      = new Table.Icon();

    static {
        // Keeps the first icon code without its "&#xe" prefix, plus the third color. Both the
        // "create new table" entry and the blank table share this one instance.
        EMPTY_ICON.setId(AppIconConfig.APP_ICON[0].replace("&#xe", ""));
        EMPTY_ICON.setColor(AppIconConfig.APP_COLOR_MAPS.get(AppIconConfig.APP_COLORS[2]));
    }

    private ChoseSpaceAdapterNew mSpaceAdapter;
    private ChoseTableAdapter    mTableAdapter;
    private TextView             mInstallTextView;
    private RecyclerView         mRecyclerView;
    private Toolbar              mToolBar;
    /**
     * Holds MODE_SELECT_SPACE or MODE_SELECT_TABLE. Back handling, retry and the toolbar all
     * branch on it. The updateToolbar overloads keep it in step with the screen.
     */
    private int                  currentSelectMode             = MODE_SELECT_SPACE;//当前的模式
    private List<Space>          availableSpaceList;
    /**
     * Spaces supplied by the host through setSpacesList. onShow filters this list, and in template
     * mode iterates it with no null check, so it must be set before the sheet is shown.
     */
    private List<Space>          spaceListFromOutSide;
    private String               mPackageId;
    private View                 createWorkspaceView;
    /**
     * Stays ALL unless setApplicationInfo maps the entity's install type. NEW shows only the
     * create-new entry. OLD shows an empty view when the space has no tables.
     */
    private InstallApp.Type      mCurrentAppInstallType        = InstallApp.Type.ALL;
    /**
     * Set on space selection, or directly in onShow when one manageable space is given. The
     * install and table-retry paths read it later.
     */
    private Space                mCurrentSelectedSpace;
    private SpaceTable           mCurrentSelectedTable;
    private Entity               mApplicationInfo;
    private MarketInstallService.OnInstallSucceedListener onInstallSucceedListener; // 安装完成的回调函数

    /**
     * Attached only while the table step shows a back arrow. onBackPressed and onKeyDown test for
     * that arrow before going back instead of closing.
     */
    private View.OnClickListener onNavigationBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToSpace();
        }
    };

    /**
     * TABLE means a template package is installed into a space. APP adds the table step.
     */
    public InstallMode mCurrentInstallMode = InstallMode.TABLE;

    public ChoseSpaceBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Hidden or shown by onShow. A click creates a default workspace and installs into it.
     */
    private void initView(View contentView) {
        createWorkspaceView = contentView.findViewById(R.id.tv_create_workspace);
        createWorkspaceView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_chose_space;
    }


    /**
     * initToolbar must run before initListView is relevant here: it assigns mInstallTextView
     * before updateToolbar touches it. The adapters exist only after initListView, so
     * setInstallMode must be called after the view is created.
     */
    @Override
    protected void onCreateView(View contentView) {
        initView(contentView);
        initToolbar(contentView);
        initListView(contentView);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.d(TAG, "onDismiss: ");
        // Resets the mode and the table choice so the next showing starts at the space step. The
        // chosen space is left as it was.
        clearState();
        super.onDismiss(dialog);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        LogUtil.d(TAG, "onShow: ");
        if (mCurrentInstallMode == InstallMode.APP) { // 应用
            if (!HBUtils.isEmpty(spaceListFromOutSide)) { // 可用的空间不为空
                // A single manageable space skips the space step. The back arrow is not set, and
                // without it the back key closes the sheet. A
                // single space without MANAGE falls through to the count below, and that count is
                // 0.
                if (spaceListFromOutSide.size() == 1 && spaceListFromOutSide.get(0).getRights().contains(User.Right.MANAGE.value)) { // 如果当前只有一个可用的空间， 则直接进入表格选择
                    updateToolbar(MODE_SELECT_TABLE, false);
                    mToolBar.setNavigationIcon(null);
                    mCurrentSelectedSpace = spaceListFromOutSide.get(0);
                    getTableListFromSpace(spaceListFromOutSide.get(0));
                } else { // 有两个以上的工作区
                    // Counts the spaces that carry the MANAGE right. For example, 3 spaces of
                    // which 2 have MANAGE give 2, so the filtered list of 2 is shown in space
                    // mode.
                    int containsAvailableSpaceIndex = 0;
                    for (Space space : spaceListFromOutSide) {
                        if (space.getRights().contains(User.Right.MANAGE.value)) {
                            containsAvailableSpaceIndex++;
                        }
                    }
                    //这里又要判断这些工作区里有没有可管理的工作区
                    if (containsAvailableSpaceIndex == 0) {
                        // No manageable space is left, so the only action offered is creating a
                        // workspace.
                        setEmptyView(R.string.no_available_space, "&#xe95f");
                        createWorkspaceView.setVisibility(View.VISIBLE);
                    } else {
                        putResultInSpaceAdapter(getFilteredSpaceList());
                        updateToolbar(MODE_SELECT_SPACE); //有两个以上的空间 则显示空间选择
                    }
                }
            }
        } else { // 模版
            // In template mode the list always shows only manageable spaces. The install button
            // stays visible but disabled until a space is tapped.
            updateToolbar(MODE_SELECT_SPACE);
            putResultInSpaceAdapter(getFilteredSpaceList());
        }
    }

    @NonNull
    private List<Space> getFilteredSpaceList() {
        List<Space> availableSpaceList = new ArrayList<>();
        for (Space space : spaceListFromOutSide) {
            if (space.getRights().contains(User.Right.MANAGE.value)) {
                availableSpaceList.add(space);
            }
        }
        return availableSpaceList;
    }

    private void clearState() {
        currentSelectMode = MODE_SELECT_SPACE;
        availableSpaceList = null;
        mCurrentSelectedTable = null;
    }

    /**
     * The table adapter is built here but attached to the RecyclerView only when a table list
     * arrives. The one RecyclerView switches between the two adapters.
     */
    private void initListView(View contentView) {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.lv_spaces);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSpaceAdapter = new ChoseSpaceAdapterNew(getContext());
        mSpaceAdapter.setOnSpaceChoseListener(this);
        mRecyclerView.setAdapter(mSpaceAdapter);
        mTableAdapter = new ChoseTableAdapter(getContext());
        mTableAdapter.setOnTableChoseListener(this);

    }

    private void initToolbar(View contentView) {
        mToolBar = (Toolbar) contentView.findViewById(R.id.toolbar_dialog);
        mToolBar.setTitleTextColor(getContext().getResources().getColor(R.color.gray_525252));
        mInstallTextView = ((TextView) contentView.findViewById(R.id.tv_install));
        mInstallTextView.setOnClickListener(this);
        updateToolbar(MODE_SELECT_SPACE);
    }


    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed: ");
        // Going back is allowed only while the table step shows its back arrow. The single-space
        // path clears the arrow, so there the back key closes the sheet.
        if (currentSelectMode == MODE_SELECT_TABLE && mToolBar.getNavigationIcon() != null) {
            backToSpace();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false after handling, so the key is consumed here and the superclass never sees
        // it. This mirrors onBackPressed for devices that deliver the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentSelectMode == MODE_SELECT_TABLE && mToolBar.getNavigationIcon() != null) {
            backToSpace();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-attaches the space adapter with the data it already holds, so no reload is needed.
     * updateToolbar also disables the install button until a space is tapped again.
     */
    private void backToSpace() {
        hideEmptyView();
        currentSelectMode = MODE_SELECT_SPACE;
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setAdapter(mSpaceAdapter);
        updateToolbar(MODE_SELECT_SPACE);
    }


    @Override
    protected void OnBindData() {

    }

    /**
     * Loads every joined space from the helper rather than the host's list. Retry in space mode is
     * its only caller. Cached and fresh results both pass through updateSpaceList.
     */
    private void getAvailableSpaces() {
        showLoadingView();
        Bratelin.spaceHelper.getAllJoinedSpaces(new DataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> object) {
                updateSpaceList(object);
            }

            @Override
            public void onLoadDataFinished(List<Space> spaces) {
                updateSpaceList(spaces);
            }

            // Rebuilds availableSpaceList on every callback, so fresh data replaces cached data
            // instead of adding to it. A null or empty input and a list with no MANAGE space both
            // end in the empty view with install disabled.
            private void updateSpaceList(List<Space> spaces) {
                LogUtil.d(TAG, "updateSpaceList: sapces =" + spaces);
                hideEmptyView();
                availableSpaceList = new ArrayList<>();
                if (!HBUtils.isEmpty(spaces)) {
                    for (Space space : spaces) {
                        if (space.getRights().contains(User.Right.MANAGE.value)) {
                            availableSpaceList.add(space);
                        }
                    }
                    if (HBUtils.isEmpty(availableSpaceList)) {
                        setEmptyView("没有可用的工作区", "&#xe95f");
                        mRecyclerView.setVisibility(View.GONE);
                        updateInstallButton(false);
                    } else {
                        putResultInSpaceAdapter(availableSpaceList);
                    }
                } else {
                    updateInstallButton(false);
                    setEmptyView("没有可用的工作区", "&#xe95f");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                updateInstallButton(false);
                setErrorView();
                show(exception.getMessage());
            }
        });
    }


    /**
     * Makes the list visible again after an empty or error view and re-attaches the space adapter,
     * in case the table adapter was showing.
     */
    private void putResultInSpaceAdapter(List<Space> availableSpaceList) {
        hideEmptyView();
        mRecyclerView.setVisibility(View.VISIBLE);
        mSpaceAdapter.setData(availableSpaceList);
        mRecyclerView.setAdapter(mSpaceAdapter);
    }

    /**
     * Colour and enabled state change together: green and clickable, or grey and inert.
     */
    private void updateInstallButton(boolean isValid) {
        mInstallTextView.setTextColor(getContext().getResources().getColor(isValid ? R.color.green_2DAF5A : R.color.gray_C7C7CD));
        mInstallTextView.setEnabled(isValid);
    }

    @Override
    public void onRetryButtonClick(View v) {
        // Retries whichever load belongs to the current step. In table mode it reloads the tables
        // of the last chosen space.
        if (currentSelectMode == MODE_SELECT_SPACE) {
            getAvailableSpaces();
        } else {
            getTableListFromSpace(mCurrentSelectedSpace);
        }

    }

    @Override
    public void onSpaceSelect(Space space, int position) {
        updateInstallButton(true);
        mCurrentSelectedSpace = space;
        if (mCurrentInstallMode == InstallMode.APP) {
            currentSelectMode = MODE_SELECT_TABLE;
            mRecyclerView.setVisibility(View.GONE);
            changeMode();
            switch (mCurrentAppInstallType) {
                case ALL: //所有表格类型的应用
                case OLD: //从表格中创建的
                    getTableListFromSpace(space);
                    break;
                case NEW: //创建空表格的应用
                    // For NEW apps the space's existing tables are not fetched. The list holds
                    // only the create-new entry.
                    List<SpaceTable> spaceTableArrayList = new ArrayList<>();
                    spaceTableArrayList.add(getCreateNewSpaceTable(space));
                    putTableListInAdapter(spaceTableArrayList, null);
                    break;
            }
        } else { // 安装模版时 在模版选择之前按空间来区分表格模版
            // Template mode stays on the space step and only highlights the row. The install
            // button acts on mCurrentSelectedSpace.
            mSpaceAdapter.setSelectedPosition(position);
        }

    }

    /**
     * 安装表格模版
     *
     * @param space
     */
    private void installTable(Space space) {
        // mPackageId must hold a decimal integer string. Integer.parseInt throws
        // NumberFormatException otherwise, before any request is made.
        DialogShow.showRoundProcessDialog(getContext(), "正在安装...");
        Bratelin.marketkHelper.installFromPackage(Integer.parseInt(mPackageId), space.getSpaceId(), new DataLoaderCallback<List<Table>>() {
            @Override
            public void onLoadCacheFinished(List<Table> object) {

            }

            @Override
            public void onLoadDataFinished(List<Table> object) {
                DialogShow.closeDialog();
                show(R.string.tip_message_table_install_succeed);
                if (onInstallSucceedListener != null) {
                    onInstallSucceedListener.onAppInstallSucceed(new MarketInstallObject(space.getSpaceId()), MarketInstallObject.INSTALL_TYPE_TABLE);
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


    /**
     * Only the network result is used; the cache callback is ignored. A non-empty list, or an
     * empty one for ALL or NEW, goes on to fetch the space's installed apps before anything is
     * displayed.
     */
    private void getTableListFromSpace(Space space) {
        showLoadingView();
        Bratelin.spaceAppHelper.getSpaceTableBySpaceId(space.getSpaceId(), new DataLoaderCallback<List<SpaceTable>>() {
            @Override
            public void onLoadCacheFinished(List<SpaceTable> object) {
            }

            @Override
            public void onLoadDataFinished(List<SpaceTable> object) {
                if (HBUtils.isEmpty(object) && mCurrentAppInstallType == InstallApp.Type.OLD) {
                    setEmptyView(R.string.no_available_tables, "&#xe95e");
                    updateInstallButton(false);
                } else {
                    getInstalledAppsFromSpace(object, space);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                setErrorView();
            }
        });
    }

    /**
     * Built fresh on each call with the shared EMPTY_ICON. onInstallButtonClick recognises it by
     * its table id, not by its name.
     */
    private SpaceTable getCreateNewSpaceTable(Space space) {
        SpaceTable spaceTable = new SpaceTable();
        // -1 marks the "create a new table" entry
        spaceTable.setTableId(-1);
        spaceTable.setSpaceId(space.getSpaceId());
        spaceTable.setName("创建新表格并安装");
        spaceTable.setIcon(EMPTY_ICON);
        return spaceTable;
    }

    /**
     * Swaps the table adapter in and resets its selection. The installed-id list may be null, as
     * on the NEW path.
     */
    private void putTableListInAdapter(List<SpaceTable> object, List<Long> installAppTableIdList) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mTableAdapter.setData(object);
        // Integer.MIN_VALUE cannot equal any list index, so no row starts selected.
        mTableAdapter.setSelectedPosition(Integer.MIN_VALUE); //暂时先这样给一个假的值
        mTableAdapter.setInstalledTableIdList(installAppTableIdList);
        mRecyclerView.setAdapter(mTableAdapter);
    }

    /**
     * Needs setApplicationInfo to have been called with a non-null entity, because the application
     * id is read here before the request.
     */
    private void getInstalledAppsFromSpace(final List<SpaceTable> tableList, final Space space) {
        LogUtil.d(TAG, "getInstalledAppsFromSpace : spaceId = " + space.getSpaceId());
        Bratelin.appsHelper.getAppsFromSpace(space.getSpaceId(), mApplicationInfo.getApplicationId(), new DataLoaderCallback<List<App>>() {
            @Override
            public void onLoadCacheFinished(List<App> object) {

            }

            @Override
            public void onLoadDataFinished(List<App> appsList) {
                hideEmptyView();
                List<Long> installAppTableIdList = new ArrayList<>();
                // Each app's table id goes through its string form into a Long. For example,
                // table_id 42 becomes "42" and then 42L, which the adapter can compare with table
                // ids.
                for (App app : appsList) {
                    installAppTableIdList.add(Long.parseLong(String.valueOf(app.getTable_id())));
                }
                LogUtil.d(TAG, "installAppTableIdList = : " + installAppTableIdList.toString());
                updateData(tableList, installAppTableIdList);
            }

            // Copies the list before inserting, so the helper's list is not changed. Either branch
            // leaves the create-new entry first: [A, B] becomes [New, A, B], and [] becomes [New].
            private void updateData(List<SpaceTable> object, List<Long> installAppTableIdList) {
                List<SpaceTable> spaceTableList = new ArrayList<>(object);

                if (!HBUtils.isEmpty(spaceTableList)) {
                    spaceTableList.add(0, getCreateNewSpaceTable(space));
                } else {
                    spaceTableList.add(getCreateNewSpaceTable(space));
                }
                putTableListInAdapter(spaceTableList, installAppTableIdList);
            }

        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                setErrorView();
            }
        });
    }

    /**
     * A request built from a space id alone, as createAndInstallDirectly does, is used for the
     * create-new-table case. A request with space and table ids installs onto an existing table.
     */
    private void installApp(InstallApp app) {
        LogUtil.d(TAG, "安装表格：" + app.toString());
        DialogShow.showRoundProcessDialog(getContext(), "正在安装...");
        final long applicationId = mApplicationInfo.getApplicationId();
        Bratelin.storeHelper.installApp(applicationId, app, new DataLoaderCallback<SingleApp>() {
            @Override
            public void onLoadCacheFinished(SingleApp object) {

            }

            @Override
            public void onLoadDataFinished(SingleApp object) {
                LogUtil.d(TAG, "SingleApp = " + JsonParser.toJson(object));
                DialogShow.closeDialog();
                dismiss();
                show(R.string.tip_message_app_install_succeed);
                if (onInstallSucceedListener != null) {
                    onInstallSucceedListener.onAppInstallSucceed(new MarketInstallObject(app.getSpaceId(), object.getTable_id(), applicationId), MarketInstallObject.INSTALL_TYPE_APP);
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

    /**
     * Re-applies the toolbar for the current mode and, through updateToolbar, disables the install
     * button.
     */
    private void changeMode() {
        updateToolbar(currentSelectMode);
    }

    /**
     * Each call disables install. In space mode the button shows only for template installs,
     * because app installs need a table first.
     */
    private void updateToolbar(int mode) {
        currentSelectMode = mode;
        updateInstallButton(false);
        if (mode == MODE_SELECT_SPACE) {
            mToolBar.setNavigationIcon(null);
            mToolBar.setNavigationOnClickListener(null);
            mToolBar.setTitle(R.string.mine_managed_workspaces);
            mInstallTextView.setVisibility(mCurrentInstallMode == InstallMode.TABLE ? View.VISIBLE : View.GONE);
        } else {
            mInstallTextView.setVisibility(View.VISIBLE);
            mToolBar.setTitle(R.string.table_to_chose);
            mToolBar.setNavigationIcon(R.drawable.ic_action_back_light);
            mToolBar.setNavigationOnClickListener(onNavigationBackClickListener);
        }
    }

    /**
     * Unlike the one-argument form, this leaves the install button's state alone in space mode. In
     * table mode it sets the back arrow only on request, so onShow can suppress it for a single
     * space.
     */
    private void updateToolbar(int mode, boolean isNavigatorIconVisible) {
        currentSelectMode = mode;
        if (mode == MODE_SELECT_SPACE) {
            mToolBar.setNavigationIcon(null);
            mToolBar.setNavigationOnClickListener(null);
            mToolBar.setTitle(R.string.mine_managed_workspaces);
            mInstallTextView.setVisibility(mCurrentInstallMode == InstallMode.TABLE ? View.VISIBLE : View.GONE);
        } else {
            updateInstallButton(false);
            mInstallTextView.setVisibility(View.VISIBLE);
            mToolBar.setTitle(R.string.table_to_chose);
            if (isNavigatorIconVisible) {
                mToolBar.setNavigationIcon(R.drawable.ic_action_back_light);
                mToolBar.setNavigationOnClickListener(onNavigationBackClickListener);
            }
        }
    }

    @Override
    public void onTableSelect(SpaceTable table, int position) {
        mCurrentSelectedTable = table;
        LogUtil.d(TAG, "onTableSelect: table = " + JsonParser.toJson(table));
        mTableAdapter.setSelectedPosition(position);
        if (!mInstallTextView.isEnabled()) {
            updateInstallButton(true);
        }
    }

    /**
     * Sends no table id, so the store receives the same request as for the create-new entry.
     */
    private void createAndInstallDirectly(Space space) {
        installApp(new InstallApp(space.getSpaceId()));
    }


    private Table getEmptyTable(Space space) {
        List<Field> filedList = new ArrayList<>();
        filedList.addAll(TableFieldFactory.generateEmptyField());
        Table.Builder appBuilder = new Table.Builder();
        appBuilder.setName("空白表格")
                .setIcon(EMPTY_ICON)
                .setItemName("")
                .setDisplayInBanner(true)
                .setAllow_upload_file(true)
                .setAllow_comment(true)
                .setFields(filedList)
                .setItemTitle(Table.ItemTitle.buildSimpleOne())
                .setFieldLayout(TableFieldFactory.generateFieldObjectIds(filedList))
                .setList_layout(TableFieldFactory.generateFieldObjectIds(filedList))
                .setNew_field_alias(TableFieldFactory.generateFieldObjectIds(filedList))
                .setRights(Table.Right.getAllRights())
                .setSpaceId(space.getSpaceId())
                .setSpace(new Space(space.getSpaceId()));
        return appBuilder.build();
    }

    /**
     * A null entity keeps the previous install type, which is ALL by default. The application id
     * is still needed later by the app paths.
     */
    public void setApplicationInfo(Entity applicationInfo) {
        mApplicationInfo = applicationInfo;
        if (mApplicationInfo != null) {
            mCurrentAppInstallType = InstallApp.Type.search(applicationInfo.getInstallType());
        }
        LogUtil.d(TAG, "当前应用安装类型为 : " + mCurrentAppInstallType);
    }

    @Override
    public void onClick(View v) {
        if (mInstallTextView == v) {
            // The sheet is dismissed before the install starts. Progress and results appear in
            // separate dialogs and messages.
            dismiss();
            onInstallButtonClick();
        } else if (createWorkspaceView == v) {
            createWorkspace();
        }
    }

    /**
     * 用当前的信息来创建工作区
     */
    private void createWorkspace() {
        DialogShow.showRoundProcessDialog(getContext(), "正在创建工作区...");
        // Uses the default workspace name from resources. Success closes the sheet and installs
        // the app into the new space with a new table. Failure shows the message and leaves the
        // sheet open.
        Bratelin.spaceHelper.create(getContext().getString(R.string.default_workspace_name), new NetDataLoaderCallback<Space>() {
            @Override
            public void onLoadDataFinished(Space space) {
                DialogShow.closeDialog();
                dismiss();
                createAndInstallDirectly(space);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                show(exception.getMessage());
            }
        });

    }

    private void onInstallButtonClick() {
        // Template installs need only the space. App installs do nothing until a table row has
        // been chosen.
        if (mCurrentInstallMode == InstallMode.TABLE) { // 如果是模版，则安装表格就行
            installTable(mCurrentSelectedSpace);
        } else {
            if (mCurrentSelectedTable != null) {
                // -1 is the marker set by getCreateNewSpaceTable, so a new table is created
                // instead of using an existing one.
                if (mCurrentSelectedTable.getTableId() == -1) {
                    createAndInstallDirectly(mCurrentSelectedSpace);
                } else {
                    installApp(new InstallApp(mCurrentSelectedTable.getSpaceId(), mCurrentSelectedTable.getTableId()));
                }
            }
        }
    }

    public MarketInstallService.OnInstallSucceedListener getOnInstallSucceedListener() {
        return onInstallSucceedListener;
    }

    public void setOnInstallSucceedListener(MarketInstallService.OnInstallSucceedListener onInstallSucceedListener) {
        this.onInstallSucceedListener = onInstallSucceedListener;
    }

    public void setPackageId(String packageId) {
        mPackageId = packageId;
    }


    /**
     * Also passed to the space adapter, so it must be called after onCreateView has built
     * mSpaceAdapter.
     */
    public void setInstallMode(InstallMode MODE) {
        mCurrentInstallMode = MODE;
        mSpaceAdapter.setInstallMode(MODE);
    }

    /**
     * The list is kept as given and filtered on each onShow, so later changes the host makes to it
     * show up on the next showing.
     */
    public void setSpacesList(List<Space> spaceList) {
        spaceListFromOutSide = spaceList;
    }
}
