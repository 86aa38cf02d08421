/*
 * Shows a form for creating a new record in a table, or for editing an existing record, and
 * submits it through Bratelin.itemHelper. In create mode the table is loaded by id, and only
 * fields the user may create are shown. In edit mode the table and item come from BigDataIntent,
 * and each field carries the view, update and lock permissions taken from the item.
 * ItemFieldCreator builds the field views and reports changes, and it calls back here when a file
 * field is being edited, when a failed upload is retried, or when a file is removed. Attachment
 * uploads run through UploadFileTaskManager, and uploadErrorFileSet tracks every upload that has
 * not yet succeeded, which blocks the submit button until it is empty.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.BigDataIntent;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.model2.Item;
import com.bratelin.model2.Table;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.tools.UriToPath;
import com.bratelin.view.DialogShow;
import com.bratelin.view.DialogUtils;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.fieldviewedit.AttachFieldViewImpl;
import com.bratelin.view.fieldviewedit.ItemFieldCreator;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.FileField;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.value.FileValue;

import bratelin.api.file.FileResult;
import bratelin.api.file.UploadFile;
import bratelin.api.upload.FilePieceBreakPoint;
import bratelin.api.upload.FilePieceBreakPointCache;
import bratelin.api.upload.UploadFileTaskListener;
import bratelin.api.upload.UploadFileTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Use it for both creating and editing mode
 **/
public class ItemEditActivity extends BaseActivity implements ItemFieldCreator.OnFileEditListener {
    /**
     * Extra key declared for callers; parseIntent does not read it.
     */
    public static final String PARAM_KEY_VIEW_ONLY = "VIEW_ONLY";
    /**
     * Extra key under which a result for ITEM_FIELD_UPDATE_REQUEST carries the updated Field, read
     * in onActivityResult and passed to ItemFieldCreator.updateField.
     */
    public static final String PARAM_FIELD_UPDATE = "fieldUpdate";
    /**
     * used for creating item
     */
    public static final String EXTRA_CREAT_APP = "EXTRA_CREAT_APP";
    public static final String EXTRA_APP_ID = "EXTRA_APP_ID";
    public static int ITEM_FIELD_UPDATE_REQUEST = 500; // request code to get update field
    /**
     * Request code whose RESULT_OK data is a content Uri; onActivityResult resolves it to a path
     * and uploads that single file.
     */
    public static int ITEM_FIELD_ATTACHMENT_REQUEST = 501;

    public static int ITEM_FIELD_SUBTABLE_UPDATE_REQUEST = 502;
    /**
     * used for setting result
     **/
    public static final int RESULT_MODIFIED = 602;
    /**
     * used for creating a related item under a parent item
     **/
    public static final String EXTRA_PARENT_ITEM_ID = "parent_item_id";
    /**
     * used for creating a related item under a parent item
     **/
    public static final String EXTAR_LAYOUT_FIELD = "layout_field";

    private static final int REQUEST_EDIT = 600;
    private static final int REQUSET_CODE_CHOICE_USER = 1002;
    // keys for passing the table and the item through BigDataIntent
    public static final String BIG_DATA_EXTRA_APP = "BIG_DATA_EXTRA_APP";
    /**
     * Both BigDataIntent entries must be stored by the caller before starting edit mode, because
     * parseIntent dereferences them without a null check.
     */
    public static final String BIG_DATA_EXTRA_ITEM = "BIG_DATA_EXTRA_ITEM";
    private ItemFieldCreator mItemFieldCreator;

    private LinearLayout mFieldLayout;
    private Context mContext;
    /**
     * Not assigned in this class; the space id given to ItemFieldCreator is read from mTable
     * instead.
     */
    public int mSpaceId;
    public long mTableId;
    public long mItemId;
    private boolean mIsCreateApp;
    private Table mTable;
    /**
     * Zero when the extra is absent, as with startForCreate; the value, together with
     * mParentItemId and mLayoutField, is only passed through to ItemFieldCreator.setParentItem.
     */
    private int mParentTableId;//用在相关记录新建时，需要通过parent_table_id 与parent_item_id 一起确定相关记录挂靠在哪个应用哪个记录下面
    private long mParentItemId;//用在相关记录新建时
    private LayoutField mLayoutField;
    private Item mItem;
    /**
     * The file field currently being edited, set through the editing callback; upload, handleFile
     * and the retry path all add to it or read from it, so it must be set before a file result
     * arrives.
     */
    private FileField mFileField;

