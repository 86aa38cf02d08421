/*
 * Lets the user build a record filter for one table in a dialog fragment, then hand it back, save
 * it as a named view, or delete an existing view. onCreate reads the arguments and starts a
 * cache-first table load. In filter mode, fields passed in go straight to the adapter; otherwise a
 * range request follows, and dealFieldValues turns its result into mFieldList plus two arrays of
 * preset and is-set entries aligned with the list's non-system tail. CustomFilterAdapter shows
 * these as groups in an ExpandableListView, and child taps toggle selections on the shared field
 * objects. On save, initViewFilter ANDs every field's filter items into one Filter for
 * ViewPublish.
 */
package com.bratelin.fragments.filter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.fragments.filter.base.BaseDialogFragment;
import com.bratelin.manager.ViewManager;
import com.bratelin.model.ScreeningApp;
import com.bratelin.model.appvalue.field.AppValueCalculationField;
import com.bratelin.model.appvalue.field.AppValueCategoryField;
import com.bratelin.model.appvalue.field.AppValueContactField;
import com.bratelin.model.appvalue.field.AppValueCreatedByField;
import com.bratelin.model.appvalue.field.AppValueCreatedOnField;
import com.bratelin.model.appvalue.field.AppValueDateField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueFileField;
import com.bratelin.model.appvalue.field.AppValueImageField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.field.AppValueNumberField;
import com.bratelin.model.appvalue.field.AppValueRelationshipField;
import com.bratelin.model.appvalue.field.AppValueTextField;
import com.bratelin.model.appvalue.value.AppValueCalculationValue;
import com.bratelin.model.appvalue.value.AppValueCategoryValue;
import com.bratelin.model.appvalue.value.AppValueDateValue;
import com.bratelin.model.appvalue.value.AppValueImageValue;
import com.bratelin.model.appvalue.value.AppValueNumberValue;
import com.bratelin.model.appvalue.value.AppValueRelationshipValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;
import com.bratelin.model.appvalue.value.AppValueTextValue;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.model2.config.ItemFieldConfig;
import com.bratelin.model2.config.base.BaseConfig;
import com.bratelin.model2.config.base.BaseConfig.BaseSet;
import com.bratelin.model2.config.base.BaseFilter;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.ViewPublish;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ViewFilterSearchRelateAppActivity;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.range.DateRange;
import com.jalsalio.sdk.domain.field.range.IntegerInRange;
import com.jalsalio.sdk.domain.field.range.NumberRange;
import com.jalsalio.sdk.domain.field.range.StringInRange;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义过滤器
 *
 */
