/*
 * Shows the numeric and number-mode calculation fields of one app's table as expandable groups,
 * where each group lists the aggregation types the server offers and shows the value of the one
 * currently chosen. Loading is a chain of callbacks: requestUserAppStats fetches the app's saved
 * per-field aggregations, getAppFields loads the cached table, requestFieldStats fills the shared
 * Config.fieldStats only when it is still null, and requestCountedField builds the groups and, if
 * any field has a saved aggregation, fetches all values in one stats request. Tapping an
 * unselected child marks it selected and re-requests only that aggregation. Both kinds of stats
 * request are scoped by the filter extra when present, otherwise by the view id.
 */
package com.bratelin.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.ItemListCountAdapter;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.CountField;
import com.bratelin.model2.CustomizationAppResult;
import com.bratelin.model2.FieldStats;
import com.bratelin.model2.HBView;
import com.bratelin.model2.Stats;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.SharedPreferenceUtil;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.NumberConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ItemListCountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for the launching intent's extras; missing int extras fall back to -1, or to 0 for the
     * type code.
     */
    public static final String INTENT_KEY_APP_ID = "appId";

    public static final String INTENT_KEY_APPNAME = "appName";

    public static final String INTENT_KEY_VIEWID = "viewId";

    public static final String INTENT_KEY_VIEW_DATA = "viewData";

    public static final String INTENT_KEY_FILTER = "filter";

    public static final String INTENT_KEY_TOTAL_ITEM = "totalItem";

    public static final String INTENT_KEY_BUNDLE = "bundle";

    public static final String INTENT_KEY_TYPE_CODE = "typeCode";

    private static final String TAG = ItemListCountActivity.class.getSimpleName();

    private int mAppId;

    private String mAppName;

    private int mViewId;

    private int mTypeCode;

    /**
     * Needed when no filter extra is given, because initView then calls getName on it for the
     * subtitle.
     */
    private HBView mSelectedHBViewData;

    private int mTotal;

    private int mUserId;

    /**
     * When non-null, stats requests carry this filter instead of the view id, and the subtitle
     * switches to the filtered-results label.
     */
    private Filter.And mFilterAnd;

    private TextView mSubTitleTextView;

    /**
     * Group position in the list equals the index here, so both click listeners index straight
     * into this list; it is cleared and refilled on every rebuild.
     */
    private List<CountField> mCountFields = new LinkedList<CountField>();

    private Table mTable;

    private ExpandableListView mExpandableListView;

    /**
     * Set by mGlobalLayoutListener: true while the visible frame is shorter than the tallest frame
     * seen so far.
     */
    private boolean isSoftKeyboard = false;// 记录软件盘是否弹出

    /**
     * Largest visible-frame bottom seen so far, taken as the height with no keyboard shown.
     */
    private int mViewHeight;// 界面高度

    // 用于动态监听软键盘弹出
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Example: a first layout with bottom 1920 stores 1920 and reports no keyboard; a later
        // layout with bottom 1100 differs from 1920, so isSoftKeyboard becomes true until the
        // bottom returns to 1920.
        @Override
        public void onGlobalLayout() {
            // 获取当前界面可视部分
            Rect r = new Rect();
            mExitLayout.getWindowVisibleDisplayFrame(r);
            // 记录可视部分的最大高度
            if (mViewHeight < r.bottom) {
                mViewHeight = r.bottom;
            }
            // 可视高度小于最大高度时认为软键盘已弹出
            isSoftKeyboard = (mViewHeight == r.bottom) ? false : true;
        }
    };

    private View mExitLayout;

    private ItemListCountAdapter mAdapter;

    private TextView mLeftTextView;

    private TextView mTitleTextView;

    private TextView mRightTextView;

    /**
     * Maps a field id, as a string, to its saved aggregation sign; requestCountedField tolerates
     * null here and then treats every field as having none.
     */
    private CustomizationAppResult mCustomizationAppResult;

    /**
     * Extras must be read before initView, which uses mFilterAnd, mTotal and mSelectedHBViewData;
     * the loading chain starts only after the views and adapter exist, because its callbacks use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true);// 设置透明状态栏
        Bundle bundle = this.getIntent().getExtras();
        this.mAppId = bundle.getInt(INTENT_KEY_APP_ID, -1);
        this.mAppName = bundle.getString(INTENT_KEY_APPNAME);
        this.mSelectedHBViewData = (HBView) bundle.getParcelable(INTENT_KEY_VIEW_DATA);
        this.mTotal = bundle.getInt(INTENT_KEY_TOTAL_ITEM, -1);
        this.mViewId = bundle.getInt(INTENT_KEY_VIEWID, -1);
        this.mTypeCode = bundle.getInt(INTENT_KEY_TYPE_CODE, 0);
        this.mUserId = AuthorizationManager.getInstance().getUserId();
        // The filter is optional; without it mFilterAnd stays null and stats are scoped by
        // mViewId.
        if (getIntent().getSerializableExtra(INTENT_KEY_FILTER) != null) {
            this.mFilterAnd = (Filter.And) bundle.getSerializable(INTENT_KEY_FILTER);
        }
        initView();
        requestUserAppStats();
    }

    private void initView() {
        this.mSubTitleTextView = (TextView) findViewById(R.id.title);
        this.mExpandableListView = (ExpandableListView) findViewById(R.id.listView);
        // Removes the default expand arrow from the group rows.
        this.mExpandableListView.setGroupIndicator(null);
        this.mExpandableListView.setOnGroupClickListener(onOrderGroupClickListener);
        this.mExpandableListView.setOnChildClickListener(onOrderGroupChildClickListener);
        this.mLeftTextView = (TextView) findViewById(R.id.dialog_header_left);
        this.mLeftTextView.setTypeface(App.getInstance().getCommnonTypeface());
        this.mTitleTextView = (TextView) findViewById(R.id.dialog_header_title);
        this.mRightTextView = (TextView) findViewById(R.id.dialog_header_right);
        this.mRightTextView.setTypeface(App.getInstance().getCommnonTypeface());
        // onClick has no case for this id, so taps here do not close the screen; only exit_layout
        // does.
        findViewById(R.id.content_layout).setOnClickListener(this);
        View exitLayout = findViewById(R.id.exit_layout);
        // The left inset is a fraction of the screen width from getLeftPadding, and the top inset
        // is the status bar height, because the status bar is made translucent in onCreate.
        exitLayout.setPadding(getLeftPadding(), getStatusHeight(), 0, 0);
        exitLayout.setOnClickListener(this);
        this.mAdapter = new ItemListCountAdapter(this);
        mTitleTextView.setText("统计");
        // The subtitle shows the total passed in by the caller; it is -1 if that extra was
        // missing.
        if (mFilterAnd != null) {
            this.mSubTitleTextView.setText("筛选结果 (" + "共" + mTotal + "条)");
        } else {
            this.mSubTitleTextView.setText(mSelectedHBViewData.getName() + " (" + "共" + mTotal + "条)");

        }
    }

    /**
     * First step of the loading chain, also rerun by onRefresh; on success it stores the saved
     * aggregations and moves on to the table.
     */
    private void requestUserAppStats() {
        showLoadingView();
        Bratelin.customizationHelper.getItemFieldConfig(mAppId, new NetDataLoaderCallback<CustomizationAppResult>() {
            @Override
            public void onLoadDataFinished(CustomizationAppResult object) {
                mCustomizationAppResult = object;
                getAppFields();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // 加载失败时显示错误
                if (e == null) {
                    // A null exception falls back to the generic network error text; every other
                    // error listener in this class does the same.
                    setErrorView(getResources().getString(R.string.network_request_error));
                } else {
                    setErrorView(e.getMessage());
                }
            }
        });
    }

    private void getAppFields() {
        // Reads the table from the local cache, keyed by app id and type code.
        Bratelin.tableHelper.getAppCache(mAppId, mTypeCode, new CacheDataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table table) {
                setHidenEmptyView();
                // A missing table is fatal: the exception is thrown out of the cache callback.
                if (table == null) {
                    throw new NullPointerException("缺少App数据");
                }
                mTable = table;
                // The aggregation list is fetched once and then reused through the static
                // Config.fieldStats for later screens and refreshes.
                if (Config.fieldStats == null) {
                    requestFieldStats();
                } else {
                    requestCountedField();
                }
            }
        });
    }

    private void requestFieldStats() {
        Bratelin.configHelper.getFieldStatsConfigNoEtag(new NetDataLoaderCallback<FieldStats>() {

            @Override
            public void onLoadDataFinished(FieldStats fieldStatsConfig) {
                // The response is also saved to shared preferences as JSON, or as null when the
                // response is null; a null response leaves Config.fieldStats null, so
                // requestCountedField then stops with a network error.
                String content = fieldStatsConfig == null ? null : JsonParser.toJson(fieldStatsConfig);
                SharedPreferenceUtil.getInstance().putString("fieldStats", content);
                Config.fieldStats = fieldStatsConfig;
                requestCountedField();
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                if (e == null) {
                    setErrorView(getResources().getString(R.string.network_request_error));
                } else {
                    setErrorView(e.getMessage());
                }
            }
        });
    }

    /**
     * 计算项
     */
    private void requestCountedField() {
        // Set once any field has a saved aggregation; it decides between one batch stats request
        // and showing the list without values.
        boolean hasStats = false;
        mCountFields.clear();
        // Holds one Select per field that has a saved aggregation, sent together in the batch
        // request.
        ArrayList<Stats.Select> selects = new ArrayList<Stats.Select>();
        List<Field> fields = mTable.getFields();

        for (Field field : fields) {
            if (field.getType().equals(Field.Type.number)) {
                CountField countField = new CountField(field.getName());
                countField.setAttachField(field.is_attach_field());
                String type = null;
                if (mCustomizationAppResult != null) {
                    // A null or empty result means no aggregation is saved for this field.
                    type = mCustomizationAppResult.getFieldsStats().get(String.valueOf(field.getFieldId()));
                    if (type != null && !type.isEmpty()) {
                        Stats.Select select = new Stats.Select();
                        select.setField(String.valueOf(field.getFieldId()));
                        select.setAggregation(type);
                        selects.add(select);
                        countField.setHasSelected(true);
                        if (!hasStats) {
                            hasStats = true;
                        }
                    }
                }
                countField.setFieldId(field.getFieldId());
                // Stops the whole build and shows an error; fields added so far are left in
                // mCountFields but are not shown.
                if (Config.fieldStats == null) {
                    setErrorView("网络错误");
                    return;
                }
                List<FieldStats.Stats> fieldStats = Config.fieldStats.getNumber();
                // Adds one CountType per server aggregation, in server order. Example: with
                // options null, "sum" and "avg", a saved "sum" selects only "sum", while no saved
                // type selects the null-sign option. An empty saved string matches neither branch,
                // so nothing is selected.
                for (FieldStats.Stats stats : fieldStats) {
                    CountField.CountType countType = new CountField.CountType();
                    countType.setTypeName(stats.getTitle());
                    countType.setTypeSign(stats.getStats());
                    if (type != null && !type.isEmpty() && type.equals(stats.getStats())) {
                        countType.setIsSelected(true);
                    } else if (type == null && stats.getStats() == null) {
                        countType.setIsSelected(true);
                    }
                    countField.addOrderItem(countType);
                }
                // Unit text is set only in "number" display mode with a non-empty unit position:
                // "surfix" puts the unit after the value, and any other position puts it before.
                // Every other display mode gets a "%" suffix.
                NumberConfiguration configuration = (NumberConfiguration) field.getConfiguration();
                if (configuration.getDisplay_mode().equals("number")) {
                    if (configuration.getUnit_postion() != null && configuration.getUnit_postion().length() > 0) {
                        countField.setUnitName(configuration.getUnit_name());
                        countField.setHasUnitName(true);
                        if (configuration.getUnit_postion().equals("surfix")) {
                            countField.setIsSurfix(true);
                        } else {
                            countField.setIsSurfix(false);
                        }
                    }
                } else {
                    countField.setHasUnitName(true);
                    countField.setIsSurfix(true);
                    countField.setUnitName("%");
                }

                mCountFields.add(countField);
            } else if (field.getType().equals(Field.Type.calculation)) {
                HBDebug.v("kim", "calculation field:" + JsonParser.toJson(field));
                if (((CalculationField) field).getConfiguration() != null) {
                    if (((CalculationField) field).getConfiguration().getDisplayode().equals("number")) {
                        CountField countField = new CountField(field.getName());
                        countField.setAttachField(field.is_attach_field());
                        String type = null;
                        if (mCustomizationAppResult != null) {
                            type = mCustomizationAppResult.getFieldsStats().get(String.valueOf(field.getFieldId()));
                            if (type != null && !type.isEmpty()) {
                                Stats.Select select = new Stats.Select();
                                select.setField(String.valueOf(field.getFieldId()));
                                select.setAggregation(type);
                                selects.add(select);
                                countField.setHasSelected(true);
                                if (!hasStats) {
                                    hasStats = true;
                                }
                            }
                        }
                        countField.setFieldId(field.getFieldId());
                        if (Config.fieldStats == null) {
                            setErrorView("网络错误");
                            return;
                        }
                        List<FieldStats.Stats> fieldStats = Config.fieldStats.getNumber();
                        for (FieldStats.Stats stats : fieldStats) {
                            CountField.CountType countType = new CountField.CountType();
                            countType.setTypeName(stats.getTitle());
                            countType.setTypeSign(stats.getStats());
                            if (type != null && !type.isEmpty() && type.equals(stats.getStats())) {
                                countType.setIsSelected(true);
                            } else if (type == null && stats.getStats() == null) {
                                countType.setIsSelected(true);
                            }
                            countField.addOrderItem(countType);
                        }
                        mCountFields.add(countField);
                    }
                }
            }
        }
        // An empty list means the table has no field that can be counted.
        if (mCountFields.size() == 0) {
            setErrorView(getResources().getString(R.string.no_count_field));
        } else {
            // Only fields with a saved aggregation are requested; setCountFields then writes each
            // value into that field's selected option.
            if (hasStats) {
                Stats stats = new Stats();
                stats.setSelect(selects);
                if (mFilterAnd != null) {
                    stats.setFilter(mFilterAnd);
                } else {
                    stats.setViewId(String.valueOf(mViewId));
                }
                HBDebug.v("kim", "stats:" + JsonParser.toJson(stats));
                Bratelin.itemHelper.getTableStats(mAppId, stats, new NetDataLoaderCallback<Stats.StatsResult[]>() {
                    @Override
                    public void onLoadDataFinished(Stats.StatsResult[] object) {
                        setCountFields(object);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        if (e == null) {
                            setErrorView(getResources().getString(R.string.network_request_error));
                        } else {
                            setErrorView(e.getMessage());
                        }
                    }

                });
            } else {
                // With nothing saved there are no values to fetch, so the groups are shown
                // straight away.
                mAdapter.setValues(mCountFields);
                mExpandableListView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Matches results to fields by numeric id. Example: a Select with field "12" and value "3.5"
     * sets "3.5" on the selected CountType of the field with id 12. Null or empty values are
     * skipped, and the literal "null" becomes an empty string.
     */
    private void setCountFields(Stats.StatsResult[] object) {
        for (CountField countField : mCountFields) {
            for (int i = 0; i < object.length; i++) {
                ArrayList<Stats.Select> selects = object[i].getSelect();
                for (Stats.Select select : selects) {
                    // The field id comes back as a string and is parsed to a number for the
                    // comparison.
                    long field = Long.valueOf(select.getField());
                    String value = select.getValue();
                    if (value != null && !value.isEmpty()) {
                        if (countField.getFieldId() == field) {
                            List<CountField.CountType> countTypes = countField.getCountTypeList();
                            for (CountField.CountType countType : countTypes) {
                                if (countType.isSelected()) {
                                    if (value != null && !value.isEmpty() && !value.equals("null")) {
                                        countType.setValue(value);
                                    } else {
                                        countType.setValue("");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        mAdapter.setValues(mCountFields);
        mExpandableListView.setAdapter(mAdapter);
    }

    /**
     * Requests the value of one option only; the CountField and CountType are captured so the
     * reply updates exactly the row that was tapped.
     */
    private void requestSingleStats(final int groupPosition, final int childPosition) {
        final CountField countField = mCountFields.get(groupPosition);
        final CountField.CountType countType = countField.getCountTypeList().get(childPosition);
        ArrayList<Stats.Select> selects = new ArrayList<Stats.Select>();
        // An option with a null sign is sent with an empty aggregation string.
        if (countType.getTypeSign() == null) {
            Stats.Select select = new Stats.Select();
            select.setField(String.valueOf(countField.getFieldId()));
            select.setAggregation("");
            selects.add(select);
        } else {
            Stats.Select select = new Stats.Select();
            select.setField(String.valueOf(countField.getFieldId()));
            select.setAggregation(countType.getTypeSign());
            selects.add(select);
        }
        Stats stats = new Stats();
        stats.setSelect(selects);
        if (mFilterAnd != null) {
            stats.setFilter(mFilterAnd);
        } else {
            stats.setViewId(String.valueOf(mViewId));
        }
        Bratelin.itemHelper.getTableStats(mAppId, stats, new NetDataLoaderCallback<Stats.StatsResult[]>() {
            @Override
            public void onLoadDataFinished(Stats.StatsResult[] object) {
                countField.setIsUpdating(false);
                // A null, empty or select-less reply shows a blank value; otherwise the first
                // Select of the first result is used.
                if (object == null || object.length == 0 || object[0].getSelect().isEmpty()) {
                    countType.setValue("");
                } else {
                    countType.setValue(object[0].getSelect().get(0).getValue());
                }
                mAdapter.notifyDataSetChanged();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                if (e == null) {
                    setErrorView(getResources().getString(R.string.network_request_error));
                } else {
                    setErrorView(e.getMessage());
                }
            }

        });
    }

    /**
     * Index of the last group tapped, or -1 before any tap; onGroupClick collapses it when a
     * different group is tapped.
     */
    private int lastClickPosition = -1;

    /**
     * -1 means no default group, and onGroupClick then skips collapsing it.
     */
    private int defaultExpandIndex = -1;

    /**
     * 分组的点击事件。展开一级分组
     */
    private ExpandableListView.OnGroupClickListener onOrderGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        // Keeps at most one tapped group open. Example: tapping 0 expands 0, tapping 2 expands 2
        // and collapses 0, and tapping 2 again collapses it. Returning true stops the list from
        // toggling the group a second time.
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (defaultExpandIndex != -1) {
                if (defaultExpandIndex != groupPosition) {
                    parent.collapseGroup(defaultExpandIndex);
                }
            }
            if (mExpandableListView.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                parent.expandGroup(groupPosition);
            }
            if (lastClickPosition != -1) {
                if (lastClickPosition != groupPosition) {
                    parent.collapseGroup(lastClickPosition);
                }
            }
            lastClickPosition = groupPosition;
            return true;
        }
    };

    // 二级item的点击事件
    private ExpandableListView.OnChildClickListener onOrderGroupChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Tapping the option that is already selected does nothing and leaves the event to the
            // list.
            CountField.CountType countType = mCountFields.get(groupPosition).getCountTypeList().get(childPosition);
            if (countType.isSelected()) {
                return false;
            }
            // The selection changes and the group is flagged as updating before the request goes
            // out, so the row changes at once; the success reply clears the flag.
            mAdapter.setSelected(groupPosition, childPosition);
            mCountFields.get(groupPosition).setIsUpdating(true);
            mAdapter.notifyDataSetChanged();
            requestSingleStats(groupPosition, childPosition);
            return true;
        }
    };

    /**
     * Example: a 1080-pixel-wide screen gives 1080 / 4.5 = 240, truncated to an int.
     */
    private int getLeftPadding() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Long width = Long.valueOf(dm.widthPixels);
        return (int) (width / 4.5);
    }

    private int getStatusHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; the method returns 0 if it cannot
        // be found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_item_list_count;
    }

    /**
     * Sets or clears only the translucent status bar flag and leaves the other window flags as
     * they are.
     */
    @Override
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The dim area outside the content is the only view that closes the screen.
        case R.id.exit_layout:
            finish();
            break;
        }
    }

    /**
     * Reruns the whole chain; requestCountedField clears mCountFields before rebuilding, so groups
     * are not duplicated.
     */
    @Override
    public void onRefresh() {
        requestUserAppStats();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation must be set right after super.finish so the exit transition uses it.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