    private Menu mMenu;
    /**
     * Saved instance state, kept so that generateItemUI can hand it to ItemFieldCreator; the
     * create-mode form never receives it.
     */
    private Bundle mBundle;
    private boolean mHasModified;
    /**
     * Cleared in onPause and read by handleFile when showing its missing-file toast.
     */
    private boolean mInFront = true;
    /**
     * Despite its name, it holds the local ids of uploads that have started or failed and have not
     * yet succeeded: ids are added on init and on error and removed on success or removal. It is
     * synchronized because the listener callbacks change it directly, outside their runOnUiThread
     * blocks.
     */
    private Set<Long> uploadErrorFileSet = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Last local id handed out by upload; it keeps ids strictly increasing even when several files
     * are queued within the same millisecond.
     */
    private long mLastLocalFileId;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();
        mBundle = savedInstanceState;
        // parseIntent runs before initView, so in edit mode mTable and mItem are already set when
        // generateItemUI needs them; in create mode the form is built later, from the table
        // callback.
        parseIntent();
        initToolbar();
        initView();
    }

    private void parseIntent() {
        mIsCreateApp = getIntent().getBooleanExtra(ItemEditActivity.EXTRA_CREAT_APP, false);
        if (mIsCreateApp) { //  创建记录走这里
            // The app id is read as an int extra, matching the int put by startForCreate, and
            // widened into the long field.
            mTableId = getIntent().getIntExtra(ItemEditActivity.EXTRA_APP_ID, 0);
            mParentTableId = getIntent().getIntExtra("parent_table_id", 0);
            mParentItemId = getIntent().getLongExtra(ItemEditActivity.EXTRA_PARENT_ITEM_ID, 0);
            mLayoutField = (LayoutField) getIntent().getSerializableExtra(EXTAR_LAYOUT_FIELD);
            HBDebug.v("jeff", "mParentItemId:" + mParentItemId);
            // The create form cannot be built yet, because the table's fields and rights must be
            // loaded first; requestApp builds it once the table arrives.
            requestApp(); // 创建记录走这里
        } else {    // 编辑记录走这里
            mTable = (Table) BigDataIntent.getInstance().get(BIG_DATA_EXTRA_APP);
            mItem = (Item) BigDataIntent.getInstance().get(BIG_DATA_EXTRA_ITEM);
            mTableId = mTable.getTableId();
            mItemId = mItem.getItemId();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        mFieldLayout = (LinearLayout) findViewById(R.id.main_layout);
        if (!mIsCreateApp) {
            // Edit mode builds the form right away from the table and item in memory, while create
            // mode waits for requestApp.
            generateItemUI();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_ab_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing with mHasModified set returns RESULT_MODIFIED without asking; otherwise
                // alertCloseEditModel asks for confirmation only when there are unsaved changes.
                if (mHasModified) {
                    setResult(RESULT_MODIFIED);
                    finish();
                } else {
                    alertCloseEditModel();
                }

            }
        });
        if (mIsCreateApp)
            setTitle(getString(R.string.item_create));
        else
            setTitle("");
    }

    private void alertCloseEditModel() {
        //检查Field 是否发生变化
        if (mItemFieldCreator == null) {
            finish();
            return;
        }
        Item.PushFieldData pushData = mItemFieldCreator.getChangedView();
        // getChangedView returns null when nothing changed, so the screen closes without a prompt.
        if (pushData == null) {
            finish();
            return;
        }
        final MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
        dialog.setMessage(getString(R.string.cancel_edit_content));
        dialog.setTitle(getString(R.string.cancel_edit_title));
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        // Cancelling the dialog leaves the user on the form with the edits kept.
        dialog.setNegativeButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {

            }
        });
        dialog.show();
    }

    private void requestApp() {
        // Either callback, the cached copy or the freshly loaded table, stores the table and
        // builds the create form from it; a load error only shows the message and leaves the form
        // empty.
        Bratelin.tableHelper
                .getRealTable(mTableId, new DataLoaderCallback<Table>() {
                    @Override
                    public void onLoadCacheFinished(Table object) {
                        mTable = object;
                        createEmptyItemByFields(object);
                    }

                    @Override
                    public void onLoadDataFinished(Table object) {
                        mTable = object;
                        createEmptyItemByFields(object);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException hbException) {
                        ToastUtil.showToast(ItemEditActivity.this, hbException.getMessage(), Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Returns true only if the table's rights list contains the exact string "item_create"; a null
     * list or an empty list gives false.
     */
    private boolean checkCreateRight() {
        boolean hasCreateRight = false;
        List<String> rights = mTable.getRights();
        if (rights == null)
            return hasCreateRight;
        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals("item_create")) {
                hasCreateRight = true;
                break;
            }
        }
        return hasCreateRight;
    }

    private void createEmptyItemByFields(Table table) {
        boolean hasCreateRight = checkCreateRight();
        // Without the create right, the screen shows a toast and closes, so no form is ever built
        // and createItem later returns early on its null creator.
        if (!hasCreateRight) {
            ToastUtil.showToast(this, getString(R.string.no_right_create_item), Toast.LENGTH_LONG);
            finish();
        } else {
            List<Field> fields = table.getFields();
            List<String> fieldLayout = table.getFilteringFieldLayout();
            List<Field> fieldLayoutFields = new ArrayList<>();
            // The filtered layout gives the display order as field id strings; each one is parsed
            // and matched against the table's fields. Ids with no matching field are skipped, and
            // matched fields that do not allow creation are dropped. A non-numeric entry makes
            // Long.parseLong throw.
            for (int i = 0; i < fieldLayout.size(); i++) {
                long fieldId = Long.parseLong(fieldLayout.get(i));
                for (int j = 0; j < fields.size(); j++) {
                    if (fieldId == fields.get(j).getFieldId()) {
                        // 只添加允许创建的字段
                        if (fields.get(j).isAllowCreate())
                            fieldLayoutFields.add(fields.get(j));
                        break;
                    }
                }
            }
            // it must find the fields of app which has relation with single-relation(relationship)
            for (int i = 0; i < fieldLayoutFields.size(); i++) {
                // Relation fields are cast to RelationshipConfiguration. Those of type "single"
                // get the table's attached fields that point to them, so that the field view can
                // show them alongside the relation.
                if (fieldLayoutFields.get(i).getType() == Field.Type.relation) {
                    if (((RelationshipConfiguration) fieldLayoutFields.get(i).getConfiguration()).getType().equals("single")) {
                        ((RelationshipField) fieldLayoutFields.get(i)).setRelationship_fields(
                                findRelationshipFieldsApp(fields, fieldLayoutFields.get(i).getFieldId()));
                    }
                }
            }
            mItemFieldCreator = new ItemFieldCreator(this, mFieldLayout, fieldLayoutFields, (int) mTableId);
            mItemFieldCreator.setSpaceId(mTable.getSpaceId());
            // Marks the creator as being in create mode and hands it the parent ids, so that a
            // related record can be attached to its parent.
            mItemFieldCreator.setCreateType(true);
            mItemFieldCreator.setParentItem(mParentTableId, mParentItemId, mLayoutField);
            mItemFieldCreator.setFileEditListener(this);
            mItemFieldCreator.generatorUI();
        }
    }

    private void generateItemUI() {
        List<Field> appFields = mTable.getFields();
        List<String> fieldLayout = mTable.getFilteringFieldLayout();
        List<LayoutField> layoutFields = mTable.getLayoutFields();
        List<Long> allowViewFieldsIds = null;
        // The permission lists come from the item; a null list means the flag stays false for
        // every field, which hides all fields when the view list is null.
        List<Long> allowUpdateFieldIds = mItem.getPermissionFieldIds().getAllowUpdateFieldIds();
        List<Long> allowLockFieldIds = mItem.getPermissionFieldIds().getAllowLockFieldIds();
        List<Long> lockfieldIds = mItem.getLockFieldIds();
        allowViewFieldsIds = mItem.getPermissionFieldIds().getAllowViewFieldIds();

        List<Field> fieldLayoutFields = new ArrayList<Field>();
        for (int i = 0; i < fieldLayout.size(); i++) {
            long fieldId = Long.parseLong(fieldLayout.get(i));
            boolean allowView = false;
            boolean allowUpdate = false;
            boolean allowLock = false;
            boolean lockValue = false;
            if (allowViewFieldsIds != null)
                allowView = allowViewFieldsIds.contains(fieldId);
            if (allowUpdateFieldIds != null)
                allowUpdate = allowUpdateFieldIds.contains(fieldId);
            if (allowLockFieldIds != null)
                allowLock = allowLockFieldIds.contains(fieldId);
            // lockAll overrides the per-field list. Example: with lockAll false and lockFieldIds
            // [7], field 7 gets lockValue true and field 8 gets false; with lockAll true, both get
            // true.
            if (mItem.isLockAll())
                lockValue = true;
            else if (lockfieldIds != null && lockfieldIds.size() > 0)
                lockValue = lockfieldIds.contains(fieldId);
            HBDebug.v("jeff", "generateItemUI allowUpdate:" + allowUpdate);
            // Only viewable ids reach the form. The flags are written onto the Field objects held
            // by mTable, so they change the table's own fields in place.
            if (allowView) {
                for (int j = 0; j < appFields.size(); j++) {
                    if (fieldId == appFields.get(j).getFieldId()) {
                        appFields.get(j).setAllow_update(allowUpdate);
                        appFields.get(j).setAllowLock(allowLock);
                        appFields.get(j).setLockValue(lockValue);
                        fieldLayoutFields.add(appFields.get(j));
                        break;
                    }
                }
                // Layout fields are matched by comparing their string id with the decimal form of
                // the parsed id. One id can match both an app field and a layout field, in which
                // case both are added, the app field first.
                for (int j = 0; j < layoutFields.size(); j++) {
                    if (String.valueOf(fieldId).equals(layoutFields.get(j).getLayoutFieldId())) {
                        layoutFields.get(j).setAllow_update(allowUpdate);
                        layoutFields.get(j).setAllowLock(allowLock);
                        layoutFields.get(j).setLockValue(lockValue);
                        fieldLayoutFields.add(layoutFields.get(j));
                        break;
                    }
                }
            }
        }

        // it must find the fields of app which has relation with single-relation(relationship)
        for (int i = 0; i < fieldLayoutFields.size(); i++) {
            if (fieldLayoutFields.get(i).getType() == Field.Type.relation) {
                if (((RelationshipConfiguration) fieldLayoutFields.get(i).getConfiguration()).getType().equals("single")) {
                    // it now adds the single-relations of the app 's fields which have
                    // relation with the relationship
                    ((RelationshipField) fieldLayoutFields.get(i)).setRelationship_fields(
                            findRelationshipFieldsApp(appFields, fieldLayoutFields.get(i).getFieldId()));
                }
            }
        }

        mItemFieldCreator = new ItemFieldCreator(this, mFieldLayout, fieldLayoutFields, (int) mTableId);
        mItemFieldCreator.setSpaceId(mTable.getSpaceId());
        mItemFieldCreator.setFileEditListener(this);
        // Passing the saved state lets the creator restore field view state after recreation; the
        // create path skips this step.
        mItemFieldCreator.setBundle(mBundle);
        mItemFieldCreator.generatorUI();
    }

    // a single-relation(relationship) has a MappingField(single-relation) which is in an app
    private List<Field> findRelationshipFieldsApp(List<Field> appFields, long singleRelationshipFieldId) {
        List<Field> singleRelationshipField = new ArrayList<>();
        for (int j = 0; j < appFields.size(); j++) {
            Field appField = appFields.get(j);
            if (appField.is_attach_field()) {
                if (appField.getAttach_relation_field().getField_id() == singleRelationshipFieldId)
                    singleRelationshipField.add(appField);
            }
        }
        return singleRelationshipField;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result ends handling for every request code, so the later checks only need
        // to tell RESULT_OK from other custom codes.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        if (ITEM_FIELD_UPDATE_REQUEST == requestCode) {   // 更新字段
            if (resultCode != Activity.RESULT_OK)
                return;
            if (mItemFieldCreator != null) {
                Field field = (Field) data.getSerializableExtra(PARAM_FIELD_UPDATE);
                mItemFieldCreator.updateField(field);
            }
        } else if (ITEM_FIELD_ATTACHMENT_REQUEST == requestCode) { // 文件上传返回
            if (resultCode != Activity.RESULT_OK)
                return;
            Uri uri = data.getData();
            // The Uri is turned into a file path, and the File built from it is checked against
            // the size limit before any upload starts.
            String filePath = UriToPath.getPath(this, uri);
            File localFile = new File(filePath);
            if (!isFileAvailable(localFile)) {
                return;
            }
            ArrayList<com.jalsalio.sdk.domain.File> fileList = new ArrayList<com.jalsalio.sdk.domain.File>(1);
            com.jalsalio.sdk.domain.File file = new com.jalsalio.sdk.domain.File();
            file.setSourceLink(filePath);
            // The cast cannot overflow: isFileAvailable rejects lengths of 2^30 bytes or more,
            // which is below Integer.MAX_VALUE (2147483647).
            file.setSize((int) localFile.length());
            file.setName(localFile.getName());
            fileList.add(file);
            upload(fileList);
        } else if (requestCode == 100) {
            if (resultCode != Activity.RESULT_OK)
                return;
            if (mItemFieldCreator != null) {
                Field field = (Field) data.getSerializableExtra("fieldValue");
                mItemFieldCreator.updateField(field);
            }
        } else if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("EXTRA_KEY_RESULT");
                if (TextUtils.isEmpty(result))
                    return;
            }
        } else if (requestCode == FileLibActivity.REQ_CODE_SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                final ArrayList<com.jalsalio.sdk.domain.File> fileList = (ArrayList) data.getSerializableExtra("EXTRA_KEY_SELECT_FILES");
                LogUtil.d(TAG, "onActivityResult: fileList = " + fileList.get(0).toString());
                // With the traffic-protect setting on, the upload starts right away. With it off,
                // Wi-Fi uploads start right away, and other networks first show a dialog whose
                // positive button uploads and whose negative button does not.
                if (getSettings().IS_TRAFFIC_PROTECT_SHOWN.getValue()) {
                    upload(fileList);
                } else {
                    if (HBUtils.isWifi(this)) {
                        upload(fileList);
                    } else {
                        // 非WIFI网络环境下，上传前提示
                        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
                        dialog.setTitle(getString(R.string.tip));
                        dialog.setMessage(getString(R.string.dialog_message_upload_not_in_wifi));
                        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                            @Override
                            public void onClick() {
                                upload(fileList);
                            }
                        });
                        dialog.setNegativeButton(new MaterialDialog.OnClickListener() {
                            @Override
                            public void onClick() {
                                getSettings().IS_TRAFFIC_PROTECT_SHOWN.setValue(false);
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    }


    private boolean isFileAvailable(File localFile) {
        LogUtil.d(TAG, "isFileAvailable: file .length = " + localFile.length());
        // 1073741824 is 2^30 bytes (1 GiB); any file of that size or larger is refused with a tip,
        // so it never reaches upload.
        if (localFile.length() >= 1073741824L) {
            show(R.string.tip_messaget_cannot_upload_large_file);
            return false;
        }
        return true;
    }


    /**
     * 上传多个文件
     *
     * @param fileList 文件列表
     */
    private void upload(ArrayList<com.jalsalio.sdk.domain.File> fileList) {
        // The attachment view is looked up once for mFileField and captured by every callback
        // below, so all files in this batch report their progress to the same view.
        final AttachFieldViewImpl attachFieldView = (AttachFieldViewImpl) mItemFieldCreator.getFieldView(mFileField);
        for (int i = 0; i < fileList.size(); i++) {
            // The local id is the current time in milliseconds, raised past the previous local id
            // when needed so that every file gets its own. It keys the placeholder FileValue,
            // the uploadErrorFileSet entry and, on retry, the breakpoint lookup, until onSucceed
            // swaps it for the server's file id.
            final long fileId = Math.max(System.currentTimeMillis(), mLastLocalFileId + 1);
            mLastLocalFileId = fileId;
            final com.jalsalio.sdk.domain.File file = fileList.get(i);
            file.setFileId(fileId);
            LogUtil.d(TAG, "upload: file path = " + file.getSourceLink());
            LogUtil.d(TAG, "upload: file id = " + fileId);
            // A placeholder value under the local id is added to the field and shown right away,
            // so the file is listed while it uploads.
            final FileValue fileValueTemp = new FileValue(fileId);
            fileValueTemp.setName(file.getName());
            fileValueTemp.setSize(file.getSize());
            if (mFileField != null) {
                mFileField.addValue(fileValueTemp);
            }
            mItemFieldCreator.updateField(mFileField);
            UploadFileTaskManager.getInstance().uploadFile(file, new UploadFileTaskListener() {
                @Override
                public void onUploadInit() {
                    LogUtil.d(TAG, "onUploadInit: ");
                    // Registering the id at init means submit stays blocked from the moment the
                    // upload starts, not only after it fails.
                    uploadErrorFileSet.add(fileId);
                    attachFieldView.updateFileStatus(fileValueTemp, FileValue.STATUS_UPLOAD_PREPARED);
                }

                @Override
                public void onProgress(final long progress) {
                    LogUtil.d(TAG, "onProgress: progress = " + progress);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attachFieldView.updateFileStatus(fileValueTemp, FileValue.STATUS_UPLOAD_PROGRESSING);
                            attachFieldView.updateFileProgress(fileValueTemp, (int) progress);
                        }
                    });
                }

                @Override
                public void onSucceed(final FileResult fileResult) {
                    LogUtil.d(TAG, "onSucceed: fileId = " + fileValueTemp.getFileId());
                    // Removal uses the captured local id, which still matches the set entry even
                    // though the value's id is replaced with the server id just below.
                    uploadErrorFileSet.remove(fileId);
                    LogUtil.d(TAG, "onSucceed: uploadErrorFileSet.toString =" + uploadErrorFileSet.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attachFieldView.updateFileStatus(fileValueTemp, FileValue.STATUS_UPLOAD_SUCCEED);
                            List<FileValue> values = mFileField.getPushables();
                            // The placeholder is found again in the field's pushable values; if it
                            // was removed meanwhile, index is -1 and nothing is swapped.
                            int index = values.indexOf(fileValueTemp);
                            if (index != -1) {
                                FileValue fileValue = values.get(index);
                                // The server file id replaces the local id, so the value submitted
                                // with the item refers to the uploaded file.
                                fileValue.setFileId(fileResult.getFileId());
                                attachFieldView.update(mFileField);
                            }
                        }
                    });
                }

                @Override
                public void onError(final String errorMessage) {
                    // A failed id stays in the set, which keeps submit blocked until the retry
                    // succeeds or the file is removed.
                    uploadErrorFileSet.add(fileId);
                    LogUtil.d(TAG, "onError: errorMessage =" + errorMessage);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attachFieldView.updateFileStatus(fileValueTemp, FileValue.STATUS_UPLOAD_FAILED);
                        }
                    });
                }
            });
        }
    }


    // 这里文件只是单个文件，不会是列表。
    protected void handleFile(String filePath, int from) {
        // A missing path only shows a toast, posted to the UI thread so that this method can also
        // be called from a background thread.
        if (!FileUtils.fileIsExists(filePath)) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HBToast.showToast(isInFront(), "资源不存在");
                }
            });
            return;
        }
        ChatAttachment attachment = new ChatAttachment();
        String filePathTemp = "";
        String fileId = HBUtils.mucJID();
        attachment.setFileId(fileId);
        // add to cache
        FileUtils.copyFile(filePath, Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(fileId));
        attachment.setLocalLink(Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(fileId));
        filePathTemp = filePath;
        final String changedfilePath = filePathTemp;
        int index = filePath.lastIndexOf('/');
        // The name is everything after the last '/': "/a/b/c.pdf" gives "c.pdf", and a path with
        // no '/' gives lastIndexOf -1, so the whole path is used.
        final String fileName = filePath.substring(index + 1);
        attachment.setName(fileName);
        DialogShow.showRoundProcessDialog(this, getResources().getString(R.string.uploading), 1, null);
        UploadFile uploadFile = new UploadFile(changedfilePath, fileId, new UploadFile.IFileResultCallBack() {

            @Override
            public void onResult(final FileResult fileResult) {
                // The value is built from the server's file id and size, so unlike upload there is
                // no local placeholder to replace, and it only reaches the field after the upload
                // finishes.
                final FileValue fileValue = new FileValue(fileResult.getFileId());
                fileValue.setName(fileName);
                fileValue.setSize(fileResult.getSize());
                if (fileResult.getLink() != null) {
                    fileValue.setLink(fileResult.getLink());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFileField != null) {
                            mFileField.addValue(fileValue);
                        }
                        mItemFieldCreator.updateField(mFileField);
                        DialogShow.closeDialog();
                        ToastUtil.showToast(mContext, getResources().getString(R.string.upload_success), Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void onError(final Exception ex, String link) {
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogShow.closeDialog();
                        ToastUtil.showToast(mContext, ex.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }

        }, "attachment");
        // The upload runs on its own thread, and both callbacks post back to the UI thread before
        // touching the field, the dialog or the toast.
        new Thread(uploadFile).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.new_menu_item_edit, menu);
        // The menu is kept, but the action item is handled through onOptionsItemSelected.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_ok) {
            // Any started, unfinished or failed upload blocks submit; otherwise the mode chooses
            // between creating a new record and updating the existing one.
            if (!uploadErrorFileSet.isEmpty()) {
                show(R.string.tips_message_file_upload_not_finished);
            } else {
                if (mIsCreateApp)
                    createItem();
                else
                    commitEditedView();
            }
        }
        // Returns true for every item, so the menu event is always treated as consumed.
        return true;
    }

    private void commitEditedView() {
        // A non-null return names a required field that is still empty; the toast quotes it and
        // nothing is sent.
        String emptyRequiredField = mItemFieldCreator.checkRequiredField();
        if (emptyRequiredField != null) {
            ToastUtil.showToast(this, "\"" + emptyRequiredField + "\"是必填字段，需要填写", Toast.LENGTH_LONG);
            return;
        }
        final Item.PushFieldData pushData = mItemFieldCreator.getChangedView();
        // Only the changed field values are sent. When nothing changed, the screen closes without
        // a request and without setting a result.
        if (pushData != null) {
            hideSoftInput();
            EventLogAgent.insertEventLog("v4_item_create_submit");
            Bratelin.itemHelper.updateItemFieldValue(String.valueOf(mItemId), pushData, new DataLoaderCallback<Item>() {
                @Override
                public void onLoadCacheFinished(Item object) {
                }

                @Override
                public void onLoadDataFinished(Item object) {
                    ToastUtil.showToast(ItemEditActivity.this, "更新成功", Toast.LENGTH_LONG);
                    mItem = object;
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_APP", mItem);
                    // The updated item is returned to the caller under the "EXTRA_APP" extra with
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException hbException) {
                    // On failure the screen stays open with the edits kept, so the user can submit
                    // again.
                    EventLogAgent.insertEventLog("v4_item_create_submit_failed");
                    ToastUtil.showToast(ItemEditActivity.this, hbException.getMessage(), Toast.LENGTH_LONG);
                }
            });
        } else
            finish();
    }

    private void createItem() {
        // The creator is null until the table has loaded and the create right has been confirmed,
        // so the action does nothing before then.
        if (mItemFieldCreator == null)
            return;
        String emptyRequiredField = mItemFieldCreator.checkRequiredField();
        if (emptyRequiredField != null) {
            ToastUtil.showToast(this, "\"" + emptyRequiredField + "\"是必填字段", Toast.LENGTH_LONG);
            return;
        }
        Item.PushFieldData pushData = mItemFieldCreator.getChangedView();
        // An empty form gives a null push, which only shows a toast and sends nothing.
        if (pushData != null) {
            hideSoftInput();
            final ProgressDialog dialog = DialogUtils.newProgressDialog(this, "正在新建...", false);
            Bratelin.itemHelper.createItem((int) mTableId, pushData, new DataLoaderCallback<Item>() {
                @Override
                public void onLoadCacheFinished(Item object) {
                }

                @Override
                public void onLoadDataFinished(Item object) {
                    HBDebug.v("jeff", "created done-1");
                    // Dashboard widgets are told about the new item before the screen closes with
                    // RESULT_OK; no item is attached to the result.
                    WidgetDataChange.getInstance().notifyUpdate(object);
                    dialog.cancel();
                    ToastUtil.showToast(ItemEditActivity.this, "创建成功", Toast.LENGTH_LONG);
                    ItemEditActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException hbException) {
                    // The progress dialog is cancelled on both outcomes, so a failed create leaves
                    // the form open for another try.
                    dialog.cancel();
                    ToastUtil.showToast(ItemEditActivity.this, hbException.getMessage(), Toast.LENGTH_LONG);
                }
            });
        } else
            ToastUtil.showToast(this, "没有填写任何内容", Toast.LENGTH_LONG);
    }

    @Override
    public void editing(FileField field) {
        // Called by ItemFieldCreator when a file field starts editing; the last call decides which
        // field later uploads go into.
        mFileField = field;

    }

    // 处理附件上传失败重试
    @Override
    public void onRetryViewClick(final FileValue fileValue) {
        // A retry runs only after a failed upload, whose value still carries its local id, so the
        // breakpoint cached under that id lets the upload resume.
        final AttachFieldViewImpl attachFieldView = (AttachFieldViewImpl) mItemFieldCreator.getFieldView(mFileField);
        final Long fileId = fileValue.getFileId();
        FilePieceBreakPoint filePieceBreakPoint = FilePieceBreakPointCache.get(fileId);
        UploadFileTaskManager.getInstance().uploadBreakPointFile(filePieceBreakPoint, new UploadFileTaskListener() {
            @Override
            public void onUploadInit() {
                // The retried id is registered again at init, keeping submit blocked until the
                // resumed upload succeeds.
                uploadErrorFileSet.add(fileId);
                attachFieldView.updateFileStatus(fileValue, FileValue.STATUS_UPLOAD_PREPARED);

            }

            @Override
            public void onProgress(final long progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attachFieldView.updateFileStatus(fileValue, FileValue.STATUS_UPLOAD_PROGRESSING);
                        attachFieldView.updateFileProgress(fileValue, (int) progress);
                    }
                });
            }

            @Override
            public void onSucceed(final FileResult fileResult) {
                uploadErrorFileSet.remove(fileId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the value's status and local id as they are, while
                        // its id has already been removed from the pending set.
                        if (fileResult != null) {
                            attachFieldView.updateFileStatus(fileValue, FileValue.STATUS_UPLOAD_SUCCEED);
                            List<FileValue> values = mFileField.getPushables();
                            int index = values.indexOf(fileValue);
                            if (index != -1) {
                                FileValue fileValueTemp = values.get(index);
                                fileValueTemp.setFileId(fileResult.getFileId());
                                attachFieldView.update(mFileField);
                            }
                        }
                    }
                });

            }

            @Override
            public void onError(final String errorMessage) {
                uploadErrorFileSet.add(fileId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attachFieldView.updateFileStatus(fileValue, FileValue.STATUS_UPLOAD_FAILED);
                    }
                });

            }
        });
    }

    @Override
    public void onRemove(FileValue fileValue) {
        // Removing a file drops its id from the set, so a failed upload the user deleted no longer
        // blocks submit.
        uploadErrorFileSet.remove(fileValue.getFileId());
    }

    private void hideSoftInput() {
        HBDebug.v("jeff", "hideSoftInput");
        // Hiding the keyboard before a submit keeps it from staying over the progress dialog or
        // the screen that follows.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果 inputMethodManager 为 null，则不处理
        if (inputMethodManager != null) {
            // 获取当前焦点
            View focusView = getCurrentFocus();
            // 如果 当前焦点 没有找到，则不处理
            if (focusView != null)
                //强制隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isInFront() {

        return mInFront;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_new_item_detail_edit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
        // Every task of the shared upload manager is cancelled when this screen is destroyed, so
        // no callback reaches views that are gone.
        UploadFileTaskManager.getInstance().cancelAllTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        mInFront = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Every path that closes this screen goes through here and plays the bottom exit animation
        // in place of the default.
        this.overridePendingTransition(0, R.anim.pop_bottom_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the toolbar close button: it returns RESULT_MODIFIED when mHasModified
        // is set, and otherwise confirms only when there are unsaved changes.
        if (mHasModified) {
            setResult(RESULT_MODIFIED);
            finish();
        } else {
            alertCloseEditModel();
        }
    }

    public static void startForCreate(Context context, int appId) {
        // Sets only the create flag and the app id, so the parent ids read as 0 and the layout
        // field as null; the record is created without a parent.
        Intent starter = new Intent(context, ItemEditActivity.class);
        starter.putExtra(EXTRA_CREAT_APP, true);
        starter.putExtra(EXTRA_APP_ID, appId);
        // Started with startActivity, so the RESULT_OK set by createItem does not reach this
        // caller.
        context.startActivity(starter);
    }
}