public class ViewFilterCustomFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys read in onCreate next to literal keys such as "intentAppIdKey" and
     * "intentAppFilterKey". INTENT_KEY_FILTER has the same text as the literal used there for the
     * previous filter JSON, and INTENT_KEY_VIEW_PERMISSION is read only in update mode.
     */
    public static final String INTENT_KEY_FILTER_NAME = "intentKeyFilterName";
    public static final String INTENT_KEY_FILTER = "intentKeyFilter";
    public static final String INTENT_KEY_VIEW_ID = "intentKeyViewId";
    public static final String INTENT_KEY_VIEW_OPERATION = "intentKeyViewOperation";
    public static final String INTENT_KEY_VIEW_PERMISSION = "intentKeyViewPermission";
    public static final String INTENT_KEY_FROM_WEB = "intentKeyWeb";
    public static final String INTENT_KEY_FROM_SHARE = "intentKeyShare";
    /**
     * Values for mOperation. FILTER returns the edited fields to the caller. UPDATE shows the
     * delete button and fills the naming dialog with the current name. CREATE uses the same naming
     * dialog, but its submit is accepted only once hasValues is true.
     */
    public static final int OPERATION_FILTER = 1;
    public static final int OPERATION_UPDATE = 2;
    public static final int OPERATION_CREATE = 3;

    private int mAppId;                                    // 应用ID
    private int mSpaceId;                                // 空间ID
    private int mViewId;                                // 视图ID
    /**
     * Static, so one value is shared by every instance and outlives this one. onCreate sets it
     * from the arguments, and the save dialog replaces it with the trimmed typed name before
     * validating it.
     */
    private static String mViewName;                    // 视图名称
    private int mTypeCode;
    private String mSelectedFilterString;                // 返回的过滤器
    /**
     * Group data for the list. In filter mode it starts as the list from the arguments; otherwise
     * dealFieldValues replaces it. When system fields are present they sit at the front, and the
     * adapter is told how many.
     */
    private ArrayList<AppValueField> mFieldList;        // 所有字段
    /**
     * Aligned with the non-system tail of mFieldList: slot i belongs to mFieldList entry i plus
     * the system field count. A slot is null when that field type gets no presets. It is null
     * until set from the arguments or by dealFieldValues.
     */
    AppValueField configPresetFields[];                // 预先设置好的数据
    /**
     * -1 means no group is known to be open. expandOrcollapse closes this group before opening
     * another, so taps keep at most one group open.
     */
    private int mLastExpandItem = -1;                    // 监听上一个展开的Item
    /**
     * Set by the last group tap. It is read by expandOrcollapse and by the relationship search,
     * which uses it as an index into mFieldList.
     */
    private int mSelectedGroupItem = -1;                // 选中的Item
    private View mFragmentView;
    private ExpandableListView mListView;                // 展示列表
    private CustomFilterAdapter mAdapter;                // 适配器
    private ProgressBar mProgressBar;                    // 读取数据等待框
    private ViewPublish.Permission mPermission = ViewPublish.Permission.PRIVATE;    // 私有或者公有
    /**
     * Filled by dealWithAftarTable with the quick filter field ids, or else with the table's
     * displayed and hidden filter field ids.
     */
    private List<String> mFilterIdList = new LinkedList<String>();        // 需要展示的Id
    /**
     * Kept up to date by the global layout listener registered in onCreateView.
     */
    private boolean isSoftKeyboard = false;                // 是否出现软键盘
    /**
     * Holds a deferred step. A group tap while the keyboard is up stores EXPAND_OR_COLLAPSE. Once
     * the layout listener sees the keyboard closed, it runs the toggle and resets this to DEFAULT.
     */
    private Action mAction = Action.DEFAULT;            // 执行动作
    /**
     * Same alignment as configPresetFields; each slot carries the empty and not-empty choices for
     * one non-system field.
     */
    AppValueIsSetField configtIsSetFields[];            // 预设为空非空
    private int mOperation = -1;                        // 过滤/修改/创建
    /**
     * Largest visible-frame bottom seen so far, taken as the window height with the keyboard
     * closed.
     */
    private int mFramentLayoutHeight;                    //碎片布局的高度
    private AlertDialog mDialog;                        //弹出框
    private TextView mDeleteViewTextView;                //删除视图
    private ProgressDialog mProgressDialog;
    private ItemFieldConfig mItemFieldConfig = null;    // 每个字段的配置信息
    private Table mTable;
    private ScreeningApp mScreeningApp;
    /**
     * Gates submit in create mode and decides the right button colour set in onCreate.
     */
    private boolean hasValues; //是否有任何设置
    private boolean mIsFromWeb = false;
    private boolean mIsFromShare = false;
    /**
     * Per-group child counts copied from the adapter after each setValues. The child click handler
     * reads [g][0] and [g][1] as boundaries between kinds of children. For a contact group with
     * [g][1] = 2, child 3 selects the field's own user at index 3 - 2 = 1.
     */
    private int mChildsCount[][] = null;
    /**
     * Holds the onCreate timestamp until sleep() turns it into elapsed milliseconds.
     */
    private long time;

    /**
     * Handed to CustomFilterAdapter at construction. This fragment's implementation redraws a
     * group after a child changes and opens the relationship search; onChange does nothing.
     */
    public interface TitleChangeListener {
        void onChange(boolean hasValues);

        void onChildChanged(int groupId, int childId);

        void onClickRelationship();
    }

    /**
     * Only DEFAULT and EXPAND_OR_COLLAPSE are assigned in this class.
     */
    enum Action {
        DEFAULT, BACK, SUBMIT, EXPAND_OR_COLLAPSE
    }

    /**
     * Non-null when the caller passed quick filter configs. dealFieldValues then keeps only the
     * listed fields, and a filter-mode submit goes through WidgetDataChange instead of
     * finishFilter.
     */
    private ArrayList<QuickFilter.Config> mQuickFilterList;


    /**
     * The framework recreates fragments through this no-argument constructor, so all state travels
     * in the arguments Bundle set by newInstance.
     */
    public ViewFilterCustomFragment() {

    }

    /**
     * onCreate dereferences getArguments() without a null check, so callers must go through here
     * with a Bundle.
     */
    public static ViewFilterCustomFragment newInstance(Bundle bundle) {
        ViewFilterCustomFragment f = new ViewFilterCustomFragment();
        f.setArguments(bundle);
        return f;
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start of the interval measured by sleep().
        time = System.currentTimeMillis();


        // Unchecked cast, so the caller must store an ArrayList of AppValueField or nothing. A
        // non-null list combined with OPERATION_FILTER later bypasses the range request.
        mFieldList = (ArrayList<AppValueField>) getArguments().getSerializable("intentAppFilterKey");

        mQuickFilterList = (ArrayList<QuickFilter.Config>) getArguments().getSerializable("INTENT_KEY_QUICK_FILTER");

        // Read as Object[] and copied element by element into a typed array. When the key is
        // missing, configPresetFields stays null.
        Object[] objects = (Object[]) getArguments().getSerializable("intentAppFilterPresetKey");

        //获取预设好的信息
        if (objects != null) {
            configPresetFields = new AppValueField[objects.length];
            for (int i = 0; i < objects.length; i++) {
                configPresetFields[i] = (AppValueField) objects[i];
            }
        }

        // Same element-by-element copy for the is-set entries.
        Object[] isSetObjects = (Object[]) getArguments().getSerializable("intentAppFilterIsSetKey");
        if (isSetObjects != null) {
            configtIsSetFields = new AppValueIsSetField[isSetObjects.length];
            for (int i = 0; i < isSetObjects.length; i++) {
                configtIsSetFields[i] = (AppValueIsSetField) isSetObjects[i];
            }
        }


        mSelectedFilterString = getArguments().getString("intentKeyFilter");
        mAppId = getArguments().getInt("intentAppIdKey");
        mSpaceId = getArguments().getInt("intentSpaceIdKey");
        mIsFromWeb = getArguments().getBoolean(INTENT_KEY_FROM_WEB, false);
        mIsFromShare = getArguments().getBoolean(INTENT_KEY_FROM_SHARE, false);

        mViewName = getArguments().getString(INTENT_KEY_FILTER_NAME);
        mViewId = getArguments().getInt(INTENT_KEY_VIEW_ID);
        mOperation = getArguments().getInt(INTENT_KEY_VIEW_OPERATION);
        mTypeCode = getArguments().getInt("intentTableTypeCode", 0);


        // Only update mode reads a permission. Any value other than the PUBLIC name keeps PRIVATE.
        if (mOperation == OPERATION_UPDATE) {
            String permission = getArguments().getString(INTENT_KEY_VIEW_PERMISSION);
            if (ViewPublish.Permission.PUBLIC.toString().equals(permission)) {
                mPermission = ViewPublish.Permission.PUBLIC;
            }
        } else if (mOperation == OPERATION_CREATE) {     //设置底部按钮为灰色
            // hasValues is still false at this point, so this passes true.
            setRightButtonColor(!hasValues);
        }

        // Shown while a view is being updated; the delete error path also dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);

        // Created here rather than in onCreateView, so the async table and range callbacks always
        // find an adapter.
        mAdapter = new CustomFilterAdapter(getActivity(), mTitleChangeListener);

        int appid = getArguments().getInt("intentAppIdKey");

        // Per-type presets and empty/not-empty choices come from JSON kept in shared preferences.
        // Without it, mItemFieldConfig stays null: getConfigPresetFieldByType then returns null,
        // and getConfigIsSetFieldByType returns a field with no values.
        String itemFieldStr = SharedPreferenceUtil.getInstance().getString("itemFieldLayout");

        if (itemFieldStr != null && !itemFieldStr.isEmpty()) {
            mItemFieldConfig = JsonParser.fromJson(itemFieldStr, ItemFieldConfig.class);
        }

        // Starts the chain that fills the adapter: first the table, then either the passed fields
        // or the range request.
        getAppFields(appid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.fragment_view_filter_custom, container, false);
        mListView = (ExpandableListView) mFragmentView.findViewById(R.id.listView);

        mListView.setBackgroundResource(R.color.white);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);

        // 设置点击监听事件
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true below replaces the list's own expand handling with
                // expandOrcollapse. While the keyboard is up, the toggle is deferred: hiding the
                // keyboard changes the layout, and the layout listener then performs it.
                mSelectedGroupItem = groupPosition;
                if (isSoftKeyboard) {
                    mAction = Action.EXPAND_OR_COLLAPSE;
                    hidenSoftKeyboard();
                } else {
                    expandOrcollapse();
                }
                return true;
            }
        });

        // 设置点击监听事件

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Preset field for this group. The contact, date and calculation branches read
                // preset entries from it by offset.
                AppValueField appValueField = mAdapter.getGroup(groupPosition);
                AppValueField configField = mAdapter.getPresetField(groupPosition);
                mAdapter.getIsSetField(groupPosition);
                // Each list-based branch toggles membership in the field's selected values, so
                // tapping a child twice adds it and then removes it.
                if (appValueField instanceof AppValueContactField) { // 人员的操作
                    EventLogAgent.insertEventLog("v4_filter_contact_use",
                            String.valueOf(mSpaceId), String.valueOf(mAppId));
                    AppValueContactField contactField = (AppValueContactField) appValueField;

                    // Children before [g][1] are presets, read from the preset field at the same
                    // index. Later children are the field's own users, shifted back by [g][1].
                    if (childPosition < mChildsCount[groupPosition][1]) { // 预设

                        User user = ((AppValueContactField) configField).getValue(childPosition);
                        if (contactField.getSelectedValues().contains(user)) {
                            contactField.getSelectedValues().remove(user);
                        } else {
                            contactField.getSelectedValues().add(user);
                        }
                    } else {

                        User user = contactField.getValue(childPosition - mChildsCount[groupPosition][1]);
                        if (contactField.getSelectedValues().contains(user)) {
                            contactField.getSelectedValues().remove(user);
                        } else {
                            contactField.getSelectedValues().add(user);
                        }
                    }
                } else if (appValueField instanceof AppValueCategoryField) { // 分类的操作
                    EventLogAgent.insertEventLog("v4_filter_category_use",
                            String.valueOf(mSpaceId), String.valueOf(mAppId));
                    AppValueCategoryField categoryField = (AppValueCategoryField) appValueField;
                    AppValueCategoryValue value = categoryField.getValue(childPosition);
                    if (categoryField.getSelectedValues().contains(value)) {
                        categoryField.getSelectedValues().remove(value);
                    } else {
                        categoryField.getSelectedValues().add(value);
                    }
                } else if (appValueField instanceof AppValueCreatedByField) { // created by的操作
                    EventLogAgent.insertEventLog("v4_filter_createdby_use",
                            String.valueOf(mSpaceId), String.valueOf(mAppId));
                    AppValueCreatedByField createdByField = (AppValueCreatedByField) appValueField;
                    User user = createdByField.getValue(childPosition);
                    if (createdByField.getSelectedValues().contains(user)) {
                        createdByField.getSelectedValues().remove(user);
                    } else {
                        createdByField.getSelectedValues().add(user);
                    }
                } else if (appValueField instanceof AppValueDateField) { // 日期的操作
                    EventLogAgent.insertEventLog("v4_filter_date_use",
                            String.valueOf(mSpaceId), String.valueOf(mAppId));
                    AppValueDateField dateField = (AppValueDateField) appValueField;

                    dateField.getSelectedValues();

                    // Group 1 is the created-on field when the list starts with the five system
                    // fields. Its last two children are the blank values appended in
                    // dealFieldValues and do nothing here; with [1][0] = 5, children 3 and 4 are
                    // skipped.
                    if (groupPosition == 1) {

                        if (childPosition == mChildsCount[groupPosition][0] - 2
                                || childPosition == mChildsCount[groupPosition][0] - 1) {
                            // 手动设置日期

                        } else {
                            if (dateField.getSelectedValue() != null && dateField.getSelectedValue().getLabel() != null
                                    && dateField.getSelectedValue().getLabel().equals(((AppValueDateValue) appValueField.getValue(childPosition)).getLabel())) {
                                dateField.setSelectedValue(null);
                            } else {
                                dateField.setSelectedValue(((AppValueDateValue) appValueField.getValue(childPosition)));
                                dateField.getSelectedValues().setStartDate(null);
                                dateField.getSelectedValues().setEndDate(null);
                            }


                        }

                    } else {

                        // Other date groups split their children: those below [g][0] come from the
                        // field's own values, and those from [g][0] up to [g][1] come from the
                        // preset field at childPosition - [g][0]. With [g][0] = 2, child 3 reads
                        // preset 1.
                        if (childPosition < mChildsCount[groupPosition][0]) {

                            // 快捷日期

                            if (dateField.getSelectedValue() != null && dateField.getSelectedValue().getLabel() != null
                                    && dateField.getSelectedValue().getLabel().equals(((AppValueDateValue) appValueField.getValue(childPosition)).getLabel())) {
                                dateField.setSelectedValue(null);
                            } else {
                                dateField.setSelectedValue(((AppValueDateValue) appValueField.getValue(childPosition)));
                                dateField.getSelectedValues().setStartDate(null);
                                dateField.getSelectedValues().setEndDate(null);
                            }
                        } else if (childPosition < mChildsCount[groupPosition][1]) { //预设日期

                            if (childPosition == (mChildsCount[groupPosition][0] + mChildsCount[groupPosition][1] - 2)) {
                                // 手动设置日期

                            } else if (childPosition == (mChildsCount[groupPosition][0] + mChildsCount[groupPosition][1] - 1)) {

                            }

                            // Here the label is compared against the preset entry, not against the
                            // field's own value list.
                            if (dateField.getSelectedValue() != null && dateField.getSelectedValue().getLabel() != null
                                    && dateField.getSelectedValue().getLabel().equals(((AppValueDateValue) configField.getValue(childPosition - mChildsCount[groupPosition][0])).getLabel())) {
                                dateField.setSelectedValue(null);
                            } else {
                                dateField.setSelectedValue(((AppValueDateValue) configField.getValue(childPosition - mChildsCount[groupPosition][0])));
                                dateField.getSelectedValues().setStartDate(null);
                                dateField.getSelectedValues().setEndDate(null);
                            }
                        }
                    }



                } else if (appValueField instanceof AppValueCalculationField) { // 计算的操作

                    EventLogAgent.insertEventLog("v4_filter_calculate_use", String.valueOf(mSpaceId),
                            String.valueOf(mAppId));

                    // The calculation's selection is the field's single value via
                    // getValue/setValue rather than a selected list. The start and end dates are
                    // still cleared on its selected values object.
                    AppValueCalculationField calculationField = (AppValueCalculationField) appValueField;

                    AppValueCalculationValue selectedAppValueCalculationValue = calculationField.getValue();

                    // Same split as for dates: own values below [g][0], and presets offset by
                    // [g][0] below [g][1].
                    if (childPosition < mChildsCount[groupPosition][0]) {
                        // 快捷日期
                        if (selectedAppValueCalculationValue != null && selectedAppValueCalculationValue.getLabel() != null
                                && selectedAppValueCalculationValue.getLabel().equals(((AppValueCalculationValue) appValueField.getValue(childPosition)).getLabel())) {
                            calculationField.setValue(null);
                        } else {
                            calculationField.setValue(((AppValueCalculationValue) appValueField.getValue(childPosition)));
                            calculationField.getSelectedValues().setStartDate(null);
                            calculationField.getSelectedValues().setEndDate(null);
                        }

                    } else if (childPosition < mChildsCount[groupPosition][1]) { //预设日期

                        if (childPosition == (mChildsCount[groupPosition][0] + mChildsCount[groupPosition][1] - 2)) {
                            ;
                        } else if (childPosition == (mChildsCount[groupPosition][0] + mChildsCount[groupPosition][1] - 1)) {
                        }

                        if (selectedAppValueCalculationValue != null && selectedAppValueCalculationValue.getLabel() != null
                                && selectedAppValueCalculationValue.getLabel().equals(((AppValueCalculationValue) configField.getValue(childPosition - mChildsCount[groupPosition][0])).getLabel())) {
                            calculationField.setValue(null);
                        } else {
                            calculationField.setValue(((AppValueCalculationValue) configField.getValue(childPosition - mChildsCount[groupPosition][0])));
                            calculationField.getSelectedValues().setStartDate(null);
                            calculationField.getSelectedValues().setEndDate(null);
                        }
                    }
                } else if (appValueField instanceof AppValueImageField) {

                    // 图片的操作
                    EventLogAgent.insertEventLog("V4_FILTER_IMAGE_USE",
                            String.valueOf(mSpaceId), String.valueOf(mAppId));

                    // Image groups have two fixed children: 0 toggles UNCOMPLETE and 1 toggles
                    // COMPLETE. Tapping the active one resets to NULL, so at most one of the two
                    // states is set.
                    if (childPosition == 0) {
                        if (appValueField.getIsSet() == AppValueField.Set.UNCOMPLETE) {
                            appValueField.setIsSet(AppValueField.Set.NULL);
                        } else {
                            appValueField.setIsSet(AppValueField.Set.UNCOMPLETE);
                        }
                    } else if (childPosition == 1) {
                        if (appValueField.getIsSet() == AppValueField.Set.COMPLETE) {
                            appValueField.setIsSet(AppValueField.Set.NULL);
                        } else {
                            appValueField.setIsSet(AppValueField.Set.COMPLETE);
                        }
                    }

                }

                else if (appValueField instanceof AppValueCreatedOnField){ //createOn字段
                    // Only an event is logged; no selection changes before the group is redrawn.
                    EventLogAgent.insertEventLog("v4_filter_createdon_use", String.valueOf(mSpaceId),
                            String.valueOf(mAppId));
                } else {
                    // Other field classes return false here. That skips the logging and redraw
                    // below and leaves the click to the list view's default handling.
                    return false;
                }

                // Extra event keyed on the declared type, reached only after a branch above
                // handled the click. A calculation field therefore logs both a calculate event and
                // a calculation event.
                switch (appValueField.getType()) {
                    case text: {
                        EventLogAgent.insertEventLog("V4_FILTER_TEXT_USE", String.valueOf(mSpaceId),
                                String.valueOf(mAppId));
                    }
                    break;

                    case number: {
                        EventLogAgent.insertEventLog("v4_filter_number_use", String.valueOf(mSpaceId),
                                String.valueOf(mAppId));
                    }
                    break;

                    case calculation: {
                        EventLogAgent.insertEventLog("v4_filter_calculation_use", String.valueOf(mSpaceId),
                                String.valueOf(mAppId));
                    }
                    break;

                    case relation: {
                        EventLogAgent.insertEventLog("v4_filter_relationship_use", String.valueOf(mSpaceId),
                                String.valueOf(mAppId));
                    }
                    break;

                }

                // Collapsing and re-expanding the group makes the list rebuild its child views, so
                // the toggled selection shows.
                parent.collapseGroup(groupPosition);
                parent.expandGroup(groupPosition);
                return true;
            }
        });

        // Detects the soft keyboard from the window size. The largest visible-frame bottom seen is
        // taken as the closed height, and any smaller bottom means the keyboard covers part of the
        // window. Bottoms of 1920 then 1100 mark it shown; a later 1920 marks it hidden and runs
        // any deferred toggle.
        mFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 应用可以显示的区域。此处包括应用占用的区域，包括标题栏不包括状态栏
                mFragmentView.getWindowVisibleDisplayFrame(r);

                if (mFramentLayoutHeight < r.bottom) {
                    mFramentLayoutHeight = r.bottom;
                }
                // 若相等，则说明软键盘被收起
                if (mFramentLayoutHeight == r.bottom) {
                    isSoftKeyboard = false;
                    if (mAction == Action.EXPAND_OR_COLLAPSE) {
                        mAction = Action.DEFAULT;
                        expandOrcollapse();
                    }
                } else {
                    isSoftKeyboard = true;
                }
            }
        });
        // The delete control gets a listener and becomes visible only in update mode.
        mDeleteViewTextView = (TextView) mFragmentView.findViewById(R.id.view_filter_custom_delete);
        // 编辑模式
        if (mOperation == OPERATION_UPDATE) {
            mDeleteViewTextView.setOnClickListener(this);
            mDeleteViewTextView.setVisibility(View.VISIBLE);
        } else {
            mDeleteViewTextView.setVisibility(View.GONE);
        }
        mListView.setAdapter(mAdapter);
        return mFragmentView;
    }

    /**
     * Accordion toggle for mSelectedGroupItem. An open group is closed and forgotten. Otherwise,
     * the last opened group is closed first if its index is still within the group count, and the
     * new group is expanded and remembered.
     */
    private void expandOrcollapse() {
        // 如果点击的当前选项已经展开，才可以关闭
        if (mListView.isGroupExpanded(mSelectedGroupItem)) {
            mListView.collapseGroup(mSelectedGroupItem);
            mLastExpandItem = -1;
        } else {
            // 防止遍历越界
            if (mLastExpandItem >= 0 && mLastExpandItem < mListView.getCount()) {
                mListView.collapseGroup(mLastExpandItem);
            }
            mListView.expandGroup(mSelectedGroupItem, true);
            mLastExpandItem = mSelectedGroupItem;
        }
    }

    /**
     * 读应用数据范围
     */
    private void requestItemRange() {
        // Loads the per-field range data for the table. mTable must already be set, which
        // dealWithAftarTable ensures before calling.
        Bratelin.itemHelper.getItemRange(mTable.getTableId(), mTypeCode, itemRangeCallback, errorListener);
    }

    /**
     * 应用数据范围请求回调
     */
    private DataLoaderCallback<ScreeningApp> itemRangeCallback = new DataLoaderCallback<ScreeningApp>() {

        @Override
        public void onLoadCacheFinished(ScreeningApp object) {
        }

        @Override
        public void onLoadDataFinished(ScreeningApp object) {
            if (isAdded()) {
                mScreeningApp = object;
                dealFieldValues();
            }
        }
    };

    /**
     * Range request failures are ignored, so the list keeps whatever it showed before.
     */
    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException e) {
        }
    };

    /**
     * Receives the relationship selection from the search activity; any result with RESULT_OK_CODE
     * is applied. The matching field's selected list is cleared and refilled in place, so the
     * object the adapter holds sees the change. Group 0 is then expanded and collapsed to make the
     * list redraw.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == ViewFilterSearchRelateAppActivity.RESULT_OK_CODE) {
            AppValueRelationshipField relateAppField = (AppValueRelationshipField) data
                    .getSerializableExtra("intentKeyRelateApp");
            for (int i = 0; i < mFieldList.size(); i++) {
                AppValueField f = mFieldList.get(i);
                if (f.getFieldId().equals(relateAppField.getFieldId())) {
                    ArrayList<AppValueRelationshipValue> selectedValues = (ArrayList<AppValueRelationshipValue>) f
                            .getSelectedValues();
                    selectedValues.clear();
                    if (relateAppField.getSelectedValues().size() > 0) {
                        selectedValues.addAll(relateAppField.getSelectedValues());
                    }
                    mListView.expandGroup(0);
                    mListView.collapseGroup(0);
                }
            }
        }
    }

    // 标题改变监听器
    private TitleChangeListener mTitleChangeListener = new TitleChangeListener() {
        @Override
        public void onChange(boolean hasChange) {
        }

        // Redraws after a child edit inside the adapter: it notifies the data change, then
        // collapses and re-expands the group so it stays open with fresh child views.
        @Override
        public void onChildChanged(int groupId, int childId) {
            mAdapter.notifyDataSetChanged();
            mListView.collapseGroup(groupId);
            mListView.expandGroup(groupId);
        }

        @Override
        public void onClickRelationship() {
            // Sends the mFieldList entry at mSelectedGroupItem, so the relationship group must
            // have been tapped before its child asks for the search. The result returns through
            // onActivityResult.
            Intent intent = new Intent();
            intent.setClass(getActivity(), ViewFilterSearchRelateAppActivity.class);
            intent.putExtra("intentKeyAppID", mTable.getTableId());
            intent.putExtra("intentKeyRelateApp", (Serializable) mFieldList
                    .get(mSelectedGroupItem));
            startActivityForResult(intent, 0);
        }
    };

    @Override
    public String getTitle() {
        // Web entry always shows the generic filter title. Otherwise the view name is used, or the
        // custom-filter title when the name is empty.
        String title = "";
        if (mIsFromWeb) {
            title = getString(R.string.filter);
        } else {
            if (!TextUtils.isEmpty(mViewName)) {
                title = mViewName;
            } else {
                title = getString(R.string.filter_custom);
            }
        }
        return title;
    }

    @Override
    public String getLeftIcon() {
        return "";
    }

    @Override
    public String getRightIcon() {
        return "&#xe605";
    }

    /**
     * Submit. Create mode is accepted only once hasValues is true, and a null field list does
     * nothing. Any field reporting isHasError blocks the submit with a toast. Filter mode returns
     * the fields: with quick filters they are broadcast through WidgetDataChange and the activity
     * finishes; otherwise finishFilter gets them with both arrays. Update and create modes open
     * the naming dialog.
     */
    @Override
    public void onRightIconClick(View view) {
        if (mOperation != OPERATION_CREATE || hasValues) {
            if (mFieldList != null) {
                for (int i = 0; i < mFieldList.size(); i++) {
                    if (mFieldList.get(i).isHasError()) {
                        HBToast.showToast(getString(R.string.error_filter_condition));
                        return;
                    }
                }
                if (mOperation == OPERATION_FILTER) {
                    if (mQuickFilterList != null) {
                        Intent intent = new Intent();
                        intent.putExtra("intentAppFilterKey", mFieldList);
                        intent.putExtra("intentAppFilterPresetKey", configPresetFields);
                        intent.putExtra("intentAppFilterIsSetKey", configtIsSetFields);
                        WidgetDataChange.getInstance().notifyUpdate(intent);
                        getActivity().finish();
                        return;
                    }

                    finishFilter(mFieldList, configPresetFields, configtIsSetFields);
                } else {

                    showDialog();
                }
            }
        }
    }

    /**
     * Builds the naming dialog: a name field filled in for update mode, a private/public toggle
     * only admins can click, and cancel and save buttons. Save trims the name and accepts 1 to 10
     * characters. "  Sales  " becomes "Sales" and is sent, while an 11-character name only shows a
     * toast and leaves the dialog open.
     */
    private void showDialog() {

        AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View viewDiaLayout = inflater.inflate(R.layout.dialogs_save_view, null);
        final TextView statuTv = (TextView) viewDiaLayout.findViewById(R.id.dialog_status1);
        final TextView btnTv;
        btnTv = (TextView) viewDiaLayout.findViewById(R.id.dialog_status2);
        btnTv.setTypeface(App.getInstance().getCommnonTypeface());
        final EditText dialogEditName = (EditText) viewDiaLayout.findViewById(R.id.dialog_edit_name);
        if (mOperation == OPERATION_UPDATE) {
            dialogEditName.setText(mViewName);
        }
        View stautsParent = viewDiaLayout.findViewById(R.id.dialog_status_layout);
        TextView cancelBtn = (TextView) viewDiaLayout.findViewById(R.id.dialog_cancel);
        TextView saveBtn = (TextView) viewDiaLayout.findViewById(R.id.dialog_save);

        statuTv.setTypeface(App.getInstance().getCommnonTypeface());
        if (isAdmin()) {
            statuTv.setTextColor(getResources().getColor(R.color.default_blue));
            stautsParent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips between PUBLIC and PRIVATE, logs which one was chosen, and restyles
                    // both views.
                    mPermission = (mPermission == ViewPublish.Permission.PUBLIC) ? ViewPublish.Permission.PRIVATE
                            : ViewPublish.Permission.PUBLIC;
                    if (mPermission == ViewPublish.Permission.PUBLIC) {
                        EventLogAgent.insertEventLog("v4_filter_edit_public_submit", String.valueOf(mSpaceId),
                                String.valueOf(mAppId));
                    } else {
                        EventLogAgent.insertEventLog("v4_filter_edit_private_submit", String.valueOf(mSpaceId),
                                String.valueOf(mAppId));
                    }
                    setViewStatus(statuTv, btnTv);
                }
            });
        } else {
            statuTv.setTextColor(getResources().getColor(R.color.gray_666666));
            statuTv.setText(Html.fromHtml("&#xe606"));
            btnTv.setTextColor(getResources().getColor(R.color.gray_666666));
            btnTv.setText(Html.fromHtml("&#xe61d"));
        }
        // Runs for admins and non-admins alike after the branch above, so the final styling
        // follows mPermission.
        setViewStatus(statuTv, btnTv);
        builder.setView(viewDiaLayout);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewName = dialogEditName.getText().toString().trim();
                if (TextUtils.isEmpty(mViewName)) {
                    HBToast.showToast(getResources().getString(R.string.filter_dialog_title_is_empter));
                } else if (mViewName.length() > 10) {
                    HBToast.showToast(getResources().getString(R.string.filter_dialog_title_is_big));
                } else {

                    updateFilter(mViewName);
                }
            }
        });
        // Assigned after the button listeners are set. Those listeners read the field only when
        // clicked, by which time it holds this dialog.
        mDialog = builder.create();
        mDialog.show();
    }


    /**
     * Marks the current permission in blue: the status view for PRIVATE, the button view for
     * PUBLIC, with the two glyphs swapped between them.
     */
    private void setViewStatus(TextView statuTv, TextView btnTv) {
        if (mPermission == ViewPublish.Permission.PRIVATE) {
            statuTv.setTextColor(getResources().getColor(R.color.default_blue));
            statuTv.setText(Html.fromHtml("&#xe606"));
            btnTv.setTextColor(getResources().getColor(R.color.gray_666666));
            btnTv.setText(Html.fromHtml("&#xe61d"));
        } else {
            statuTv.setTextColor(getResources().getColor(R.color.gray_666666));
            statuTv.setText(Html.fromHtml("&#xe61d"));
            btnTv.setTextColor(getResources().getColor(R.color.default_blue));
            btnTv.setText(Html.fromHtml("&#xe606"));
        }
    }

    /**
     * Combines the typed name, the chosen permission and the AND filter built from all fields.
     */
    private ViewPublish initViewPublish(String name) {
        ViewPublish vp = new ViewPublish();

        vp.setName(name);
        vp.setPermission(mPermission);
        Filter.And and = initViewFilter();
        vp.setFilter(and);
        return vp;
    }

    /**
     * Builds one AND of filter items. For every field it adds its screening item and its selected
     * item, then does the same for every non-null preset and is-set slot, skipping null items.
     * Returns null only when mFieldList is null; otherwise both arrays must be non-null, since
     * their lengths are read.
     */
    private Filter.And initViewFilter() {
        Filter.And filter = new Filter.And();
        if (mFieldList == null)
            filter = null;
        else {
            for (int i = 0; i < mFieldList.size(); i++) {
                Filter.FilterItem pushItem = mFieldList.get(i).getScreeningPushData();
                if (null != pushItem) {
                    filter.addAnd(pushItem);
                }
                Filter.FilterItem selectedPushItem = mFieldList.get(i).getSelectedPushData();
                if (null != selectedPushItem) {
                    filter.addAnd(selectedPushItem);
                }
            }
            for (int i = 0; i < configPresetFields.length; i++) {
                if (null != configPresetFields[i]) {
                    Filter.FilterItem pushItem = configPresetFields[i].getScreeningPushData();
                    if (null != pushItem) {
                        filter.addAnd(pushItem);
                    }
                    Filter.FilterItem selectedPushItem = configPresetFields[i].getSelectedPushData();
                    if (null != selectedPushItem) {
                        filter.addAnd(selectedPushItem);
                    }
                }
            }
            for (int i = 0; i < configtIsSetFields.length; i++) {
                if (null != configtIsSetFields[i]) {
                    Filter.FilterItem pushItem = configtIsSetFields[i].getScreeningPushData();
                    if (null != pushItem) {
                        filter.addAnd(pushItem);
                    }
                    Filter.FilterItem selectedPushItem = configtIsSetFields[i].getSelectedPushData();
                    if (null != selectedPushItem) {
                        filter.addAnd(selectedPushItem);
                    }
                }
            }
        }
        return filter;
    }

    /**
     * Restores the right button colour and leaves without returning any filter.
     */
    @Override
    public void onLeftIconClick(View view) {
        setRightButtonColor(false);
        popFragment();
    }

    private void hidenSoftKeyboard() {
        // Hides the keyboard for the activity's window. The layout listener then sees the full
        // height return and runs any deferred group toggle.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Only the delete control is handled. After confirmation, the view is deleted through
     * viewHelper, removed from ViewManager, and finishFilter() closes the screen. On failure, the
     * progress dialog is dismissed and an error toast is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_filter_custom_delete: {
                AlertDialog.Builder alertBuilder = HBUtils.getDialogBuilder(getActivity());
                alertBuilder.setMessage(getString(R.string.filter_is_delete_filter));
                alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bratelin.viewHelper.deleteView(mViewId,
                                new DataLoaderCallback<Long>() {
                                    @Override
                                    public void onLoadCacheFinished(Long object) {
                                    }

                                    @Override
                                    public void onLoadDataFinished(Long object) {
                                        // 删除指定的view
                                        ViewManager.getInstance().deleteView(mViewId);
                                        HBToast.showToast(getString(R.string.filter_delete_success));

                                        finishFilter();
                                    }
                                }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException e) {
                                mProgressDialog.dismiss();
                                HBToast.showToast(getString(R.string.filter_delete_error));
                            }
                        });
                    }
                });
                alertBuilder.show();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Rebuilds mFieldList from mTable and mScreeningApp. It restores earlier choices from
     * mSelectedFilterString and prepends five system fields when mTypeCode is 0. It then adds one
     * entry per table field, builds the preset and is-set arrays for the non-system tail, narrows
     * everything to the quick filter fields when there are any, and hands the result to the
     * adapter.
     */
    private void dealFieldValues() {

        mFieldList = new ArrayList<AppValueField>();    // 所有字段添加到这个列表，用于listView展示


        // 编辑模式下获取有值得那些字段
        Map<String, String> older = new HashMap<String, String>();
        Map<String, String> olderIsSet = new HashMap<String, String>();

        // Expects {"and":[{"field":...,"query":{...}}, ...]} and stores each element's whole JSON
        // text under its field key for filterParse later. Custom keys are normalised through
        // BigDecimal, so "123" and "123.0" both become "123" and match String.valueOf of a field
        // id.
        if (!TextUtils.isEmpty(mSelectedFilterString)) {
            try {
                JSONObject jsonObject = new JSONObject(mSelectedFilterString);
                JSONArray array = jsonObject.optJSONArray("and");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject = array.optJSONObject(i);
                        String key = jsonObject.optString("field");

                        if (!HBUtils.isSystemField(key)) {
                            key = String.valueOf(new BigDecimal(key).longValue());
                        }
                        jsonObject = jsonObject.optJSONObject("query");
                        String value = array.optJSONObject(i).toString();
                        // A repeated key whose query has "em" goes to olderIsSet; any other repeat
                        // overwrites older. For [{field 5, query in [1]}, {field 5, query em}],
                        // older keeps the first element and olderIsSet the second.
                        if (older.containsKey(key) && jsonObject.has("em")) {
                            olderIsSet.put(key, value);
                        } else {
                            older.put(key, value);
                        }
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged; entries stored before the error remain and are
                // still restored.
                e.printStackTrace();
            }
        }

        // Count of system fields at the front of mFieldList; the adapter and both preset arrays
        // are offset by it.
        int systemFieldNumber = 0;

        //如果是信息表
        if (mTypeCode == 0) {
            // 设置createBy字段
            systemFieldNumber += 5;
            // The five system fields are added in this order: created by, created on, updated by,
            // updated on, last activity on. The child click handler relies on created on being
            // group 1.
            AppValueCreatedByField createByField = new AppValueCreatedByField();
            createByField.setLabel(getString(R.string.filter_created_by));
            createByField.setFieldId("created_by");
            createByField.setType(AppValueField.Type.createdBy);
            List<User> users = new ArrayList<User>();
            //预设的创建人
            if (mItemFieldConfig != null) {

                // Each created-by preset becomes a placeholder user named by its title, and a
                // first "in" value of "myself" gives user id -1. Every system user preset must
                // carry a non-empty "in" list, since its first entry is read.
                List<BaseSet<StringInRange>> configCreatebByPresets = mItemFieldConfig.getSystemUser().getPreset();


                if (configCreatebByPresets != null && !configCreatebByPresets.isEmpty()) {

                    for (BaseSet<StringInRange> configCreatebByPreset : configCreatebByPresets) {

                        String title = configCreatebByPreset.getTitle();
                        BaseFilter<StringInRange> filter = configCreatebByPreset.getFilter();
                        User user = new User();
                        user.setName(title);
                        if ("myself".equals(filter.getQuery().getIn().get(0))) {
                            user.setUserId(-1);
                        }
                        users.add(user);
                    }


                }
            }

            // Real creators from the range data follow the presets, so child indexes in the click
            // handler cover both.
            if (mScreeningApp.getCreatedBys() != null && mScreeningApp.getCreatedBys().size() > 0) {
                for (User u : mScreeningApp.getCreatedBys()) {
                    users.add(u);
                }
            }
            createByField.setValues(users);
            // Restores the earlier selection for this key from the stored JSON element.
            if (older.get("created_by") != null) {
                try {
                    createByField.filterParse(older.get("created_by"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mFieldList.add(createByField);

            // 设置createOn字段
            AppValueDateField createOnField = new AppValueDateField();
            createOnField.setLabel(getString(R.string.filter_created_on));
            createOnField.setFieldId("created_on");
            createOnField.setType(AppValueField.Type.createdOn);

            // System date presets: a non-empty eq becomes a fixed value; otherwise gte and lte
            // become the start and end dates.
            if (mItemFieldConfig != null) {
                List<BaseSet<DateRange>> configDate = mItemFieldConfig.getSystemDate().getPreset();

                for (BaseSet<DateRange> baseSet : configDate) {

                    BaseFilter<DateRange> dateFilter = baseSet.getFilter();

                    AppValueDateValue preset = new AppValueDateValue();

                    preset.setLabel(baseSet.getTitle());

                    DateRange range = dateFilter.getQuery();

                    if (range.getEq() != null && !range.getEq().isEmpty()) {
                        preset.setValue(range.getEq());
                    } else {
                        preset.setStartDate(range.getGte());
                        preset.setEndDate(range.getLte());
                    }

                    createOnField.addValue(preset);
                }

            }
            // Two blank values always end the list, with or without config. The click handler
            // leaves the last two children of group 1 untouched.
            createOnField.addValue(new AppValueDateValue());
            createOnField.addValue(new AppValueDateValue());
            if (older.get("created_on") != null) {
                try {
                    createOnField.filterParse(older.get("created_on"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mFieldList.add(createOnField);

            // 设置updatedby字段
            AppValueCreatedByField updatedByField = new AppValueCreatedByField();
            updatedByField.setLabel(getString(R.string.filter_updated_by));
            updatedByField.setFieldId("updated_by");
            // Typed createdBy, so it gets the same adapter handling and click branch as created
            // by; its presets come from the same system user config.
            updatedByField.setType(AppValueField.Type.createdBy);
            users = new ArrayList<User>();
            //预设的更新人
            if (mItemFieldConfig != null) {

                List<BaseSet<StringInRange>> updateByPresets = mItemFieldConfig.getSystemUser().getPreset();

                if (updateByPresets != null && !updateByPresets.isEmpty()) {

                    for (BaseSet<StringInRange> updateByPreset : updateByPresets) {

                        String title = updateByPreset.getTitle();
                        BaseFilter<StringInRange> filter = updateByPreset.getFilter();
                        User user = new User();
                        user.setName(title);
                        if ("myself".equals(filter.getQuery().getIn().get(0))) {
                            user.setUserId(-1);
                        }
                        users.add(user);
                    }


                }
            }

            if (mScreeningApp.getUpdatedBys() != null && mScreeningApp.getUpdatedBys().size() > 0) {
                for (User u : mScreeningApp.getUpdatedBys()) {
                    users.add(u);
                }
            }
            updatedByField.setValues(users);
            if (older.get("updated_by") != null) {
                try {
                    updatedByField.filterParse(older.get("updated_by"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mFieldList.add(updatedByField);

            // 设置updateOn字段

            AppValueDateField updateOnDateField = new AppValueDateField();
            updateOnDateField.setLabel(getString(R.string.filter_update_on));
            updateOnDateField.setFieldId("updated_on");
            updateOnDateField.setType(AppValueField.Type.updatedOn);

            // Same system date presets and two trailing blank values as created on; only the id
            // and type differ.
            if (mItemFieldConfig != null) {
                List<BaseSet<DateRange>> configDate = mItemFieldConfig.getSystemDate().getPreset();

                for (BaseSet<DateRange> baseSet : configDate) {

                    BaseFilter<DateRange> dateFilter = baseSet.getFilter();

                    AppValueDateValue preset = new AppValueDateValue();

                    preset.setLabel(baseSet.getTitle());

                    DateRange range = dateFilter.getQuery();

                    if (range.getEq() != null && !range.getEq().isEmpty()) {
                        preset.setValue(range.getEq());
                    } else {
                        preset.setStartDate(range.getGte());
                        preset.setEndDate(range.getLte());
                    }

                    updateOnDateField.addValue(preset);
                }

            }
            updateOnDateField.addValue(new AppValueDateValue());
            updateOnDateField.addValue(new AppValueDateValue());
            if (older.get("updated_on") != null) {
                try {
                    updateOnDateField.filterParse(older.get("updated_on"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mFieldList.add(updateOnDateField);

            // 设置最后更新日期字段
            AppValueDateField lastActiviyOnDateField = new AppValueDateField();
            lastActiviyOnDateField.setLabel(getString(R.string.filter_last_update_date));
            lastActiviyOnDateField.setFieldId("last_activity_on");
            lastActiviyOnDateField.setType(AppValueField.Type.lastActivityOn);

            // Third copy of the system date setup, under the last activity id and type.
            if (mItemFieldConfig != null) {
                List<BaseSet<DateRange>> configDate = mItemFieldConfig.getSystemDate().getPreset();

                for (BaseSet<DateRange> baseSet : configDate) {

                    BaseFilter<DateRange> dateFilter = baseSet.getFilter();

                    AppValueDateValue preset = new AppValueDateValue();

                    preset.setLabel(baseSet.getTitle());

                    DateRange range = dateFilter.getQuery();

                    if (range.getEq() != null && !range.getEq().isEmpty()) {
                        preset.setValue(range.getEq());
                    } else {
                        preset.setStartDate(range.getGte());
                        preset.setEndDate(range.getLte());
                    }

                    lastActiviyOnDateField.addValue(preset);
                }

            }
            lastActiviyOnDateField.addValue(new AppValueDateValue());
            lastActiviyOnDateField.addValue(new AppValueDateValue());
            if (older.get("last_activity_on") != null) {
                try {
                    lastActiviyOnDateField.filterParse(older.get("last_activity_on"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mFieldList.add(lastActiviyOnDateField);
        }

        //1-获取该表的所有字段
        List<Field> fieldList = mTable.getFields();
        //2-获取该表所有字段支持的筛选条件
        List<AppValueField> filterFieldList = mScreeningApp.getFields();
        // Custom fields follow table order. For each table field, the range field with the same id
        // string is used when present. Otherwise an empty field of the matching type is built, so
        // fields without range data still appear.
        for (int i = 0; i < fieldList.size(); i++) {

            String customFieldId = String.valueOf(fieldList.get(i).getFieldId());

            boolean hasRangeField = false;
            // Stops at the first range field with a matching id.
            for (int j = 0; j < filterFieldList.size() && !hasRangeField; j++) {

                String rangeFieldId = String.valueOf(filterFieldList.get(j).getFieldId());
                if (rangeFieldId.equals(customFieldId)) {
                    // 如果是计算字段，需要根据不同的date类型和number类型 ,设置displayMode
                    if (fieldList.get(i).getType() == Field.Type.calculation) {
                        // The range field's display mode follows the table configuration: "number"
                        // gives number mode, and any other value gives date mode. The mode later
                        // decides whether date presets are built for the field.
                        CalculationField calculateField = (CalculationField) fieldList.get(i);
                        String calculationType = calculateField.getConfiguration().getDisplayModeType();
                        if (calculationType.equals("number")) {
                            ((AppValueCalculationField) filterFieldList.get(j)).setDisplayMode("number");
                        } else {
                            ((AppValueCalculationField) filterFieldList.get(j)).setDisplayMode("date");
                        }

                    }
                    // 编辑模式下保存之前选中的值
                    if (older.get(customFieldId) != null) {
                        try {
                            filterFieldList.get(j).filterParse(older.get(customFieldId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Shared filters hide calculation and attachment fields. hasRangeField is
                    // still set below, so no substitute is built for them.
                    if (mIsFromShare && (filterFieldList.get(j).getType().name().equals(Field.Type.calculation.name())
                                    || filterFieldList.get(j).isAttachField())) {
                        //分享的筛选器界面不显示计算字段和附件字段
                    } else {
                        mFieldList.add(filterFieldList.get(j));
                    }
                    hasRangeField = true;
                }
            }

            // Field types without a case here leave field null and are dropped. Location reuses
            // the text field class under the location type.
            if (!hasRangeField) {         // 如果在range中没有，自己造一个
                AppValueField field = null;
                switch (fieldList.get(i).getType()) {
                    case date:
                        field = new AppValueDateField();
                        field.setType(AppValueField.Type.date);
                        break;
                    case text:
                        field = new AppValueTextField();
                        field.setType(AppValueField.Type.text);
                        break;
                    case number:
                        field = new AppValueNumberField();
                        field.setType(AppValueField.Type.number);
                        break;
                    case calculation:
                        CalculationField calculateField = (CalculationField) fieldList.get(i);
                        field = new AppValueCalculationField(calculateField.getConfiguration().getDisplayode());
                        field.setType(AppValueField.Type.calculation);
                        break;
                    case relation:
                        field = new AppValueRelationshipField();
                        field.setType(AppValueField.Type.relation);
                        break;
                    case image:
                        field = new AppValueImageField();
                        field.setType(AppValueField.Type.image);
                        break;
                    case file:
                        field = new AppValueFileField();
                        field.setType(AppValueField.Type.file);
                        break;
                    case category:
                        field = new AppValueCategoryField();
                        field.setType(AppValueField.Type.category);
                        break;
                    case user:
                        field = new AppValueContactField();
                        field.setType(AppValueField.Type.user);
                        break;
                    case location:
                        field = new AppValueTextField();
                        field.setType(AppValueField.Type.location);
                        break;
                    default:
                        break;
                }
                if (field != null) {
                    field.setFieldId(String.valueOf(fieldList.get(i).getFieldId()));
                    field.setLabel(fieldList.get(i).getName());
                    field.setIsAttachField(fieldList.get(i).is_attach_field());
                }
                // 编辑模式下保存之前选中的值
                if (field != null && older.get(customFieldId) != null) {
                    try {
                        field.filterParse(older.get(customFieldId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                HBDebug.v("filter_debug", "mIsFromShare:" + mIsFromShare + " " + (field == null ? "" : field.getType().name()));
                if (field == null || (mIsFromShare && (field.getType().name().equals(Field.Type.calculation.name()) || field.isAttachField()))) {
                    //分享的筛选器界面不显示计算字段和附件
                } else {
                    HBDebug.v("filter_debug", "fieldName:" + JsonParser.toJson(field));
                    mFieldList.add(field);
                }
            }
        }

        //配置预设的一些字段
        configtIsSetFields = new AppValueIsSetField[mFieldList.size() - systemFieldNumber];
        // The arrays cover only the non-system tail. With mTypeCode 0 and twelve list entries,
        // both get seven slots, and slot 0 belongs to mFieldList entry 5.
        configPresetFields = new AppValueField[mFieldList.size() - systemFieldNumber];
        for (int i = 0; i < configtIsSetFields.length; i++) {
            configPresetFields[i] = getConfigPresetFieldByType(mFieldList.get(i + systemFieldNumber));
            configtIsSetFields[i] = getConfigIsSetFieldByType(mFieldList.get(i + systemFieldNumber));
            String fieldId = mFieldList.get(i + systemFieldNumber).getFieldId();
            // getConfigIsSetFieldByType never returns null, so this test always passes. The
            // restore prefers the "em" element kept in olderIsSet and falls back to the field's
            // main element.
            if (configtIsSetFields[i] != null) {
                if (olderIsSet.get(fieldId) != null) {
                    try {
                        configtIsSetFields[i].filterParse(olderIsSet.get(fieldId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (older.get(fieldId) != null) {
                    try {
                        configtIsSetFields[i].filterParse(older.get(fieldId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //快捷筛选跳到筛选器界面
        if (mQuickFilterList != null) {
            // Keeps quick filter configs whose field id is in mFieldList, in quick filter order.
            // If none match, a toast is shown and the activity finishes before the adapter
            // receives any data.
            List<QuickFilter.Config> mergeQuickAndFieldList = new ArrayList<QuickFilter.Config>();
            for (int i = 0; i < mQuickFilterList.size(); i++) {
                String quickFieldId = mQuickFilterList.get(i).getFieldId();
                for (int j = 0; j < mFieldList.size(); j++) {
                    if (quickFieldId.equals(mFieldList.get(j).getFieldId())) {
                        mergeQuickAndFieldList.add(mQuickFilterList.get(i));
                        break;
                    }
                }
            }

            if (mergeQuickAndFieldList.isEmpty()) {
                ToastUtil.showToast(getContext(), getString(R.string.widget_filter_is_empty), Toast.LENGTH_LONG);
                getActivity().finish();
                return;
            } else {

                //系统字段有创建日期、更新日期、修改日期和创建人
                List<AppValueField> newFieldList = new ArrayList<AppValueField>();
                // The new list puts matched system fields first, then matched custom fields, with
                // fresh arrays for the custom ones only. For quick ids [created_on, 42,
                // updated_by, 77], the list becomes created_on, updated_by, 42, 77 with a system
                // count of 2, and array slots 0 and 1 hold the entries for 42 and 77.
                int quickSystemFieldNumber = 0;
                for (int i = 0; i < mergeQuickAndFieldList.size(); i++) {
                    String quickFieldId = mergeQuickAndFieldList.get(i).getFieldId();
                    if (HBUtils.isSystemField(quickFieldId)) {
                        for (int j = 0; j < mFieldList.size(); j++) {
                            if (mFieldList.get(j).getFieldId().equals(quickFieldId)) {
                                quickSystemFieldNumber += 1;
                                newFieldList.add(mFieldList.get(j));
                                break;
                            }
                        }
                    }
                }

                int count = 0;
                AppValueField newPreset[] = new AppValueField[mergeQuickAndFieldList.size() - quickSystemFieldNumber];
                AppValueIsSetField newIsSet[] = new AppValueIsSetField[mergeQuickAndFieldList.size() - quickSystemFieldNumber];
                for (int t = 0; t < configtIsSetFields.length; t++) {
                    if (configtIsSetFields[t].getFieldId().endsWith("28518754")) {
                        HBDebug.v("filter_debug", "configtIsSetFields1:" + JsonParser.toJson(configtIsSetFields[t]));
                    }
                }
                for (int i = 0; i < mergeQuickAndFieldList.size(); i++) {
                    String quickFieldId = mergeQuickAndFieldList.get(i).getFieldId();
                    if (!HBUtils.isSystemField(quickFieldId)) {
                        for (int j = 0; j < mFieldList.size(); j++) {
                            if (mFieldList.get(j).getFieldId().equals(quickFieldId)) {
                                newFieldList.add(mFieldList.get(j));
                                break;
                            }
                        }
                        // The preset search stops at the first match. The is-set search below runs
                        // through all slots, so its last match wins.
                        for (int j = 0; j < configPresetFields.length; j++) {
                            if (configPresetFields[j] != null) {
                                if (configPresetFields[j].getFieldId().equals(quickFieldId)) {
                                    newPreset[count] = configPresetFields[j];
                                    break;
                                }
                            }
                        }
                        for (int j = 0; j < configtIsSetFields.length; j++) {
                            if (configtIsSetFields[j] != null) {
                                if (configtIsSetFields[j].getFieldId().equals(quickFieldId)) {
                                    newIsSet[count] = configtIsSetFields[j];
                                }
                            }
                        }
                        // count advances once per custom quick id, keeping both arrays aligned
                        // with the custom part of the new list.
                        count++;
                    }
                }

                // Cleared and refilled rather than replaced, so the same list object is kept.
                mFieldList.clear();
                mFieldList.addAll(newFieldList);
                configPresetFields = newPreset;
                configtIsSetFields = newIsSet;
                for (int t = 0; t < configtIsSetFields.length; t++) {
                    if (configtIsSetFields[t].getFieldId().endsWith("28518754")) {
                        HBDebug.v("filter_debug", "configtIsSetFields20:" + JsonParser.toJson(configtIsSetFields[t]));
                    }
                }
                // The adapter below receives the quick system count instead of five.
                systemFieldNumber = quickSystemFieldNumber;

            }
        }
        HBDebug.v("filter_debug", "configPresetFields:" + JsonParser.toJson(configPresetFields));
        HBDebug.v("filter_debug", "configtIsSetFields:" + JsonParser.toJson(configtIsSetFields));
        for (int t = 0; t < configtIsSetFields.length; t++) {
            if (configtIsSetFields[t].getFieldId().endsWith("28518754")) {
                HBDebug.v("filter_debug", "configtIsSetFields2:" + JsonParser.toJson(configtIsSetFields[t]));
            }
        }
        // mChildsCount must be refreshed after every setValues, since the click handler indexes it
        // by group position.
        mAdapter.setValues(mFieldList, configPresetFields, configtIsSetFields, systemFieldNumber);
        mChildsCount = mAdapter.getChildsCount();
        mListView.setAdapter(mAdapter);
    }

    /**
     * 给每个类型设置预置的值
     *
     * @param appValueFiel
     * @return
     */
    private AppValueField getConfigPresetFieldByType(AppValueField appValueFiel) {

        // Returns null for null input, when mItemFieldConfig is null, for number-mode calculations,
        // and for types without a case here. Every matched case reads mItemFieldConfig, which is
        // set only when the stored layout string is not empty.
        AppValueField configPresetField = null;
        if (appValueFiel != null && mItemFieldConfig != null) {
            AppValueField.Type type = appValueFiel.getType();
            switch (type) {
                case text:
                case location: {
                    // Text and location share the text presets. Each preset's "in" strings are
                    // joined with single spaces, so ["a","b"] becomes "a b", and the last appended
                    // space is removed. A null or empty query leaves the preset without a value.
                    configPresetField = new AppValueTextField();
                    configPresetField.clearValues();
                    BaseConfig<StringInRange> textConfig = mItemFieldConfig.getText();
                    List<BaseSet<StringInRange>> textSet = textConfig.getPreset();
                    if (textSet != null && textSet.size() != 0) {
                        for (BaseSet<StringInRange> baseSet : textSet) {
                            BaseFilter<StringInRange> filter = baseSet.getFilter();
                            AppValueTextValue preset = new AppValueTextValue();
                            preset.setLabel(baseSet.getTitle());
                            StringInRange range = filter.getQuery();
                            if (null != range && !range.getIn().isEmpty()) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < range.getIn().size(); i++) {
                                    sb.append(range.getIn().get(i)).append(" ");
                                }
                                sb.deleteCharAt(sb.length() - 1);
                                preset.setValue(sb.toString());
                            }
                            configPresetField.addValue(preset);
                        }
                    }
                }
                break;

                case number: {
                    // -1 is read as absent. A set eq gives a fixed value; otherwise lte and gte
                    // become the upper and lower bounds. With eq -1, gte 10 and lte 20, the preset
                    // gets from "10" and to "20".
                    configPresetField = new AppValueNumberField();
                    configPresetField.clearValues();
                    BaseConfig<NumberRange> numberConfig = mItemFieldConfig.getNumber();
                    List<BaseSet<NumberRange>> numberSet = numberConfig.getPreset();
                    if (numberSet != null && numberSet.size() != 0) {
                        for (BaseSet<NumberRange> baseSet : numberSet) {
                            BaseFilter<NumberRange> filter = baseSet.getFilter();
                            AppValueNumberValue preset = new AppValueNumberValue();
                            preset.setLabel(baseSet.getTitle());
                            NumberRange number = filter.getQuery();
                            if (number.getEq() != -1) {
                                preset.setValue(String.valueOf(number.getEq()));
                            } else {
                                if (number.getLte() != -1) {
                                    preset.setTo(String.valueOf(number.getLte()));
                                }
                                if (number.getGte() != -1) {
                                    preset.setFrom(String.valueOf(number.getGte()));
                                }
                            }
                            configPresetField.addValue(preset);
                        }
                    }
                }
                break;

                case calculation: {
                    String modeType = ((AppValueCalculationField) appValueFiel).getDisplayMode();
                    // Number-mode calculations get no presets, so the result stays null.
                    if (modeType.equals("number")) {
                        // 暂时我们没有处理number类型。
                    } else {
                        // Date-mode calculations reuse the date presets; the two blank values are
                        // added only when presets exist.
                        configPresetField = new AppValueCalculationField(modeType);
                        BaseConfig<DateRange> calculateDate = mItemFieldConfig.getDate();
                        List<BaseSet<DateRange>> calculateDateSet = calculateDate.getPreset();
                        if (calculateDateSet != null && calculateDateSet.size() != 0) {
                            for (BaseSet<DateRange> baseSet : calculateDateSet) {
                                BaseFilter<DateRange> dateFilter = baseSet.getFilter();
                                AppValueCalculationValue calculationValue = new AppValueCalculationValue();
                                calculationValue.setLabel(baseSet.getTitle());
                                DateRange range = dateFilter.getQuery();
                                if (range.getEq() != null && !range.getEq().isEmpty()) {
                                    calculationValue.setValue(range.getEq());
                                } else {
                                    calculationValue.setStartDate(range.getGte());
                                    calculationValue.setEndDate(range.getLte());
                                }
                                configPresetField.addValue(calculationValue);
                            }
                            configPresetField.addValue(new AppValueCalculationValue());
                            configPresetField.addValue(new AppValueCalculationValue());
                        }
                    }
                }
                break;

                case relation: {
                    // Each id in a preset's "in" list becomes a relationship value with that item
                    // id. With no presets, a single default value is added through
                    // addDefaultValue.
                    configPresetField = new AppValueRelationshipField();
                    BaseConfig<IntegerInRange> relationConfig = mItemFieldConfig.getRelation();
                    List<BaseSet<IntegerInRange>> relationSet = relationConfig.getPreset();
                    if (relationSet != null && relationSet.size() != 0) {
                        for (BaseSet<IntegerInRange> baseSet : relationSet) {
                            BaseFilter<IntegerInRange> relationFilter = baseSet.getFilter();
                            IntegerInRange range = relationFilter.getQuery();
                            if (range != null && range.getIn().size() > 0) {
                                for (int i = 0; i < range.getIn().size(); i++) {
                                    AppValueRelationshipValue value = new AppValueRelationshipValue();
                                    value.setItemId(Integer.valueOf(range.getIn().get(i).toString()));
                                    configPresetField.addValue(value);
                                }
                            }
                        }
                    } else {
                        ((AppValueRelationshipField) configPresetField).addDefaultValue(new AppValueRelationshipValue());
                    }
                }
                break;

                case date: {
                    // As for calculations: eq gives a fixed value, otherwise gte and lte give a
                    // range, and two blank values follow only when presets exist.
                    configPresetField = new AppValueDateField();
                    BaseConfig<DateRange> dateConfig = mItemFieldConfig.getDate();
                    List<BaseSet<DateRange>> dateSet = dateConfig.getPreset();
                    if (dateSet != null && dateSet.size() != 0) {
                        for (BaseSet<DateRange> baseSet : dateSet) {
                            BaseFilter<DateRange> dateFilter = baseSet.getFilter();
                            AppValueDateValue preset = new AppValueDateValue();
                            preset.setLabel(baseSet.getTitle());
                            DateRange range = dateFilter.getQuery();
                            if (range.getEq() != null && !range.getEq().isEmpty()) {
                                preset.setValue(range.getEq());
                            } else {
                                preset.setStartDate(range.getGte());
                                preset.setEndDate(range.getLte());
                            }
                            configPresetField.addValue(preset);
                        }
                        configPresetField.addValue(new AppValueDateValue());
                        configPresetField.addValue(new AppValueDateValue());
                    }
                }
                break;

                case category: {
                    // Each category id becomes its own value labelled with the preset title, so a
                    // preset listing three ids shows three children.
                    configPresetField = new AppValueCategoryField();
                    BaseConfig<IntegerInRange> config = mItemFieldConfig.getCategory();
                    List<BaseSet<IntegerInRange>> set = config.getPreset();
                    if (set != null && set.size() != 0) {
                        for (BaseSet<IntegerInRange> baseSet : set) {

                            BaseFilter<IntegerInRange> categoryFilter = baseSet.getFilter();

                            IntegerInRange range = categoryFilter.getQuery();

                            if (range != null && !range.getIn().isEmpty()) {

                                Integer[] selectedValues = new Integer[range.getIn().size()];
                                for (int i = 0; i < range.getIn().size(); i++) {

                                    selectedValues[i] = range.getIn().get(i);

                                    AppValueCategoryValue preset = new AppValueCategoryValue();
                                    preset.setLabel(baseSet.getTitle());
                                    preset.setId(range.getIn().get(i));
                                    configPresetField.addValue(preset);
                                }
                            }
                        }
                    }
                }
                break;

                case image: {
                    // Each id is stored as a string value labelled with the preset title.
                    configPresetField = new AppValueImageField();
                    BaseConfig<IntegerInRange> config = mItemFieldConfig.getImage();
                    List<BaseSet<IntegerInRange>> set = config.getPreset();
                    if (set != null && set.size() != 0) {
                        for (BaseSet<IntegerInRange> baseSet : set) {
                            BaseFilter<IntegerInRange> imageFilter = baseSet.getFilter();
                            IntegerInRange range = imageFilter.getQuery();
                            if (range != null && range.getIn().size() > 0) {
                                for (int i = 0; i < range.getIn().size(); i++) {
                                    AppValueImageValue value = new AppValueImageValue();
                                    value.setValue(range.getIn().get(i).toString());
                                    value.setLabel(baseSet.getTitle());
                                    configPresetField.addValue(value);
                                }
                            }
                        }
                    }
                }
                break;

                case user: {
                    // The literal "myself" gives user id -1; any other entry is parsed as an
                    // integer into the user's id.
                    configPresetField = new AppValueContactField();
                    BaseConfig<StringInRange> config = mItemFieldConfig.getUser();
                    List<BaseSet<StringInRange>> set = config.getPreset();
                    if (set != null && set.size() != 0) {
                        for (BaseSet<StringInRange> baseSet : set) {
                            BaseFilter<StringInRange> userFilter = baseSet.getFilter();
                            StringInRange range = userFilter.getQuery();
                            if (range.getIn() != null && !range.getIn().isEmpty()) {
                                for (int i = 0; i < range.getIn().size(); i++) {
                                    User user = new User();
                                    user.setName(baseSet.getTitle());
                                    if (range.getIn().get(i).equals("myself")) {
                                        user.setUserId(-1);
                                    } else {
                                        user.setId(Integer.parseInt(range.getIn().get(i)));
                                    }
                                    configPresetField.addValue(user);
                                }
                            }
                        }
                    }
                }
                break;

                case file: {
                    // Built like the image presets, with image value objects placed inside a file
                    // field.
                    configPresetField = new AppValueFileField();
                    BaseConfig<IntegerInRange> config = mItemFieldConfig.getFile();
                    List<BaseSet<IntegerInRange>> set = config.getPreset();
                    if (set != null && set.size() != 0) {
                        for (BaseSet<IntegerInRange> baseSet : set) {
                            BaseFilter<IntegerInRange> fileFilter = baseSet.getFilter();
                            IntegerInRange range = fileFilter.getQuery();
                            if (range != null && range.getIn().size() > 0) {
                                for (int i = 0; i < range.getIn().size(); i++) {
                                    AppValueImageValue value = new AppValueImageValue();
                                    value.setValue(range.getIn().get(i).toString());
                                    value.setLabel(baseSet.getTitle());
                                    configPresetField.addValue(value);
                                }
                            }
                        }
                    }
                }
                break;

                default:
                    break;
            }
            // The preset takes the source field's id, which the quick filter narrowing matches on.
            if (configPresetField != null) {
                configPresetField.setFieldId(appValueFiel.getFieldId());
            }
        }

        return configPresetField;
    }

    private AppValueIsSetField getConfigIsSetFieldByType(AppValueField appValueFiel) {

        // Takes a non-null field and always returns a new is-set field carrying its id, with no
        // values when mItemFieldConfig is null. Each configured preset becomes a value that is
        // true when the preset query's isEm() is false and false when it is true.
        AppValueField.Type type = appValueFiel.getType();

        AppValueIsSetField configIsSet = new AppValueIsSetField();
        configIsSet.setFieldId(appValueFiel.getFieldId());
        if (mItemFieldConfig == null) {
            return configIsSet;
        }

        switch (type) {

            case text:
            case location: {

                BaseConfig<StringInRange> textConfig = mItemFieldConfig.getText();
                List<BaseSet<StringInRange>> textEmSet = textConfig.getEm();

                if (textEmSet != null && textEmSet.size() != 0) {
                    for (BaseSet<StringInRange> baseSet : textEmSet) {

                        BaseFilter<StringInRange> filter = baseSet.getFilter();

                        AppValueSetValue isSetValue = new AppValueSetValue();

                        isSetValue.setLabel(baseSet.getTitle());

                        isSetValue.setValue(!filter.getQuery().isEm());

                        configIsSet.addValue(isSetValue);
                    }
                }

            }
            break;
            case number:
            case calculation: {
                // Calculation fields use the number choices whatever their display mode.
                BaseConfig<NumberRange> numberConfig = mItemFieldConfig.getNumber();
                List<BaseSet<NumberRange>> numberSet = numberConfig.getEm();
                if (numberSet != null && numberSet.size() != 0) {
                    for (BaseSet<NumberRange> baseSet : numberSet) {

                        BaseFilter<NumberRange> filter = baseSet.getFilter();

                        AppValueSetValue isSetValue = new AppValueSetValue();

                        isSetValue.setLabel(baseSet.getTitle());

                        isSetValue.setValue(!filter.getQuery().isEm());

                        configIsSet.addValue(isSetValue);
                    }
                }

            }
            break;

            case relation: {
                BaseConfig<IntegerInRange> relationConfig = mItemFieldConfig.getRelation();
                List<BaseSet<IntegerInRange>> relationSet = relationConfig.getEm();
                if (relationSet != null && relationSet.size() != 0) {
                    for (BaseSet<IntegerInRange> baseSet : relationSet) {

                        BaseFilter<IntegerInRange> filter = baseSet.getFilter();

                        AppValueSetValue isSetValue = new AppValueSetValue();

                        isSetValue.setLabel(baseSet.getTitle());

                        isSetValue.setValue(!filter.getQuery().isEm());

                        configIsSet.addValue(isSetValue);
                    }
                }

            }
            break;

            case date: {
                BaseConfig<DateRange> dateConfig = mItemFieldConfig.getDate();
                List<BaseSet<DateRange>> dateIsSet = dateConfig.getEm();
                if (dateIsSet != null && dateIsSet.size() != 0) {
                    for (BaseSet<DateRange> baseSet : dateIsSet) {

                        BaseFilter<DateRange> filter = baseSet.getFilter();

                        AppValueSetValue isSetValue = new AppValueSetValue();

                        isSetValue.setLabel(baseSet.getTitle());

                        isSetValue.setValue(!filter.getQuery().isEm());

                        configIsSet.addValue(isSetValue);
                    }
                }

            }
            break;

            case category: {

                BaseConfig<IntegerInRange> categoryConfig = mItemFieldConfig.getCategory();
                List<BaseSet<IntegerInRange>> categoryIsSet = categoryConfig.getEm();
                if (categoryIsSet != null && categoryIsSet.size() != 0) {
                    for (BaseSet<IntegerInRange> baseSet : categoryIsSet) {
                        BaseFilter<IntegerInRange> filter = baseSet.getFilter();

                        AppValueSetValue isSetValue = new AppValueSetValue();

                        isSetValue.setLabel(baseSet.getTitle());

                        isSetValue.setValue(!filter.getQuery().isEm());

                        configIsSet.addValue(isSetValue);
                    }
                }

            }
            break;

            case image: {

                BaseConfig<IntegerInRange> imageConfig = mItemFieldConfig.getImage();
                List<BaseSet<IntegerInRange>> imageIsSet = imageConfig.getEm();
                if (imageIsSet != null && imageIsSet.size() != 0) {
                    for (BaseSet<IntegerInRange> baseSet : imageIsSet) {
                        BaseFilter<IntegerInRange> filter = baseSet.getFilter();
                        AppValueSetValue isSetValue = new AppValueSetValue();

                        isSetValue.setLabel(baseSet.getTitle());

                        isSetValue.setValue(!filter.getQuery().isEm());

                        configIsSet.addValue(isSetValue);
                    }
                }

            }
            break;

            case user: {
                BaseConfig<StringInRange> userConfig = mItemFieldConfig.getUser();
                List<BaseSet<StringInRange>> userIsSet = userConfig.getEm();
                if (userIsSet != null && userIsSet.size() != 0) {
                    for (BaseSet<StringInRange> baseSet : userIsSet) {
                        BaseFilter<StringInRange> filter = baseSet.getFilter();

                        AppValueSetValue isSetValue = new AppValueSetValue();

                        isSetValue.setLabel(baseSet.getTitle());

                        isSetValue.setValue(!filter.getQuery().isEm());

                        configIsSet.addValue(isSetValue);
                    }
                }

            }
            break;

            case file: {
                BaseConfig<IntegerInRange> fileConfig = mItemFieldConfig.getFile();
                List<BaseSet<IntegerInRange>> fileIsSet = fileConfig.getEm();
                if (fileIsSet != null && fileIsSet.size() != 0) {
                    for (BaseSet<IntegerInRange> baseSet : fileIsSet) {
                        BaseFilter<IntegerInRange> filter = baseSet.getFilter();

                        AppValueSetValue isSetValue = new AppValueSetValue();

                        isSetValue.setLabel(baseSet.getTitle());

                        isSetValue.setValue(!filter.getQuery().isEm());

                        configIsSet.addValue(isSetValue);
                    }
                }

            }
            break;

            default:
                break;

        }

        return configIsSet;
    }

    /**
     * Turns time from the onCreate timestamp into elapsed milliseconds and sleeps for what remains
     * of 300 ms. An elapsed 120 ms gives a 180 ms sleep; 300 ms or more gives none. It blocks the
     * calling thread.
     */
    private void sleep() {
        time = System.currentTimeMillis() - time;

        if (time < 300) {
            try {
                Thread.sleep(300 - time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Used for both update and create modes with mViewId. On success both dialogs close and
     * finishCeatedView receives the view id. On error only the progress dialog closes and the
     * message is toasted, so the naming dialog stays open for another try.
     */
    private void updateFilter(String viewName) {
        mProgressDialog.show();
        ViewPublish viewPublish = initViewPublish(viewName);
        Bratelin.viewHelper.updateView(mViewId, viewPublish, new DataLoaderCallback<ViewPublish>() {
            @Override
            public void onLoadDataFinished(ViewPublish object) {
                mProgressDialog.dismiss();
                mDialog.dismiss();
                finishCeatedView(mViewId);

            }

            @Override
            public void onLoadCacheFinished(ViewPublish object) {
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                mProgressDialog.dismiss();
                HBToast.showToast(e.getMessage());
            }
        });
    }

    /**
     * Filter-mode path for quick filters when fields were passed in. It counts quick filter ids
     * that are system fields present in mFieldList and passes that count to the adapter. The
     * adapter treats that many leading entries as system fields, so the passed list is expected to
     * start with them, as dealFieldValues arranges.
     */
    private void setQuickFilterAdapter() {
        int systemFieldNumber = 0;
        for (int i = 0; i < mQuickFilterList.size(); i++) {
            String fieldId = mQuickFilterList.get(i).getFieldId();
            boolean isSystemField = HBUtils.isSystemField(fieldId);
            if (isSystemField) {
                for (int j = 0; j < mFieldList.size(); j++) {
                    if (mFieldList.get(j).getFieldId().equals(fieldId)) {
                        systemFieldNumber += 1;
                        break;
                    }
                }
            }
        }
        mAdapter.setValues(mFieldList, configPresetFields, configtIsSetFields, systemFieldNumber);
        mChildsCount = mAdapter.getChildsCount();
        mListView.setAdapter(mAdapter);
    }

    private void getAppFields(int appId) {


        // Cache-first load: the cached table and the network table each call dealWithAftarTable,
        // so it can run twice. Each run appends to mFilterIdList again and, outside filter mode,
        // requests range data again.
        Bratelin.tableHelper.getTableCacheFirst(appId, mTypeCode, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadDataFinished(Table table) {
                mTable = table;
                dealWithAftarTable();

            }
            @Override
            public void onLoadCacheFinished(Table table) {
                mTable = table;
                dealWithAftarTable();
            }
        }, new ErrorListener() {
            // Failures show a message and the list stays empty.
            @Override
            public void onErrorOccured(HBException e) {
                HBToast.showToast(e.getMessage());
            }
        });

    }



    /**
     * Runs once a table is known; a null table does nothing.
     */
    private void dealWithAftarTable() {
        if (mTable != null) {
            if (mQuickFilterList != null) {
                for (int i = 0; i < mQuickFilterList.size(); i++) { //快捷筛选跳到筛选器界面
                    mFilterIdList.add(mQuickFilterList.get(i).getFieldId());
                }
            } else {
                // Without quick filters, the table's shown and hidden filter field ids are both
                // collected.
                if (mTable.getDisplayFilterFieldIds() != null)
                    mFilterIdList.addAll(mTable.getDisplayFilterFieldIds());
                if (mTable.getHiddenFilterFieldIds() != null)
                    mFilterIdList.addAll(mTable.getHiddenFilterFieldIds());
            }
            // With OPERATION_FILTER, fields passed in the arguments are shown as they are,
            // together with their preset arrays. Every other case builds the list from freshly
            // requested range data.
            if (mFieldList != null && mOperation == OPERATION_FILTER) {    //过滤模式下直接使用传入的字段
                if (mQuickFilterList != null) {
                    setQuickFilterAdapter();
                } else {
                    // Information tables use the adapter's three-argument setValues; other table
                    // types pass 0 system fields explicitly.
                    if (mTypeCode == 0) {
                        mAdapter.setValues(mFieldList, configPresetFields, configtIsSetFields);
                    } else {
                        mAdapter.setValues(mFieldList, configPresetFields, configtIsSetFields, 0);
                    }
                    mChildsCount = mAdapter.getChildsCount();
                    mListView.setAdapter(mAdapter);
                }
            } else {
                requestItemRange();
            }
        }
    }

}
