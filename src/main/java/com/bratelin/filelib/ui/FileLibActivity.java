/*
 * Shows the files in the Config.SDCARD_FILE_LIB_PATH folder as a list. New files come in from the
 * camera, a gallery pick, an audio recording or a picked document, and each is copied into that
 * folder. It also offers search, a multi-select edit mode with delete and rename, and a select
 * mode that returns the chosen files to the caller. loadData creates the scanner proxy, whose scan
 * reports to onShowFileListener; that listener caches mResultFileList and the count and fills the
 * adapter, and searches then filter that cached list through onSearchFileListener. The flags
 * inSelectMode (fixed from the intent), inEditMode and inSearchMode drive the toolbar, the FAB,
 * pull-to-refresh and menu visibility, since invalidateOptionsMenu reruns onCreateOptionsMenu.
 * onBackPressed unwinds these modes one at a time, and every addition goes through
 * insertIntoFileLib followed by a rescan with onRefresh.
 */
package com.bratelin.filelib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bratelin.R;
import com.bratelin.base.BaseRecyclerViewActivity;
import com.bratelin.config.Config;
import com.bratelin.filelib.adapter.FileLibListAdapter;
import com.bratelin.filelib.controller.RecorderHelper;
import com.bratelin.filelib.controller.Status;
import com.bratelin.filelib.observer.RecordStatusHandler;
import com.bratelin.filelib.scan.FileLibScannerProxy;
import com.bratelin.filelib.scan.FileLibScannerScanner;
import com.bratelin.filelib.service.AudioRecorderService;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.photopicker.ui.MultiSelectImageActivity;
import com.bratelin.photopicker.ui.ViewLargerImageActivity;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.UriToPath;
import com.bratelin.ui.activity.AttachDetailActivity;
import com.bratelin.view.ChoseFileBottomSheetDialog;
import com.bratelin.view.MaterialDialog;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.File;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件库
 */
public class FileLibActivity extends BaseRecyclerViewActivity implements View.OnClickListener, FileLibListAdapter.OnFileSelectListener {
    /**
     * Request code passed by start when launching in select mode, so the caller can tell the
     * returned selection apart in its own onActivityResult.
     */
    public static final int REQ_CODE_SELECT_FILE = 24;
    /**
     * Request code used by start for view mode; this activity's own onActivityResult also treats
     * results with this code as a ChatAttachment list to copy into the library.
     */
    public static final int REQ_CODE_FILE_LIB = 25;
    /**
     * Fragment tag for the add-file bottom sheet, so onPause can find it and remove it again.
     */
    public static final String CHOSE_FILE_BOTTOM_SHEET_DIALOG = "ChoseFileBottomSheetDialog";

    public static final String EXTRA_KEY_IN_SELECT_MODE = "EXTRA_KEY_IN_SELECT_MODE";
    public static final String EXTRA_KEY_FILE_PATH = "EXTRA_KEY_FILE_PATH";
    /**
     * Result extra key that holds mAdapter.getSelectedFileList() when select mode completes with
     * RESULT_OK.
     */
    public static final String EXTRA_KEY_SELECT_FILES = "EXTRA_KEY_SELECT_FILES";

    /**
     * The recording bar view, located in initView and handed to RecorderHelper, so initView must
     * run before initRecordViewHelper.
     */
    private View recordView;
    private FloatingActionButton mFab;
    private RecorderHelper mRecorderHelper;

    /**
     * Multi-select state used for delete and rename; a long press toggles it and
     * inEditMode(boolean) is the only place it changes.
     */
    private boolean inEditMode;
    /**
     * Read once from the intent; in select mode the list starts selectable, the FAB is hidden and
     * back cancels.
     */
    private boolean inSelectMode = false;

    private FileLibScannerProxy mFileLibProxy;
    private FileLibListAdapter mAdapter;
    /**
     * The last full scan result, null until the first scan finishes; searches filter this list and
     * collapsing search puts it back into the adapter.
     */
    private List<File> mResultFileList = null;
    private boolean isFileLibDataChanged = false;
    /**
     * File count shown in the subtitle; a scan sets it and a delete subtracts the number of
     * removed items.
     */
    private int mTotalFileCount = 0;
    private String mFilePath;

