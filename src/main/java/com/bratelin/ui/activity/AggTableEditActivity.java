/*
 * Screen for editing a table's name and icon, where the icon is a glyph plus a background color.
 * onCreate reads the Table from the intent, builds the views with defaults, then overwrites them
 * with the table's current name, glyph and color. Picks in AppIconDialog update both the preview
 * and the static icon field. The commit menu item checks the name and sends a SyncTable through
 * biTableHelper. On success the screen sets RESULT_OK and finishes; on failure it shows the error.
 * Back always asks for confirmation first.
 */
package com.bratelin.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppIconConfig;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.SyncTable;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.view.AppIconDialog;
import com.bratelin.view.DialogShow;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.htmltextview.AppIconTextView;

public class AggTableEditActivity extends BaseActivity implements View.OnClickListener, AppIconDialog.MultifunctionItemClickListener {
    /**
     * Index into AppIconConfig.APP_COLORS that drives the preview background. It stays 0 unless
     * initData finds a matching color or the user picks one.
     */
    private int mSelectedColorIndex = 0;

    public static final String INTENT_KEY_TABLE = "INTENT_KEY_TABLE";
    private AppIconTextView mMarketAppIconTextView;
    private EditText mAppNameEditText;
    private AppIconDialog mAppIconDialog;
    private MaterialDialog closeDialog;
    private int mSpaceId;

    private Table mTable;
    /**
     * Static, so it is shared by every instance of this activity. The static block sets defaults,
     * initData replaces it with the edited table's icon, and the dialog callbacks then set id and
     * color on whatever object this field holds.
     */
    static Table.Icon icon = new Table.Icon();

    static {
        // Defaults are the first icon with its "&#xe" prefix stripped and the color name mapped
        // from the first color.
        icon.setId(AppIconConfig.APP_ICON[0].replace("&#xe", ""));
        icon.setColor(AppIconConfig.APP_COLOR_MAPS.get(AppIconConfig.APP_COLORS[0]));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_agg_table_edit;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. parseIntent must run before initData because initData reads mTable.
        // initView must also run before initData, because initData writes into the views and
        // overrides initView's default glyph and color.
        parseIntent();
        initToolBarWithTitle(R.string.title_agg_table_edit);
        initView();
        initData();

    }

    private void parseIntent() {
        mSpaceId = getIntent().getIntExtra("intentSpaceId", 0);
        // Callers must pass a Table under INTENT_KEY_TABLE, because initData dereferences mTable
        // without a null check.
        mTable = (Table) getIntent().getSerializableExtra(INTENT_KEY_TABLE);
        HBDebug.v("jeff", "parseIntent spaceID:" + mSpaceId);
    }

    private void initData() {
        //初始化数据
        HBDebug.v("jeff", "parseIntent icon.getId():" + icon.getId());
        mAppNameEditText.setText(mTable.getName());
        icon = mTable.getIcon();
        // The stored id has no "&#xe" prefix, so the prefix is added back before drawing.
        mMarketAppIconTextView.setIcon("&#xe" + icon.getId());
        // Finds the first color whose mapped value equals the icon's stored color. For example, if
        // the icon's color equals APP_COLOR_MAPS.get(APP_COLORS[2]), the index becomes 2 and the
        // preview uses APP_COLORS[2]. If the color is null or nothing matches, the index stays at
        // 0.
        for (int i = 0; i < AppIconConfig.APP_COLORS.length; i++) {
            if (icon.getColor() != null && icon.getColor().equals(AppIconConfig.APP_COLOR_MAPS.get(AppIconConfig.APP_COLORS[i]))) {
                mSelectedColorIndex = i;
                break;
            }
        }
        GradientDrawable bgShape = (GradientDrawable) mMarketAppIconTextView.getBackground();
        bgShape.setColor(Color.parseColor(AppIconConfig.APP_COLORS[mSelectedColorIndex]));

    }

