/*
 * Builds a dashboard filter control whose input depends on the field type of the widget's first
 * option: free text, a two-bound number range, or a read-only field that opens a picker. setWidget
 * must run before layout and view creation, because mOption drives the choice of layout, the init
 * method and the dialog. Defaults come from FilterWidgetHelper when the view is built, and are
 * kept in fields so the picker dialogs can open with them preselected. Each user action ends in a
 * doSearch method. That method asks the helper for a filter map and passes it, with the widget id,
 * to the FilterWidgetListener.
 */
package com.bratelin.dashboard.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.bratelin.R;
import com.bratelin.dashboard.adapter.FilterDialogListAdapter.FilterListItem;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.FilterWidgetListener;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetFilterUpateListener;
import com.bratelin.dashboard.widgets.helper.FilterWidgetHelper;
import com.bratelin.dashboard.widgets.helper.WidgetUtils;
import com.bratelin.dashboard.widgets.model.Category;
import com.bratelin.dashboard.widgets.model.DateType;
import com.bratelin.dashboard.widgets.model.ListDateType;
import com.bratelin.dashboard.widgets.view.DateFilterBottomSheetDialog;
import com.bratelin.dashboard.widgets.view.ListFilterBottomSheetDialog;
import com.bratelin.dashboard.widgets.view.OnDateFilterDialogListener;
import com.bratelin.dashboard.widgets.view.OnFilterDialogListener;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Item;
import com.bratelin.model2.User;
import com.bratelin.model2.dashboard.widget.FilterWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.FilterWidgetOption;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.DoubleNumUtil;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.Field;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterWidgetView extends AbstractWidget implements OnFilterDialogListener, OnDateFilterDialogListener,
        DatePickerDialog.OnDateSetListener, WidgetFilterUpateListener {

    /**
     * First option of the widget, cast to FilterWidgetOption; it stays null when the widget has no
     * options, and then no view is built.
     */
    private FilterWidgetOption mOption;

    private EditText mSearchKey;
    private CommonIconTextView mSearchIcon;
    private CommonIconTextView mSelectDownIcon;
    private CommonIconTextView mClearIcon;
    private EditText mSearchNumber1;
    private EditText mSearchNumber2;
    /**
     * Entries of the week, month, quarter or year list; each holds a "value" used for the title
     * and a "true_value" object with "begin" and "end" bounds, and dialog choices index into this
     * array by position.
     */
    private JSONObject[] mDates;
    /**
     * Default user selection from the helper; row 0 is shown in the field and the whole array
     * seeds the user dialog on first open.
     */
    private User[][]     mUsers;
    /**
     * Category rows from the helper: the last row is the default selection shown at start, and the
     * second-to-last row is searched when mapping dialog picks back to categories.
     */
    private Category[][] mCategories;
    /**
     * Relation rows from the helper: the last row is the default selection shown at start, and row
     * 0 is searched when mapping dialog picks back to items.
     */
    private Item[][]     mRelationItems;

    /**
     * Created lazily on first open and reused afterwards, so preset data is only applied at
     * creation and later openings keep the dialog's own selection.
     */
    private ListFilterBottomSheetDialog mFilterBottomSheetDialog ;
    private FilterWidgetListener        mFilterWidgetListener;
    private DateFilterBottomSheetDialog mDateFilterBottomSheetDialog ;
    /**
     * Fill-in choice for file and image fields: 0 unfilled, 1 filled, -1 none; the list dialog is
     * preselected with it only when it is not -1.
     */
    private int mFillIn = -1;

    /**
     * Last relative date chosen for a user_define date filter; passed back into the date dialog
     * each time it opens.
     */
    private DateType.Type mDateType;

    /**
     * Default date state from the helper: index 0 is the value, index 1 may be "first" to show the
     * first list entry instead, and index 2 is a JSON string with optional min_day and max_day
     * limits for the day picker.
     */
    private String[]      mSelectedDate;

    /**
     * Keeps only the first option; later options are ignored, and with none mOption stays null so
     * getLayoutId returns -1 and onCreateWidgetView builds nothing.
     */
    @Override
    public IWidget setWidget(Widget mWidget) {
        super.setWidget(mWidget);
        if (mWidget.getOptions() != null && mWidget.getOptions().size() > 0) {
            mOption = (FilterWidgetOption) mWidget.getOptions().get(0);
        }

        return this;
    }

    @Override
    public void setFilterWidgetListener(FilterWidgetListener listener) {
        mFilterWidgetListener = listener;
    }

    @Override
    public int getLayoutId() {
        int layoutId = R.layout.widget_filter_search_layout;
        if (mOption == null) {
            layoutId = -1;
        } else {
            Field.Type type = WidgetUtils.getFieldTypeByOption(mOption.getField_type());
            switch (type) {
                case file:
                case image:
                case user:
                case relation:
                case category:
                case date:
                    layoutId = R.layout.widget_filter_select_layout;
                    break;
                case number:
                    layoutId = R.layout.widget_filter_number_layout;
                    break;
                case text:
                case location:
                default:
                    layoutId = R.layout.widget_filter_search_layout;
                    break;
            }

        }
        return layoutId;
    }

    @Override
    protected void onCreateWidgetView(View container) {
        if (mOption != null) {
            setContentMargin();
            Field.Type type = WidgetUtils.getFieldTypeByOption(mOption.getField_type());
            switch (type) {
                case file:
                case image:
                    initSearchViewByIsFillIn(container);
                    break;
                case date:
                    initSearchViewByDate(container);
                    break;
                case user:
                    initSearchViewByUser(container);
                    break;
                case relation:
                    initSearchViewByRelation(container);
                    break;
                case category:
                    initSearchViewByCategory(container);
                    break;
                case location:
                case text:
                default:
                    initSearchViewByText(container);
                    break;
                case number:
                    initSearchViewByNumber(container);
                    break;
            }

        }
    }

    @Override
    protected void onBindWidgetData() {

    }

    @Override
    public Widget.Type getType() {
        return Widget.Type.ITEM_INFO;
    }

    /**
     * Text filters run only when the box loses focus or the keyboard's Done action fires, not on
     * each keystroke; the clear icon tracks whether the box has text.
     */
    private void initSearchViewByText(View container) {
        mSearchKey = (EditText) container.findViewById(R.id.et_search);
        mSearchIcon = (CommonIconTextView) container.findViewById(R.id.tv_search_icon);
        mClearIcon = (CommonIconTextView) container.findViewById(R.id.tv_clear);

        mSearchKey.setOnClickListener(onWidgetClick);
        mSearchIcon.setOnClickListener(onWidgetClick);
        mClearIcon.setOnClickListener(onWidgetClick);

        // On focus loss the trimmed text is sent, so a box of only spaces searches with an empty
        // string.
        mSearchKey.setOnFocusChangeListener((view, hasFocus) -> {
            String text = mSearchKey.getText().toString().trim();
            if (text == null || TextUtils.isEmpty(text)) {
                mClearIcon.setVisibility(View.GONE);
            } else {
                mClearIcon.setVisibility(View.VISIBLE);
            }
            if(!hasFocus) {
                doSearchKeywords(text);
            }
        });

        // Only the after-change hook is used, to show the clear icon for any non-empty text,
        // including text that is only spaces.
        mSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = mSearchKey.getText().toString();
                if (text == null || TextUtils.isEmpty(text)) {
                    mClearIcon.setVisibility(View.GONE);
                } else {
                    mClearIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returning true for Done marks the action as handled after the keyboard is hidden and the
        // search is sent; other actions return false and keep their default handling.
        mSearchKey.setOnEditorActionListener((v, actionId, event) -> {
            boolean isDone = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(mSearchKey.getWindowToken(), 0);
                doSearchKeywords(mSearchKey.getText().toString().trim());
                isDone = true;
            }
            return isDone;
        });
        // Set after the listeners are attached, so the text watcher shows the clear icon for a
        // default keyword; no search is sent until focus leaves or Done is pressed.
        String content = FilterWidgetHelper.getInstance().getDefaultSearchKey(mOption);
        if (content != null) {
            mSearchKey.setText(content);
        }
    }

    /**
     * Both number boxes send the same range filter on Done, built from whatever both boxes hold at
     * that moment.
     */
    private void initSearchViewByNumber(View container) {
        mSearchNumber1 = (EditText) container.findViewById(R.id.et_number1);
        mSearchNumber2 = (EditText) container.findViewById(R.id.et_number2);
        mSearchNumber1.setOnEditorActionListener((v, actionId, event) -> {
            boolean isDone = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(mSearchNumber1.getWindowToken(), 0);
                doSearchNumber();
                isDone = true;
            }
            return isDone;
        });

        mSearchNumber2.setOnEditorActionListener((v, actionId, event) -> {
            boolean isDone = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(mSearchNumber2.getWindowToken(), 0);
                doSearchNumber();
                isDone = true;
            }
            return isDone;
        });

        mSearchNumber1.setOnClickListener(onWidgetClick);
        mSearchNumber2.setOnClickListener(onWidgetClick);

        // The percent labels stay in the layout only for percent-type options.
        boolean isPercentType = FilterWidgetHelper.getInstance().isPercentType(mOption);

        if(!isPercentType) {
            container.findViewById(R.id.tv_percent1).setVisibility(View.GONE);
            container.findViewById(R.id.tv_percent2).setVisibility(View.GONE);
        }

        // The default range uses the same four-slot layout that doSearchNumber builds, a flag and
        // a value for each bound; a bound is filled in only when its flag is nonzero, so {1, 5, 0,
        // 0} fills only the first box with 5.
        double[] numberRange = FilterWidgetHelper.getInstance().getDefaultNubmerRange(mOption);
        if (numberRange != null) {
            if (numberRange[0] != 0) {
                mSearchNumber1.setText(DoubleNumUtil.getCleanStringValue(numberRange[1]));
            }
            if (numberRange[2] != 0) {
                mSearchNumber2.setText(DoubleNumUtil.getCleanStringValue(numberRange[3]));
            }
        }
    }

    /**
     * Shared setup for every picker-style field: the read-only text and the down arrow both open
     * the dialog through onWidgetClick.
     */
    private void initSearchViewByChoice(View container) {
        mSearchKey = (EditText) container.findViewById(R.id.et_search_text);
        mSelectDownIcon = (CommonIconTextView) container.findViewById(R.id.tv_down);
        mSearchKey.setOnClickListener(onWidgetClick);
        mSelectDownIcon.setOnClickListener(onWidgetClick);
    }

    /**
     * Sets the initial label of a date filter: list-based types show a formatted title from a list
     * value, and other types map the stored value to a relative DateType and show its description.
     */
    private void initSearchViewByDate(View container) {
        initSearchViewByChoice(container);
        String dateType = ((FilterWidget)getWidget()).getDateType();

        mSelectedDate = FilterWidgetHelper.getInstance().getDefaultDate(getWidget());

        if(dateType.equals(ListDateType.Type.day.name()) || dateType.equals(ListDateType.Type.week.name()) || dateType.equals(ListDateType.Type.month.name())
                || dateType.equals(ListDateType.Type.quarter.name()) || dateType.equals(ListDateType.Type.year.name())) {
            // Day filters use a date picker rather than a list, so only the period types load the
            // entry list.
            if(!dateType.equals(ListDateType.Type.day.name())) {
                mDates = FilterWidgetHelper.getInstance().getDefaultDateList((FilterWidget)getWidget());
            }
            if(mSelectedDate != null && mSelectedDate[0] != null) {
                // With the "first" marker, a day filter keeps only the text before the first space
                // of the stored value, so a value followed by a time part is shown as the bare
                // date; period filters replace the value with the first list entry's "value".
                if(mSelectedDate[1] != null && mSelectedDate[1].equals("first")) {
                    //默认显示日期列表中的第一个
                    if(dateType.equals(ListDateType.Type.day.name())) {
                        if(mSelectedDate[0].indexOf(" ") != -1) {
                            mSelectedDate[0] = mSelectedDate[0].substring(0, mSelectedDate[0].indexOf(" "));
                        }
                        mSearchKey.setText(WidgetUtils.getDateTitle(mActivity, mSelectedDate[0], dateType));
                    } else {
                        // A JSON error here leaves the field empty and mSelectedDate[0] unchanged.
                        try {
                            mSelectedDate[0] = mDates[0].getString("value");
                            mSearchKey.setText(WidgetUtils.getDateTitle(mActivity, mSelectedDate[0], dateType));
                        } catch(JSONException e) {

                        }
                    }
                } else {
                    mSearchKey.setText(WidgetUtils.getDateTitle(mActivity, mSelectedDate[0], dateType));
                }
            }
        } else {
            // Any other date type keeps the relative type in mDateType, so the user_define dialog
            // opens with it selected.
            if (mSelectedDate != null && mSelectedDate[0] != null) {
                mDateType = WidgetUtils.getDateTypeByOption(mSelectedDate[0]);
                mSearchKey.setText(mDateType.description);
            }
        }

    }

    /**
     * Only choices 0 and 1 get a label; any other default leaves the field empty but is still
     * stored in mFillIn.
     */
    private void initSearchViewByIsFillIn(View container) {
        initSearchViewByChoice(container);
        int choice = FilterWidgetHelper.getInstance().getDefaultChoice(mOption);
        if(choice == 0) {
            mSearchKey.setText(mActivity.getString(R.string.choice_unfilled));
        } else if(choice == 1) {
            mSearchKey.setText(mActivity.getString(R.string.choice_filled));
        }
        mFillIn = choice;

    }

    /**
     * Row 0 of the default users is shown as one name or a comma-joined list; the whole array is
     * kept only when the helper returned one.
     */
    private void initSearchViewByUser(View container) {
        initSearchViewByChoice(container);
        User[][] users = FilterWidgetHelper.getInstance().getDefaultUsers((FilterWidget) getWidget());
        if (users != null) {
            if (users[0] != null && users[0].length > 0) {
                if (users[0].length == 1) {
                    mSearchKey.setText(users[0][0].getName());
                } else {
                    // Every name is followed by a comma and the last one is removed, so two users
                    // "A" and "B" give "A,B".
                    StringBuffer usersores = new StringBuffer();
                    for (int i = 0; i < users[0].length; i++) {
                        usersores.append(users[0][i].getName()).append(",");
                    }
                    usersores.deleteCharAt(usersores.length() - 1);
                    mSearchKey.setText(usersores.toString());
                }

            }
            mUsers = users;
        }
    }

    /**
     * Shows the titles of the last row of relation items, joined by commas when there are several;
     * nothing is shown if that row is null or empty.
     */
    private void initSearchViewByRelation(View container) {
        initSearchViewByChoice(container);
        mRelationItems = FilterWidgetHelper.getInstance().getRelationList((FilterWidget) getWidget());
        if (mRelationItems != null && mRelationItems[mRelationItems.length - 1] != null
                && mRelationItems[mRelationItems.length - 1].length > 0) {
            if (mRelationItems[mRelationItems.length - 1].length == 1) {
                mSearchKey.setText(mRelationItems[mRelationItems.length - 1][0].getTitle());
            } else {
                StringBuffer relations = new StringBuffer();
                for (int i = 0; i < mRelationItems[mRelationItems.length - 1].length; i++) {
                    relations.append(mRelationItems[mRelationItems.length - 1][i].getTitle()).append(",");
                }
                relations.deleteCharAt(relations.length() - 1);
                mSearchKey.setText(relations.toString());
            }

        }

    }

    /**
     * Shows the names of the last category row, joined by commas when there are several; nothing
     * is shown if that row is null or empty.
     */
    private void initSearchViewByCategory(View container) {
        initSearchViewByChoice(container);
        mCategories = FilterWidgetHelper.getInstance().getCategoryList((FilterWidget) getWidget());
        if (mCategories != null && mCategories[mCategories.length - 1] != null
                && mCategories[mCategories.length - 1].length > 0) {
            if (mCategories[mCategories.length - 1].length == 1) {
                mSearchKey.setText(mCategories[mCategories.length - 1][0].getName());
            } else {
                StringBuffer categories = new StringBuffer();
                for (int i = 0; i < mCategories[mCategories.length - 1].length; i++) {
                    categories.append(mCategories[mCategories.length - 1][i].getName()).append(",");
                }
                categories.deleteCharAt(categories.length() - 1);
                mSearchKey.setText(categories.toString());
            }

        }
    }
    private void initSearchViewByList(View container) {
        initSearchViewByChoice(container);
    }

    /**
     * Every doSearch method calls mFilterWidgetListener without a null check, so
     * setFilterWidgetListener must run before the user can trigger a search.
     */
    private void doSearchKeywords(String keywords) {
        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().searchKeyFilter(getWidget(),
                mOption, keywords);

        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);
    }

    /**
     * Called with the start and end of a custom range from the date dialog.
     */
    private void doSearchDate(String select, String unit) {

        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().dateFilter(getWidget(), mOption, select, unit);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);

    }

    /**
     * Both strings are descriptions shown in the date dialog; they are mapped back to DateType
     * constants so the helper receives their names along with the count.
     */
    private void doSearchDate(String desc, String type, int value) {
        DateType.Type typeType = WidgetUtils.getDateTypeByDescription(desc);
        DateType.Type unitType = WidgetUtils.getDateTypeByDescription(type);

        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().dateFilter(getWidget(), mOption, typeType.name(), unitType.name(), value);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);

    }

    /**
     * Takes one value: a picked day as yyyy-MM-dd, a relative DateType name, or null to clear the
     * filter.
     */
    private void doSearchDate(String selectDate) {
        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().dateFilter(getWidget(), mOption, selectDate);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);

    }

    /**
     * Turns a chosen list entry into a begin/end range read from its "true_value" object; a null
     * entry or a JSON error leaves both bounds null, which is what clearing sends.
     */
    private void doSearchByWeek(JSONObject date) {
        String begin = null;
        String end = null;
        if(date != null) {
            try {
                JSONObject child = date.getJSONObject("true_value");
                begin = child.getString("begin");
                end = child.getString("end");
            } catch(JSONException e) {

            }
        }
        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().dateFilter(getWidget(), mOption, begin, end);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);

    }

    private void doSearchNumber() {
        // An empty field leaves its flag and value at 0, so that bound is omitted. Text that is
        // not a number sends no filter.
        double numbers[] = new double[4];
        String number1 = mSearchNumber1.getText().toString().trim();
        String number2 = mSearchNumber2.getText().toString().trim();
        try {
            if (number1 != null && !number1.isEmpty()) {
                numbers[0] = 1;
                numbers[1] = Double.parseDouble(number1);
            }
            if (number2 != null && !number2.isEmpty()) {
                numbers[2] = 1;
                numbers[3] = Double.parseDouble(number2);
            }
        } catch (NumberFormatException e) {
            return;
        }
        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().numberRangeFilter(getWidget(),
                                                                                                             mOption, numbers);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);
    }

    /**
     * The choice is 0 for unfilled, 1 for filled, or -1 when the dialog selection was cleared.
     */
    private void doSearchFillIn(int choice) {

        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().fillInFilter(getWidget(),
                mOption, choice);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);

    }

    /**
     * A null array is passed when the selection was cleared.
     */
    private void doSearchUsers(int[] userIds) {
        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().userFilter(getWidget(), mOption, userIds);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);
    }

    /**
     * Only item ids go to the helper; a null array stays null so the helper sees a cleared
     * selection.
     */
    private void doSearchRelation(Item[] mRelationItems) {
        long[] relations = null;
        if (mRelationItems != null) {
            relations = new long[mRelationItems.length];
            for (int i = 0; i < mRelationItems.length; i++) {
                relations[i] = mRelationItems[i].getItemId();
            }
        }

        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().relationFilter(getWidget(),
                                                                                                          mOption, relations);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);
    }

    /**
     * Unlike the other filters, only the widget and the categories are passed here, not mOption.
     */
    private void doSearchCategory(Category[] categories) {
        Map<Integer, List<Filter.FilterItem>> filterMap = FilterWidgetHelper.getInstance().caegoryFilter((FilterWidget) getWidget(),
                                                                                                        categories);
        mFilterWidgetListener.updateByFilter(getWidget().getWidget_id(), filterMap);
    }

    /**
     * Opens the picker that fits the field type. The list dialogs are created and seeded with
     * defaults only on first use and reused afterwards, so a later opening shows the dialog's last
     * state rather than the stored defaults.
     */
    private void showDateDialog() {
        Field.Type type = WidgetUtils.getFieldTypeByOption(mOption.getField_type());
        switch (type) {
            case file:
            case image:
                if (mFilterBottomSheetDialog == null) {
                    mFilterBottomSheetDialog = new ListFilterBottomSheetDialog(getActivity(), getTitle(), type, this);
                    if (mFillIn != -1) {
                        mFilterBottomSheetDialog.updateChoiceData(mFillIn);
                    }
                }
                mFilterBottomSheetDialog.show();
                break;
            case date:
                String dateType = ((FilterWidget)getWidget()).getDateType();
                // The user_define dialog is refreshed with mDateType every time it opens, unlike
                // the list dialogs, so it follows choices made through onDateSelected.
                if(dateType.equals(ListDateType.Type.user_define.name())) {
                    if (mDateFilterBottomSheetDialog == null) {
                        mDateFilterBottomSheetDialog = new DateFilterBottomSheetDialog(getActivity(), getTitle(), this, mDateType);
                    } else {
                        mDateFilterBottomSheetDialog.setDate(mDateType);
                    }
                    mDateFilterBottomSheetDialog.show();
                } else {
                    // Day filters open the platform date picker; week, month, quarter and year
                    // open a list seeded with mDates and the current value; any other date type
                    // opens nothing.
                    if(dateType.equals(ListDateType.Type.day.name())) {
                        showDatePicker();
                    } else if (dateType.equals(ListDateType.Type.week.name()) || dateType.equals(ListDateType.Type.month.name())
                             || dateType.equals(ListDateType.Type.quarter.name()) || dateType.equals(ListDateType.Type.year.name())) {
                        if (mFilterBottomSheetDialog == null) {
                            mFilterBottomSheetDialog = new ListFilterBottomSheetDialog(getActivity(), getTitle(), type, this);
                            mFilterBottomSheetDialog.updateWeek(mDates, mSelectedDate[0], dateType);
                        }
                        mFilterBottomSheetDialog.show();
                    }

                }
                break;
            case user:
                if (mFilterBottomSheetDialog == null) {
                    mFilterBottomSheetDialog = new ListFilterBottomSheetDialog(getActivity(), ((FilterWidget) getWidget()),
                            getTitle(), type, this);
                    if (mUsers != null) {
                        mFilterBottomSheetDialog.updateUserData(mUsers);
                    }
                }
                mFilterBottomSheetDialog.show();
                break;
            case relation:
                if (mFilterBottomSheetDialog == null) {
                    mFilterBottomSheetDialog = new ListFilterBottomSheetDialog(getActivity(), ((FilterWidget) getWidget()),
                            getTitle(), type, this);
                    mFilterBottomSheetDialog.setWidget(getWidget());
                    if (mRelationItems != null) {
                        mFilterBottomSheetDialog.updateItemData(mRelationItems);
                    }
                }
                mFilterBottomSheetDialog.show();
                break;
            // Location shares the category branch here and in updateValueByDialogChoice.
            case category:
            case location:
                if (mFilterBottomSheetDialog == null) {
                    mFilterBottomSheetDialog = new ListFilterBottomSheetDialog(getActivity(), getTitle(), type, this);
                    if (mCategories != null) {
                        mFilterBottomSheetDialog.updateCategoryData(mCategories);
                    }
                }
                mFilterBottomSheetDialog.show();
                break;
        }
    }

    /**
     * Clicks on the text box and search icon do nothing, because text searches run on focus loss
     * or Done, and clicks on the number boxes do nothing either; only the picker views open a
     * dialog and only the clear icon sends a search.
     */
    private View.OnClickListener onWidgetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.et_search || v.getId() == R.id.tv_search_icon) {

            } else if (v.getId() == R.id.et_search_text) {
                showDateDialog();
            } else if (v.getId() == R.id.tv_down) {
                showDateDialog();
            } else if (v.getId() == R.id.tv_clear) {
                // Clearing the text and sending a null keyword removes the text filter at once,
                // without waiting for focus loss.
                mSearchKey.setText(null);
                doSearchKeywords(null);
            } else if (v.getId() == R.id.et_number1) {
            } else if (v.getId() == R.id.et_number2) {
            }

        }
    };

    /**
     * Shows a day picker limited by the optional min_day and max_day limits in mSelectedDate[2],
     * read as yyyy-MM-dd.
     */
    private void showDatePicker() {
        View contentView = View.inflate(mActivity, R.layout.dialog_date_picker, null);
        DatePicker tpTimePicker = (DatePicker) contentView.findViewById(R.id.date_picker);

        // The two limits share one try, so a bad min_day also skips max_day, and any failure
        // leaves the picker unlimited from that point on.
        try {
            if(mSelectedDate != null && mSelectedDate[2] != null) {
                JSONObject object = new JSONObject(mSelectedDate[2]);
                if(object.has("min_day")) {
                    String dateStr = object.getString("min_day");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = formatter.parse(dateStr);
                    Calendar minDate = Calendar.getInstance();
                    minDate.setTime(date);
                    tpTimePicker.setMinDate(minDate.getTimeInMillis());
                }
                if(object.has("max_day")) {
                    String dateStr = object.getString("max_day");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = formatter.parse(dateStr);
                    Calendar minDate = Calendar.getInstance();
                    minDate.setTime(date);
                    tpTimePicker.setMaxDate(minDate.getTimeInMillis());
                }
            }
        } catch (JSONException e){

        } catch (ParseException p) {

        }


        // Confirm formats the picked day as yyyy-MM-dd for both the field and the filter; Clear
        // empties the field and sends a null date; Cancel changes nothing.
        AlertDialog dialog = HBUtils.getDialogBuilder(mActivity)
                .setView(contentView)
                .setNegativeButton(R.string.cancel, (dialogDa, which) -> {

                })
                .setPositiveButton(R.string.confirm, (dialogDa, which) -> {
                    // DatePicker and GregorianCalendar both count months from 0, so the month is
                    // passed through without adjustment.
                    Calendar cal = new GregorianCalendar(tpTimePicker.getYear(), tpTimePicker.getMonth(), tpTimePicker.getDayOfMonth());
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String mTime = (formatter.format(cal.getTime()));
                    mSearchKey.setText(mTime);
                    doSearchDate(mTime);
                })
                .setNeutralButton(R.string.clear, (dialogDa, which) -> {
                    mSearchKey.setText(null);
                    doSearchDate(null);
                })
                .create();
        dialog.show();
    }

    @Override
    public String onClickFinished(List<FilterListItem> selectedItems) {
        // 点击确定，修改列表的显示内容
        updateValueByDialogChoice(selectedItems);
        return null;
    }

    /**
     *
     * @param selectedForms 需要更新的条件项的值
     */
    private void updateValueByDialogChoice(List<FilterListItem> selectedForms) {
        Field.Type type = WidgetUtils.getFieldTypeByOption(mOption.getField_type());
        switch (type) {
            case category:
            case location:
                udpateCategoryValue(selectedForms);
                break;
            case date:
                udpateDateValue(selectedForms);
                break;
            case relation:
                udpateRelationValue(selectedForms);
                break;
            case user:
                udpateUserValue(selectedForms);
                break;
            case file:
            case image:
                udpateImageValue(selectedForms);
                break;
        }
    }

    /**
     *
     * @param selectedForms 已选的条件项的值
     */
    private void udpateUserValue(List<FilterListItem> selectedForms) {
        if (selectedForms.isEmpty()) {
            mSearchKey.setText("");
            doSearchUsers(null);
        } else {
            int currentId = AuthorizationManager.getInstance().getUserId();
            StringBuffer stringBuffer = new StringBuffer();
            int[] users = new int[selectedForms.size()];
            for (int i = 0; i < selectedForms.size(); i++) {
                FilterListItem form = selectedForms.get(i);
                users[i] = form.getNormalId();
                if (currentId == users[i]) {
                    stringBuffer.append(mActivity.getResources().getString(R.string.current_user)).append(",");
                } else {
                    stringBuffer.append(form.getName()).append(",");
                }
            }
            // Removes the comma after the last name; the list is non-empty here, so at least one
            // comma exists.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            mSearchKey.setText(stringBuffer.toString());
            doSearchUsers(users);
        }
    }

    /**
     *
     * @param selectedForms 已选择的条件项
     */
    private void udpateRelationValue(List<FilterListItem> selectedForms) {
        if (selectedForms.isEmpty()) {
            mSearchKey.setText("");
            doSearchRelation(null);
        } else {

            List<Item> items = new ArrayList<>();
            for (int i = 0; i < selectedForms.size(); i++) {
                FilterListItem item = selectedForms.get(i);
                for (int j = 0; j < mRelationItems[0].length; j++) {
                    if (mRelationItems[0][j].getItemId() == item.getNormalId()) {
                        items.add(mRelationItems[0][j]);
                    }
                }
            }

            // If no pick matched, the filter is cleared but the field keeps its previous text.
            if (items.isEmpty()) {
                doSearchRelation(null);
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                Item[] relations = new Item[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    relations[i] = items.get(i);
                    stringBuffer.append(relations[i].getTitle()).append(",");
                }
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                mSearchKey.setText(stringBuffer.toString());
                doSearchRelation(relations);
            }

        }
    }

    /**
     *
     * @param selectedForms 已选择的条件项
     */
    private void udpateCategoryValue(List<FilterListItem> selectedForms) {
        if (selectedForms.isEmpty()) {
            mSearchKey.setText("");
            doSearchCategory(null);
        } else {

            List<Category> categories = new ArrayList<>();
            for (int i = 0; i < selectedForms.size(); i++) {
                FilterListItem item = selectedForms.get(i);
                for (int j = 0; j < mCategories[mCategories.length - 2].length; j++) {
                    if (mCategories[mCategories.length - 2][j].getId() == item.getNormalId()) {
                        categories.add(mCategories[mCategories.length - 2][j]);
                    }
                }
            }

            // If no pick matched, the filter is cleared but the field keeps its previous text.
            if (categories.isEmpty()) {
                doSearchCategory(null);
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                Category[] selectedCategories = new Category[categories.size()];
                for (int i = 0; i < categories.size(); i++) {
                    selectedCategories[i] = categories.get(i);
                    stringBuffer.append(selectedCategories[i].getName()).append(",");
                }
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                mSearchKey.setText(stringBuffer.toString());
                doSearchCategory(selectedCategories);
            }
        }
    }

    /**
     *
     * @param selectedForms 已选择的条件项
     */
    private void udpateImageValue(List<FilterListItem> selectedForms) {
        if (!selectedForms.isEmpty()) {
            if(selectedForms.get(0).getPositionId() == 0) {
                mSearchKey.setText(mActivity.getString(R.string.choice_unfilled));
            } else {
                mSearchKey.setText(mActivity.getString(R.string.choice_filled));
            }
            doSearchFillIn(selectedForms.get(0).getPositionId());
        } else {
            mSearchKey.setText(null);
            doSearchFillIn(-1);
        }
    }

    /**
     *
     * @param selectedForm 已选择的条件项
     */
    private void udpateDateValue(List<FilterListItem> selectedForm) {

        if (!selectedForm.isEmpty()) {
            JSONObject date = mDates[selectedForm.get(0).getPositionId()];
            try {
                String dateType = ((FilterWidget)getWidget()).getDateType();
                mSearchKey.setText(WidgetUtils.getDateTitle(mActivity, date.getString("value"), dateType));
            } catch(JSONException e) {

            }
            // Runs even if the title lookup failed, so the filter still uses the entry's begin and
            // end.
            doSearchByWeek(date);

        } else {
            mSearchKey.setText(null);
            doSearchByWeek(null);

        }
    }


    @Override
    public void onDateSelected(DateType.Type selectDateType) {
        if (selectDateType != null) {
            mDateType = selectDateType;
            mSearchKey.setText(selectDateType.description);
            doSearchDate(mDateType.name());
        } else {
            mDateType = null;
            mSearchKey.setText(null);
            doSearchDate(null);
        }
    }

    @Override
    public void onRangeDateSelected(String mDescription, String startDate, String endDate) {
        mSearchKey.setText(mDescription);
        doSearchDate(startDate, endDate);
    }

    @Override
    public void onExpressionDateSelected(String mDescription, String mType, String mUnit, int mValue) {
        mSearchKey.setText(mDescription);
        doSearchDate(mType, mUnit, mValue);
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear + 1;
        String monthString;
        String dayString;
        if (month < 10) {
            monthString = "0" + String.valueOf(month);
        } else {
            monthString = String.valueOf(month);
        }
        if (dayOfMonth < 10) {
            dayString = "0" + String.valueOf(dayOfMonth);
        } else {
            dayString = String.valueOf(dayOfMonth);
        }
        String selectDate = year + "-" + monthString + "-" + dayString;
        mSearchKey.setText(selectDate);
        doSearchDate(selectDate);
    }
}