    /**
     * Position handed to the adapter when edit mode starts, so the long-pressed item begins
     * selected; -1 means no initial item.
     */
    private int mCurrentLongClickPosition = -1;

    private ArrayList<ChatAttachment> selectedImagesList;
    private MenuItem searchItem;
    /**
     * True from the moment the search action view expands until it collapses.
     */
    public boolean inSearchMode;
    /**
     * Latest query text, used in the empty-result message and passed to the adapter along with the
     * results.
     */
    private String keyword;
    /**
     * Search callbacks: the start clears the list and shows the spinner, and the finish shows
     * either the matches or an empty view that quotes the keyword.
     */
    private FileLibScannerScanner.OnFileScannerListener onSearchFileListener = new FileLibScannerScanner.OnFileScannerListener() {
        @Override
        public void onFileScanStart() {
            setRefreshing(true);
            mAdapter.setNewData(null);
        }

        @Override
        public void onFileScanFinish(List<File> fileList) {
            getEmptyView().hideEmptyView();
            setRefreshing(false);
            if (HBUtils.isEmpty(fileList)) {
                getRecyclerView().setVisibility(View.GONE);
                getEmptyView().setEmptyView(getString(R.string.empty_search_result_with_args, keyword), "&#xe625");
            } else {
                getRecyclerView().setVisibility(View.VISIBLE);
                mAdapter.setKeyword(keyword);
                mAdapter.setNewData(fileList);
            }
        }
    };
    /**
     * Created lazily by getFileScannerListener, so every scan and refresh reuses this one
     * instance.
     */
    private FileLibScannerScanner.OnFileScannerListener onShowFileListener;