    private void initView() {
        mAppNameEditText = (EditText) findViewById(R.id.et_app_name);
        mMarketAppIconTextView = (AppIconTextView) findViewById(R.id.marketIcon);
        // The initial preview is the first glyph with the color at mSelectedColorIndex, which is 0
        // at this point. initData replaces both right after.
        mMarketAppIconTextView.setIcon(AppIconConfig.APP_ICON[0]);
        GradientDrawable bgShape = (GradientDrawable) mMarketAppIconTextView.getBackground();
        bgShape.setColor(Color.parseColor(AppIconConfig.APP_COLORS[mSelectedColorIndex]));
        mMarketAppIconTextView.setOnClickListener(this);
        // The activity registers itself as the dialog's listener, so glyph picks arrive in
        // onItemClick and color picks in onItemColorClick.
        mAppIconDialog = new AppIconDialog(this);
        mAppIconDialog.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_app, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_commit:
                insertEventLog("v4_agg_table_edit_submit");
                // updateTable runs only when the name is non-empty. super.onOptionsItemSelected is
                // still called afterwards for every item.
                if (checkTableTitle(getTableName()))
                    updateTable();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateTable() {
        // This progress dialog cannot be cancelled. It is closed in both the success callback and
        // the error callback.
        DialogShow.ShowUncancleableRoundProcessDialog(AggTableEditActivity.this, "\u6b63\u5728\u63d0\u4ea4...");

        // The request carries the sync flag, the icon object currently held in the static field,
        // and the name exactly as typed, without trimming.
        SyncTable syncTable = new SyncTable();
        syncTable.setSync(true);
        syncTable.setIcon(icon);
        syncTable.setName(getTableName());
        Bratelin.biTableHelper.updatePreferenceByTableId(mTable.getTableId(), syncTable, new NetDataLoaderCallback<SpaceTable>() {
            @Override
            public void onLoadDataFinished(SpaceTable object) {
                insertEventLog("v4_app_edit_submit_succeed");
                DialogShow.closeDialog();
                show(R.string.tip_message_update_app_succeed);
                // RESULT_OK lets the calling screen know the table changed before this one closes.
                setResult(RESULT_OK);
                finish();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                DialogShow.closeDialog();
                // A null exception only closes the progress dialog, and no message is shown.
                if (e != null) {
                    show(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. Leaving always goes through the confirmation dialog,
        // and only its positive button finishes the activity.
        showExitDialog();
    }

    private void showExitDialog() {
        // The dialog is built once, on the first back press, and reused for later ones.
        if (closeDialog == null) {
            closeDialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
            closeDialog.setTitle("\u63D0\u793A");
            closeDialog.setMessage("\u662F\u5426\u9000\u51FA" + getResources().getString(R.string.title_agg_table_edit));
            closeDialog.setPositiveButtonText("\u9000\u51FA");
            closeDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
            closeDialog.setNegativeButtonText("\u53D6\u6D88");
        }

        closeDialog.show();
    }

    public String getTableName() {
        return mAppNameEditText.getText().toString();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.marketIcon:
                // Tapping the icon toggles the picker. The soft keyboard is hidden before the
                // picker opens so it does not cover the dialog.
                if (mAppIconDialog.getDialog().isShowing()) {
                    mAppIconDialog.dismiss();
                } else {
                    KeyBoardUtils.hideKeyBoard(AggTableEditActivity.this);
                    mAppIconDialog.show();
                }
                break;
        }
    }

    private boolean checkTableTitle(String appName) {
        boolean flag = true;
        // TextUtils.isEmpty is true for null or a zero-length name. A name made only of spaces
        // passes this check.
        if (TextUtils.isEmpty(appName)) {
            show(R.string.tip_message_app_title_no_empty);
            flag = false;
        }

        return flag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, int pluginId, long id) {
        insertEventLog("v4_app_create_icon_id_change");
        // position indexes APP_ICON. The stored id drops the "&#xe" prefix, which is added back
        // wherever the icon is drawn.
        String iconId = AppIconConfig.APP_ICON[position];
        mMarketAppIconTextView.setIcon(iconId);
        icon.setId(iconId.replace("&#xe", ""));
    }

    @Override
    public void onItemColorClick(int position, int colorIndex) {
        insertEventLog("v4_app_create_icon_color_change");
        mSelectedColorIndex = colorIndex;
        String appColor = AppIconConfig.APP_COLORS[mSelectedColorIndex];
        GradientDrawable bgShape = (GradientDrawable) mMarketAppIconTextView.getBackground();
        bgShape.setColor(Color.parseColor(appColor));
        // Stores the mapped value rather than the raw APP_COLORS entry, which is what initData
        // compares against. For example, picking index 3 sets the preview to APP_COLORS[3] and
        // stores APP_COLOR_MAPS.get(APP_COLORS[3]). Reopening the screen finds index 3 again,
        // unless an earlier index maps to the same value.
        icon.setColor(AppIconConfig.APP_COLOR_MAPS.get(appColor));
    }
}