    /**
     * Refresh requests go through the message queue so the rescan runs after handlePhoto has
     * returned; only what == 0 triggers it.
     */
    private Handler onPhotoTakenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                onRefresh();
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_file_lib;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: parseIntent copies any passed file before loadData's first scan so
        // that file is listed, and initView must find recordView before initRecordViewHelper uses
        // it.
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
        initToolBarWithTitle(R.string.activity_title_file_lib, getBackListener());
        initView();
        loadData();
        initRecordViewHelper();
    }

    /**
     * 获取限定区域后的动画
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void revealYellow(float x, float y) {
        // Plays a green circular reveal over the R.id.reveal view, starting from the given point.
        View view = findViewById(R.id.reveal);
        animateRevealColorFromCoordinates(view, R.color.green_2DAF5A, (int) x, (int) y);
    }

    /**
     * 圆形揉入动画
     *
     * @param viewRoot 动画view
     * @param color    颜色
     * @param x        x坐标
     * @param y        y坐标
     */
    @TargetApi(21)
    private Animator animateRevealColorFromCoordinates(final View viewRoot, @ColorRes int color, int x, int y) {
        // The view's diagonal is at least the distance from any point inside it to its farthest
        // corner, so the circle ends up covering the whole view; a 300x400 view gives a radius of
        // 500.
        float finalRadius = (float) Math.hypot(viewRoot.getWidth(), viewRoot.getHeight());
        viewRoot.setBackgroundColor(ContextCompat.getColor(this, color));
        // ViewAnimationUtils.createCircularReveal(..)方法创建动画，从而对View裁剪的矩形区做揉入的显示和隐藏动画
        Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, x, y, 0, finalRadius);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The overlay is visible only while the 300 ms animation runs; at the end it is
                // made transparent and hidden again.
                viewRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewRoot.setBackgroundColor(Color.TRANSPARENT);
                viewRoot.setVisibility(View.GONE);
            }
        });
        anim.start();
        return anim;
    }

    /**
     * A null intent keeps the defaults; a non-empty path is copied into the library here, before
     * the first scan.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            inSelectMode = intent.getBooleanExtra(EXTRA_KEY_IN_SELECT_MODE, false);
            mFilePath = intent.getStringExtra(EXTRA_KEY_FILE_PATH);
            mAdapter.setInSelectMode(inSelectMode);
            if (!TextUtils.isEmpty(mFilePath)) {
                insertIntoFileLib(mFilePath);
            }
            LogUtil.d(TAG, "parseIntent: filePath = " + mFilePath);
        }
    }

    @NonNull
    private View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    private void initRecordViewHelper() {
        // recoverStatus takes the service's static status, so a recording that is still running
        // when the activity is recreated shows up in the bar again.
        mRecorderHelper = new RecorderHelper(this, recordView);
        mRecorderHelper.setOnRecordViewDismissListener(getRecordViewShownListener());
        mRecorderHelper.setOnRecordFinishedListener(getRecordFinishedListener());
        LogUtil.d(TAG, "initRecordViewHelper: AudioRecorderService.currentStatus=" + AudioRecorderService.currentStatus);
        mRecorderHelper.recoverStatus(AudioRecorderService.currentStatus);
    }

    private RecorderHelper.OnRecordFinishedListener getRecordFinishedListener() {
        return new RecorderHelper.OnRecordFinishedListener() {
            @Override
            public void onRecordFinished() {
                onRefresh();
            }
        };
    }


    @Override
    public void onBackPressed() {
        // Back steps out one layer at a time: select mode cancels; edit mode ends, collapsing
        // search first if it is open; search alone collapses; only otherwise does the activity
        // finish with RESULT_OK.
        if (inSelectMode) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (inEditMode) {
            if (inSearchMode) searchItem.collapseActionView();
            inEditMode(false);
        } else if (inSearchMode) {
            searchItem.collapseActionView();
        } else {
            finishWithResult();
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        LogUtil.d(TAG, "onRefresh: ");
        // The proxy is created in loadData; until then a refresh does nothing.
        if (mFileLibProxy != null) {
            mFileLibProxy.showFileList(Config.SDCARD_FILE_LIB_PATH, getFileScannerListener());
        }
    }

    private void loadData() {
        mFileLibProxy = new FileLibScannerProxy(this);
        mFileLibProxy.showFileList(Config.SDCARD_FILE_LIB_PATH, getFileScannerListener());
    }

    @NonNull
    private FileLibScannerScanner.OnFileScannerListener getFileScannerListener() {
        // Built on first use and then reused for every later scan.
        if (onShowFileListener == null) {
            onShowFileListener = new FileLibScannerScanner.OnFileScannerListener() {
                @Override
                public void onFileScanStart() {
                    // The list is hidden while a scan runs and shown again only when the result is
                    // not empty.
                    getRecyclerView().setVisibility(View.GONE);
                }

                @Override
                public void onFileScanFinish(List<File> fileList) {
                    setRefreshing(false);
                    // The result is cached here, even when empty, for later searches and for
                    // restoring the list when search collapses.
                    mResultFileList = fileList;
                    if (HBUtils.isEmpty(fileList)) {
                        mTotalFileCount = 0;
                        getRecyclerView().setVisibility(View.GONE);
                        getEmptyView().setEmptyView(getString(R.string.empty_file_lib_list), "&#xe98f");
                    } else {
                        getEmptyView().hideEmptyView();
                        mTotalFileCount = fileList.size();
                        getRecyclerView().setVisibility(View.VISIBLE);
                        getRecyclerView().smoothScrollToPosition(0);
                        mAdapter.setNewData(fileList);
                        // After each load this resets edit mode to match select mode: off in view
                        // mode, on (with the selection state reapplied) in select mode.
                        inEditMode(inSelectMode);
                    }
                    // Subtitle shows the count, for example 12 files formats the subtitle string
                    // with "12"; an empty list gives "0".
                    updateSubTitle(String.valueOf(mTotalFileCount));
                }
            };
        }
        return onShowFileListener;
    }

    private void updateSubTitle(String title) {
        LogUtil.d(TAG, "updateSubTitle: tile = " + title);
        // An empty title clears the subtitle, which edit mode uses in place of the count.
        if (TextUtils.isEmpty(title)) {
            getActionBarToolbar().setSubtitle("");
        } else {
            getActionBarToolbar().setSubtitle(getString(R.string.activity_sub_title_file_lib, title));
        }
    }


    private void initView() {
        recordView = findViewById(R.id.record_view);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(this);
        mFab.setVisibility(inSelectMode ? View.GONE : View.VISIBLE);
    }

    private void refreshToolbar(boolean inEditMode) {
        // Edit mode swaps the navigation icon for a close icon and shows the selection count as
        // the title; leaving it rebuilds the normal toolbar and file count.
        if (inEditMode) {
            Toolbar actionBarToolbar = getActionBarToolbar();
            actionBarToolbar.setNavigationIcon(R.drawable.ic_ab_close);
            actionBarToolbar.setNavigationOnClickListener(getBackListener());
            updateTitle(mAdapter.getSelectItemCount());
            updateSubTitle("");
        } else {
            initToolBarWithTitle(R.string.activity_title_file_lib, getBackListener());
            setTitle(R.string.activity_title_file_lib);
            updateSubTitle(String.valueOf(mTotalFileCount));
        }
    }

    /**
     * look errorview click
     */
    @Override
    protected void onErrorViewClick(View v) {

    }

    @Override
    protected void onItemViewClick(BaseQuickAdapter adapter, View view, int position) {
        LogUtil.d(TAG, "onItemViewClick:position= " + position);
        // In edit mode a tap only changes the selection; otherwise taps are ignored while the
        // recording bar is shown or a refresh is running.
        if (inEditMode) {
            mAdapter.setSelected(position);
        } else if (!mRecorderHelper.isRecordViewShown()) {
            if (isRefreshing()) {
                return;
            }
            File file = (File) adapter.getItem(position);
            switch (file.getType()) {
                case IMAGE:

                    // Images open in the large-image viewer with the row icon as the shared
                    // transition view; every other type opens the detail screen.
                    View icon = view.findViewById(R.id.icon);
                    ViewLargerImageActivity.startForViewSingleImage(this, file.getSourceLink(), icon, getString(R.string.transition_image_name));
                    break;
                default:
                    AttachDetailActivity.startForViewFile(this, file.getSourceLink());
                    break;
            }
        }
    }

    @Override
    protected void onItemViewLongClick(BaseQuickAdapter adapter, View view, int position) {
        LogUtil.d(TAG, "onItemViewLongClick: position =" + position);
        // Long presses are ignored while recording or refreshing, and in select mode edit mode is
        // never toggled by this path.
        if (!mRecorderHelper.isRecordViewShown()) {
            if (isRefreshing()) {
                return;
            }
            if (!inSelectMode) {
                // The long-pressed position is kept for the adapter's initial selection. Long
                // press toggles edit mode, and does nothing in select mode.
                mCurrentLongClickPosition = position;
                inEditMode(!inEditMode);
            }
        }
    }

    private void inEditMode(boolean isEditMode) {
        this.inEditMode = isEditMode;
        // Rename starts enabled on entering edit mode; onFileSelected later narrows it to exactly
        // one selected item.
        this.isFileRenameEnabled = inEditMode;
        // Rebuilds the menu so onCreateOptionsMenu picks up the new mode.
        invalidateOptionsMenu();
        mAdapter.setInEditMode(isEditMode, mCurrentLongClickPosition);
        mFab.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        refreshToolbar(inEditMode);
        if (isEditMode) {
            // Refresh is off in edit mode so that a rescan cannot replace the list while items are
            // selected.
            disableRefresh();
        } else {
            enableRefresh();
        }
    }


    @Override
    public BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new FileLibListAdapter(0);
            mAdapter.openLoadAnimation();
            mAdapter.setOnFileSelectListener(this);
            // A new adapter starts selectable only in select mode, with no item preselected.
            mAdapter.setInEditMode(inSelectMode, -1);
        }
        return mAdapter;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_lib, menu);
        searchItem = menu.findItem(R.id.search);
        // Search shows only in plain view mode, delete only in edit mode outside select mode,
        // select-all in any edit mode, and complete only in select mode.
        searchItem.setVisible(!inSelectMode && !inEditMode);
        initSearchView(searchItem);
        MenuItem deleteMenuItem = menu.findItem(R.id.menu_delete);
        deleteMenuItem.setVisible(inEditMode && !inSelectMode);
        MenuItem selectAllMenuItem = menu.findItem(R.id.menu_select_all);
        selectAllMenuItem.setVisible(inEditMode);
        MenuItem unSelectAllMenuItem = menu.findItem(R.id.menu_unselect_all);
        // Unselect-all appears only after every item has been selected, either through select-all
        // or through onFileSelected.
        unSelectAllMenuItem.setVisible(inEditMode && isUnSelectAllVisible);
        MenuItem completeItem = menu.findItem(R.id.menu_complete);
        completeItem.setVisible(inSelectMode);
        mRenameMenuItem = menu.findItem(R.id.menu_rename_file);
        // Rename stays visible in edit mode but is greyed and disabled unless isFileRenameEnabled
        // is set, which happens when exactly one item is selected.
        if (isFileRenameEnabled == false) {
            HBUtils.changeMenuItemTextColor(mRenameMenuItem, getString(R.string.menu_item_rename_file), Color.parseColor("#26000000"));
            mRenameMenuItem.setEnabled(false);
        } else {
            mRenameMenuItem.setEnabled(true);
        }
        mRenameMenuItem.setVisible(inSelectMode || !inEditMode ? false : true);
        return super.onCreateOptionsMenu(menu);
    }

    private void initSearchView(MenuItem menuItem) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint(getString(R.string.hint_search_file));
        searchView.setOnQueryTextListener(getQueryListener());
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                LogUtil.d(TAG, "onMenuItemActionExpand: ");
                // Expanding search empties the list; matches appear only after a non-empty query.
                inSearchMode = true;
                disableRefresh();
                mFab.setVisibility(View.GONE);
                mAdapter.setNewData(null);
                mAdapter.setSearchMode(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                LogUtil.d(TAG, "onMenuItemActionCollapse: ");
                // Collapsing restores the cached full scan result and turns the FAB and refresh
                // back on.
                inSearchMode = false;
                getRecyclerView().setVisibility(View.VISIBLE);
                getEmptyView().hideEmptyView();
                mFab.setVisibility(View.VISIBLE);
                enableRefresh();
                mAdapter.setNewData(mResultFileList);
                mAdapter.setSearchMode(false);
                return true;
            }
        });
    }

    @NonNull
    private SearchView.OnQueryTextListener getQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only records the keyword, because the search already ran on each text
                // change; returning false keeps SearchView's default submit handling.
                keyword = query;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtil.d(TAG, "onQueryTextChange: newText= " + newText);
                keyword = newText;
                // Each non-empty change filters the cached scan result rather than the disk;
                // clearing the text leaves the previous results on screen.
                if (!TextUtils.isEmpty(newText)) {
                    mFileLibProxy.searchFile(mResultFileList, newText, onSearchFileListener);
                }
                return false;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                showDeleteDialog();
                break;
            case R.id.menu_select_all:
                mAdapter.setSelectAll(true);
                updateTitle(mAdapter.getSelectItemCount());
                isUnSelectAllVisible = true;
                isFileRenameEnabled = false;
                invalidateOptionsMenu();
                break;
            case R.id.menu_unselect_all:
                mAdapter.setSelectAll(false);
                updateTitle(0);
                isUnSelectAllVisible = false;
                isFileRenameEnabled = false;
                invalidateOptionsMenu();
                break;
            case R.id.menu_rename_file:
                showRenameFileDialog();
                break;
            case R.id.menu_complete:
                // With nothing selected, a toast is shown and false is returned without calling
                // super.
                if (mAdapter.getSelectItemCount() == 0) {
                    show(R.string.tips_message_at_least_one_file_selected);
                    return handled;
                } else {
                    completeSelectFile();
                }
                break;
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    private void completeSelectFile() {
        Intent data = new Intent();
        // The caller receives the selected files under EXTRA_KEY_SELECT_FILES with RESULT_OK, and
        // the activity closes.
        data.putExtra(EXTRA_KEY_SELECT_FILES, mAdapter.getSelectedFileList());
        setResult(RESULT_OK, data);
        finish();
    }

    private void showRenameFileDialog() {
        final MaterialDialog renameDialog = new MaterialDialog(this, MaterialDialog.Type.EDIT_INPUT);
        renameDialog.setTitle(getString(R.string.dialog_title_rename));

        // The item renamed is the single one ticked; rename is enabled only then.
        final String fileName = mAdapter.getSelectedFileList().get(0).getName();
        // 没有后缀名时整个文件名都可编辑
        int dotIndex = fileName.lastIndexOf(".");
        // The name is split at its last dot so only the base is edited: "report.v2.pdf" gives
        // "report.v2" and ".pdf"; "README" gives the whole name and "".
        final String fileNameString = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        final String fileNameSuffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        renameDialog.setEditText(fileNameString);
        renameDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                File file = mAdapter.getSelectedFileList().get(0);
                String oldPath = file.getSourceLink();
                // The old path is cut at the last occurrence of the old name, which keeps the
                // directory: "/lib/a.txt" with the input "b" becomes "/lib/b.txt".
                String newPath = oldPath.substring(0, oldPath.lastIndexOf(fileName)) + renameDialog.getInput() + fileNameSuffix;
                FileUtils.renameFile(oldPath, newPath);

                // Edit mode ends and the folder is rescanned so the new name appears.
                inEditMode(false);
                onRefresh();
            }
        });
        renameDialog.show();
    }

    private void showDeleteDialog() {
        // With nothing selected, a toast is shown and no dialog opens.
        if (mAdapter.getSelectItemCount() == 0) {
            show(R.string.no_file_selected);
            return;
        }

        MaterialDialog deletedialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
        deletedialog.setTitle(getString(R.string.dialog_delete_file_title));
        deletedialog.setMessage(getString(R.string.dialog_delete_file_message, mAdapter.getSelectItemCount()));
        deletedialog.setPositiveButtonText(getString(R.string.delete));
        deletedialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                isFileLibDataChanged = true;
                // The count and path list are read before deleteSelectedItem clears the selection;
                // with 5 files and 2 selected, the count becomes 3.
                mTotalFileCount = mTotalFileCount - mAdapter.getSelectItemCount();
                mFileLibProxy.deleteFile(mAdapter.getSelectedFilePathList());
                mAdapter.deleteSelectedItem();
                updateTitle(0);
                // Deleting the last file rescans so the empty view appears; onBackPressed then
                // leaves edit mode.
                if (mTotalFileCount == 0) {
                    onRefresh();
                }
                onBackPressed();
            }
        });
        deletedialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // The FAB opens the add-file bottom sheet; its three choices are handled by
                // getPickFileListener.
                ChoseFileBottomSheetDialog choseFileBottomSheetDialog = new ChoseFileBottomSheetDialog(this);
                choseFileBottomSheetDialog.setOnPickFileListener(getPickFileListener());
                choseFileBottomSheetDialog.setShowsDialog(false);
                choseFileBottomSheetDialog.show(getSupportFragmentManager(), CHOSE_FILE_BOTTOM_SHEET_DIALOG);
                break;
        }
    }

    @NonNull
    private ChoseFileBottomSheetDialog.OnPickFileListener getPickFileListener() {
        return new ChoseFileBottomSheetDialog.OnPickFileListener() {
            @Override
            public void onTakePhotoClick() {
                // The captured photo arrives in handlePhoto.
                takePhoto();
            }

            @Override
            public void onGalleryClick() {
                MultiSelectImageActivity.start(FileLibActivity.this);
            }

            @Override
            public void onRecordClick() {
                LogUtil.d(TAG, "onRecordClick: ");
                isFileLibDataChanged = true;
                // Moves the recorder to PREPARING; when the recording finishes,
                // getRecordFinishedListener rescans the folder.
                mRecorderHelper.setRecordStatus(Status.PREPARING);
            }
        };
    }

    @Override
    protected void handlePhoto(ChatAttachment attachment) {
        LogUtil.d(TAG, "handlePhoto: attachment =" + attachment);
        if (attachment != null) {
            // The photo is copied into the library and then renamed with ".jpg" appended; the
            // refresh runs afterwards through onPhotoTakenHandler.
            String newPath = insertIntoFileLib(attachment.getLocalLink());
            // 给图片加上 .jpg 后缀
            FileUtils.renameFile(newPath, newPath + ".jpg");
            onPhotoTakenHandler.sendEmptyMessage(0);
        }
    }

    private boolean isFileAvailable(java.io.File localFile) {
        // 1073741824 bytes is 2^30 (1 GiB); a file of that size or larger is refused with a toast.
        if (localFile.length() >= 1073741824L) {
            show(R.string.tip_messaget_cannot_upload_large_file);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d(TAG, "onActivityResult: requestCode = " + requestCode);
        switch (requestCode) {
            case REQ_CODE_FILE_LIB:
                if (resultCode == RESULT_OK) {
                    // Each picked attachment is copied into the library by its local path, then
                    // the folder is rescanned once.
                    selectedImagesList = (ArrayList<ChatAttachment>) data.getSerializableExtra("EXTRA_KEY_ATTACHMENTS");
                    LogUtil.d(TAG, "onActivityResult: imagelist =" + JsonParser.toJson(selectedImagesList));
                    if (!HBUtils.isEmpty(selectedImagesList)) {
                        for (ChatAttachment chatAttachment : selectedImagesList) {
                            insertIntoFileLib(chatAttachment.getLocalLink());
                        }
                    }
                    onRefresh();
                    isFileLibDataChanged = true;
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    isFileLibDataChanged = true;
                    String mediaType = data.getAction();
                    if (Intent.ACTION_SEND_MULTIPLE.equals(mediaType)) {
                        ArrayList<Parcelable> parcelables = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (parcelables != null) {
                            for (Parcelable parcel : parcelables) {
                                Uri uri = (Uri) parcel;
                                LogUtil.d(TAG, "onActivityResult: uri =" + uri.getPath());
                            }
                        }
                    } else {
                        Uri uri = data.getData();
                        // A result with no data URI is dropped without any message.
                        if (uri == null) {
                            LogUtil.d(TAG, "onActivityResult: empty uri =" + uri);
                            return;
                        }
                        String filePath = UriToPath.getPath(this, uri);
                        // An unresolved path skips the size check; the empty-path test below then
                        // shows the "file existed" message for it.
                        java.io.File tempFile = filePath == null ? null : new java.io.File(filePath);

                        if (tempFile != null && isFileAvailable(tempFile) == false) {
                            return;
                        }
                        LogUtil.d(TAG, "onActivityResult: filepath = " + filePath);
                        // Files already inside the library folder and paths that could not be
                        // resolved are not copied; both cases show the same message.
                        if (TextUtils.isEmpty(filePath) || filePath.contains(Config.SDCARD_FILE_LIB_PATH)) {
                            show(R.string.tip_message_file_existed);
                        } else {
                            insertIntoFileLib(filePath);
                            onRefresh();
                        }
                    }
                }
                break;

        }
    }

    /**
     * 读取sdcard文件到文件库
     *
     * @param oldPath
     */
    private String insertIntoFileLib(String oldPath) {
        // The copy keeps the source file's name; an existing file with that name is not
        // overwritten, but its path is still returned.
        String fileName = getFileName(oldPath);
        String newPath = Config.SDCARD_FILE_LIB_PATH + fileName;
        LogUtil.d(TAG, "insertIntoFileLib: new Path =" + newPath);
        if (!new java.io.File(newPath).exists()) {
            // For example "/sdcard/DCIM/a.jpg" is copied to SDCARD_FILE_LIB_PATH followed by
            // "a.jpg".
            FileUtils.copyFile(oldPath, newPath);
        }
        return newPath;
    }

    @NonNull
    private String getFileName(String localLink) {
        // Keeps the text after the last '/'; with no slash lastIndexOf returns -1, so the whole
        // string is kept.
        return localLink.substring(localLink.lastIndexOf("/") + 1);
    }


    @Override
    public void onFileSelected(File file, int position, int totalSelectedNum) {
        LogUtil.d(TAG, "onFileSelected: totalSelectedNum= " + totalSelectedNum);
        // Deselecting the last item leaves edit mode in view mode; select mode stays put and shows
        // a count of 0.
        if (totalSelectedNum == 0 && !inSelectMode) {
            inEditMode(false);
        } else {
            updateTitle(totalSelectedNum);
            // Unselect-all shows only when the selection equals the adapter's item count, so 3 of
            // 3 shows it and 2 of 3 hides it.
            if (totalSelectedNum == mAdapter.getItemCount()) {
                isUnSelectAllVisible = true;
            } else {
                isUnSelectAllVisible = false;
            }
            // Rename is enabled only when exactly one item is selected.
            this.isFileRenameEnabled = totalSelectedNum == 1 ? true : false;
            invalidateOptionsMenu();
        }
    }

    private void updateTitle(int totalSelectedNum) {
        // The title becomes the selection count, formatted through file_chose_with_args.
        setTitle(getString(R.string.file_chose_with_args, totalSelectedNum));
    }


    /**
     * Menu state read by onCreateOptionsMenu; rename starts enabled, and inEditMode and
     * onFileSelected change it.
     */
    private MenuItem mRenameMenuItem;
    private boolean isUnSelectAllVisible;
    private boolean isFileRenameEnabled = true;

    /**
     * 监听录音条状态
     */
    public RecorderHelper.OnRecordViewDismissListener getRecordViewShownListener() {
        return new RecorderHelper.OnRecordViewDismissListener() {
            @Override
            public void onShown() {
                // While the recording bar is up, the FAB, refresh, list and search are all
                // disabled; onDismiss turns them back on.
                mFab.setVisibility(View.GONE);
                disableRefresh();
                getRecyclerView().setEnabled(false);
                searchItem.setEnabled(false);
            }

            @Override
            public void onDismiss() {
                mFab.setVisibility(View.VISIBLE);
                enableRefresh();
                getRecyclerView().setEnabled(true);
                searchItem.setEnabled(true);
            }
        };
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A notification is shown when leaving, and the bottom sheet is removed so it is not
        // restored when the activity returns.
        mRecorderHelper.showNotification(this);
        Fragment frag = getSupportFragmentManager().findFragmentByTag(CHOSE_FILE_BOTTOM_SHEET_DIALOG);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The current recorder status is broadcast whenever the activity stops.
        RecordStatusHandler.getInstance().sendBroadcast(AudioRecorderService.currentStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder helper; onDestroy must not be followed by calls that use
        // mRecorderHelper.
        mRecorderHelper.erase();
        mRecorderHelper = null;
    }


    /**
     * 文件库选择文件
     *
     * @param context
     */
    public static void startForSelectFile(Context context) {
        // Starts select mode with no file to add; the result arrives under REQ_CODE_SELECT_FILE.
        start(context, null, true);
    }

    /**
     * 查看文件精简功能入口
     *
     * @param context
     * @param filePath
     */
    public static void startForViewFile(Context context, String filePath) {
        // An empty path starts nothing.
        if (!TextUtils.isEmpty(filePath)) {
            start(context, filePath, false);
        }
    }

    /**
     * 仅查看文件库
     *
     * @param context
     */
    public static void start(Context context) {
        start(context, null, false);
    }


    /**
     * @param context
     * @param filePath     需要添加的文件，可以为空
     * @param inSelectMode
     */
    public static void start(Context context, String filePath, boolean inSelectMode) {
        Intent starter = new Intent(context, FileLibActivity.class);
        starter.putExtra(EXTRA_KEY_IN_SELECT_MODE, inSelectMode);
        starter.putExtra(EXTRA_KEY_FILE_PATH, filePath);
        // The context is cast to Activity so a result can come back, so callers must pass an
        // Activity; the request code tells the caller which mode was used.
        if (inSelectMode) {
            ((Activity) context).startActivityForResult(starter, REQ_CODE_SELECT_FILE);
        } else {
            ((Activity) context).startActivityForResult(starter, REQ_CODE_FILE_LIB);
        }
    }
}
