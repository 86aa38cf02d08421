/*
 * Shows a bottom sheet where the user picks one date filter: either a preset from one of two
 * grids, or a custom fixed or range date from DateRangeFilterDialog2, which calls back into
 * onFixedDateClick or onRangeDateClick. Grid clicks, custom callbacks and the clear button all
 * edit shared state, chiefly mWhichGridView, mSelected, mSelectedItem and mCustomDate, so that
 * only one choice stays active. Confirm runs finishSelect, which reads that state, calls one
 * OnDateFilterDialogListener method and dismisses. A default DateType.Type must be given to the
 * constructor, because the grid adapters read it only while initView builds them.
 */
package com.bratelin.dashboard.widgets.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.bratelin.R;
import com.bratelin.dashboard.widgets.helper.WidgetUtils;
import com.bratelin.dashboard.widgets.model.DateType;
import com.bratelin.tools.HBDebug;

import java.util.Calendar;

public class DateFilterBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener, OnFilterDateDialogListener {

    private String mTitle;
    private Activity mActivity;
    private GridView mGridViewDate1;
    private GridView mGridViewDate2;
    /**
     * Set to 0 when no grid holds the choice (nothing picked, or a custom date); otherwise 1 or 2
     * for the grid whose item mSelected refers to.
     */
    private int mWhichGridView = 0;
    private TextView mCustomDateView;
    /**
     * Label of the current custom choice, or null when there is none; when it is non-null and
     * mWhichGridView is 0, finishSelect reports a custom date.
     */
    private String mCustomDate;
    /**
     * Last fixed-expression pick: an index into DateRangeFilterDialog2.DATE_TYPE1, the number, and
     * an index into DATE_TYPE2; onFixedDateClick overwrites all three.
     */
    private int mPickerSelected1 = 0, mPickerSelected2 = 6, mPickerSelected3 = 0;
    private String mGridViewValue;
    private View mCustomView;
    /**
     * Position within grid mWhichGridView, or -1 when nothing there is chosen.
     */
    private int mSelected = -1;
    /**
     * Read by the adapter constructors to preselect a cell, so it must be set before initView
     * runs.
     */
    private DateType.Type mDefaultValue;
    /**
     * True after a calendar range pick and false after a fixed-expression pick; it decides which
     * custom callback finishSelect fires.
     */
    private boolean mIsRangeType = false;
    /**
     * Range ends, formatted as yyyy-MM-dd by onRangeDateClick.
     */
    private String mStartDate;
    private String mEndDate;
    private View mClearBtn;
    /**
     * The highlighted cell view; getView adopts the preselected cell here while this is null.
     */
    private View mSelectedItem;
    private OnDateFilterDialogListener mOnFilterDialogListener;
    private Toolbar mToolbar;

    /**
     * Builds the dialog with no preselected preset.
     */
    public DateFilterBottomSheetDialog(Activity activity, String title, OnDateFilterDialogListener onFilterDialogListener) {
        super(activity);
        mActivity = activity;
        mTitle = title;
        mOnFilterDialogListener = onFilterDialogListener;
        initView();
    }

    /**
     * The default is stored before initView so that GridTextAdapter can preselect its cell.
     */
    public DateFilterBottomSheetDialog(Activity activity, String title, OnDateFilterDialogListener onFilterDialogListener, DateType.Type dateTypeValue) {
        super(activity);
        mActivity = activity;
        mTitle = title;
        mOnFilterDialogListener = onFilterDialogListener;
        mDefaultValue = dateTypeValue;
        initView();
    }

    /**
     * Inflates the sheet, wires both grids and every button to this dialog, and creates the
     * adapters, whose constructors may set mWhichGridView and mSelected from mDefaultValue.
     */
    private void initView() {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.bottom_sheet_widget_date1, null);
        mToolbar = (Toolbar) view
                .findViewById(R.id.toolbar_dialog);
        mToolbar
                .setTitleTextColor(mActivity.getResources().getColor(R.color.black_B2B2B2));
        mToolbar.setTitle(mTitle);
        mToolbar.setNavigationIcon(null);
        mGridViewDate1 = (GridView) view.findViewById(R.id.gv_date_tag1);
        mGridViewDate2 = (GridView) view.findViewById(R.id.gv_date_tag2);
        mGridViewDate1.setAdapter(new GridTextAdapter(mActivity, 1));
        mGridViewDate2.setAdapter(new GridTextAdapter(mActivity, 2));
        mGridViewDate1.setOnItemClickListener((parent, v, position, id) -> {
            // Clicking the already chosen cell of this grid clears both adapters' selection;
            // otherwise this cell becomes grid 1's selection and grid 2's selection is cleared.
            // The test runs before onGridItemClick updates mSelected, so it still sees the old
            // choice.
            if (mSelected == position && mWhichGridView == 1) {
                ((GridTextAdapter) mGridViewDate1.getAdapter()).setSelectedId(-1);
                ((GridTextAdapter) mGridViewDate2.getAdapter()).setSelectedId(-1);
            } else {
                setDateViewSelected(v);
                ((GridTextAdapter) mGridViewDate1.getAdapter()).setSelectedId(position);
                ((GridTextAdapter) mGridViewDate2.getAdapter()).setSelectedId(-1);
            }
            String value = (String) (mGridViewDate1.getAdapter().getItem(position));
            onGridItemClick(1, v, position, value);
        });
        mGridViewDate1.setSelector(R.drawable.bg_rectangle_widget_fliter_selector);
        mGridViewDate2.setOnItemClickListener((parent, v, position, id) -> {
            // Same handling as grid 1, with the roles of the two adapters swapped.
            if (mSelected == position && mWhichGridView == 2) {
                ((GridTextAdapter) mGridViewDate1.getAdapter()).setSelectedId(-1);
                ((GridTextAdapter) mGridViewDate2.getAdapter()).setSelectedId(-1);
            } else {
                setDateViewSelected(v);
                ((GridTextAdapter) mGridViewDate1.getAdapter()).setSelectedId(-1);
                ((GridTextAdapter) mGridViewDate2.getAdapter()).setSelectedId(position);
            }
            String value = (String) (mGridViewDate2.getAdapter().getItem(position));
            onGridItemClick(2, v, position, value);
        });
        view.findViewById(R.id.tv_confirm1).setOnClickListener(this);
        mClearBtn = view.findViewById(R.id.tv_clear);
        mClearBtn.setOnClickListener(this);
        mCustomDateView = (TextView) view.findViewById(R.id.tv_custom_date);
        mCustomDateView.setText(mCustomDate);
        mCustomDateView.setOnClickListener(this);
        view.findViewById(R.id.tv_arrow).setOnClickListener(this);
        view.findViewById(R.id.tv_custom_date_title).setOnClickListener(this);
        // Every part of the custom-date row opens the range dialog through onClick.
        view.findViewById(R.id.tv_custom_layout).setOnClickListener(this);

        setContentView(view);
        mGridViewDate1.invalidate();
        mGridViewDate2.invalidate();
    }

    //网格点击事件 whichOne为所在网格, position为对应选中项位置
    private void onGridItemClick(int whichOne, View v, int position, String value) {
        // Unhighlights the previous cell and resets any custom date to the placeholder text. It
        // then either toggles off (same grid and same position: mSelected becomes -1 and the clear
        // button is hidden) or records v as the new selection. mWhichGridView is set last so that
        // the toggle test still sees the old grid.
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);//取消前一个item的选中状态
            setDateViewUnSelected(mSelectedItem);
        }

        if (mCustomDate != null) {
            mCustomDate = null;
            mCustomDateView.setText(mActivity.getResources().getText(R.string.custom_range_select));
        }

        if (mWhichGridView == whichOne && mSelected == position) {
            mClearBtn.setVisibility(View.GONE);
            mSelected = -1;
            mGridViewValue = value;
            if (mSelectedItem != null) {
                mSelectedItem.setSelected(false);//取消前一个item的选中状态
                mSelectedItem = null;
            }

        } else {
            mClearBtn.setVisibility(View.VISIBLE);
            mSelected = position;
            mSelectedItem = v;
            mSelectedItem.setSelected(true);//设置当前选中
            mGridViewValue = value;
        }
        mWhichGridView = whichOne;
    }

    /**
     * Unhighlights the cell and sets mWhichGridView to 0 so that finishSelect takes the custom
     * branch; mSelected, mSelectedItem and the adapters' selection ids are left as they are.
     */
    private void cancelSelectGridView() {
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);//取消前一个item的选中状态
            setDateViewUnSelected(mSelectedItem);
        }
        mWhichGridView = 0;
    }

    /**
     * Handles the clear button by dropping both the grid choice and the custom choice and hiding
     * the button. mWhichGridView is kept, so with mSelected at -1 a later confirm reports null
     * through the grid branch.
     */
    private void clearSelected() {
        mClearBtn.setVisibility(View.GONE);
        if (mSelectedItem != null) {
            ((GridTextAdapter) mGridViewDate1.getAdapter()).setSelectedId(-1);
            ((GridTextAdapter) mGridViewDate2.getAdapter()).setSelectedId(-1);
            mSelectedItem.setSelected(false);//取消前一个item的选中状态
            setDateViewUnSelected(mSelectedItem);
            mSelected = -1;
            mSelectedItem = null;
        }
        if (mCustomDate != null) {
            mCustomDate = null;
            mCustomDateView.setText(mActivity.getResources().getText(R.string.custom_range_select));
        }
    }

    /**
     * Works like clearSelected but keeps mCustomDate and the clear button; it runs before the
     * custom dialog opens.
     */
    private void clearNonCustomDate() {
        if (mSelectedItem != null) {
            ((GridTextAdapter) mGridViewDate1.getAdapter()).setSelectedId(-1);
            ((GridTextAdapter) mGridViewDate2.getAdapter()).setSelectedId(-1);
            mSelectedItem.setSelected(false);//取消前一个item的选中状态
            setDateViewUnSelected(mSelectedItem);
            mSelected = -1;
            mSelectedItem = null;
        }
    }

    private void finishSelect() {
        if (mWhichGridView != 0) {
            // For example, grid 1 position 5 passes id 5 (yesterday in DateType) and grid 2
            // position 3 passes 18 (next_month). A value of -1 means the grid choice was toggled
            // off or cleared, and it is reported as null.
            if (mSelected == -1) {
                mOnFilterDialogListener.onDateSelected(null);
            } else if (mWhichGridView == 1) {
                mOnFilterDialogListener.onDateSelected(WidgetUtils.getDateTypeById(mSelected));
            } else if (mWhichGridView == 2) {
                // 第二个网格的项对应的id从15开始
                mOnFilterDialogListener.onDateSelected(WidgetUtils.getDateTypeById(mSelected + 15));
            }
        } else if (mWhichGridView == 0) {
            // With no grid choice, a custom label selects between two callbacks: the range
            // callback, which gets yyyy-MM-dd ends, and the expression callback, which gets the
            // two DATE_TYPE strings and the number.
            if (mCustomDate != null) {//自定义日期
                if (mIsRangeType) {
                    mOnFilterDialogListener.onRangeDateSelected(mCustomDate, mStartDate, mEndDate);
                } else
                    mOnFilterDialogListener.onExpressionDateSelected(mCustomDate, DateRangeFilterDialog2.DATE_TYPE1[mPickerSelected1],
                            DateRangeFilterDialog2.DATE_TYPE2[mPickerSelected3], mPickerSelected2);
            } else {//未选择日期的情况
                mOnFilterDialogListener.onDateSelected(null);
            }
        }
        // The sheet closes after every confirm, whatever was reported.
        dismiss();
    }

    /**
     * Opens the custom-date dialog with this sheet as its listener, sized to 90% of the activity's
     * visible width (for example, 1080 px gives 972) with wrapped height.
     */
    private void showDateRangeDialog() {
        DateRangeFilterDialog2 dateRangeFilterDialog = new DateRangeFilterDialog2(mActivity, this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the dialog's own window attributes so that only width and height change when
        // they are applied after show().
        params.copyFrom(dateRangeFilterDialog.getWindow().getAttributes());
        Rect displayRectangle = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        params.width = (int) (displayRectangle.width() * 0.9f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dateRangeFilterDialog.show();
        dateRangeFilterDialog.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm1) {
            finishSelect();
        } else if (v.getId() == R.id.tv_arrow || v.getId() == R.id.tv_custom_layout
                || v.getId() == R.id.tv_custom_date_title || v.getId() == R.id.tv_custom_date) {
            // Leaving grid mode first clears the grid cell and sets mWhichGridView to 0, so a
            // later confirm reads the custom state; if no custom date is then picked, confirm
            // reports null.
            if (mWhichGridView != 0) {
                clearNonCustomDate();
                mWhichGridView = 0;
            }
            showDateRangeDialog();
        } else if (v.getId() == R.id.tv_clear) {
            clearSelected();
        }
    }

    @Override
    public void onFixedDateClick(int type1, int number, int type2) {
        // Builds the label DATE_TYPE1[type1] + number + DATE_TYPE2[type2], so the number, for
        // example 6, sits between the two looked-up strings. The indices are kept so that
        // finishSelect can pass the same strings on.
        cancelSelectGridView();
        mIsRangeType = false;
        mPickerSelected1 = type1;
        mPickerSelected2 = number;
        mPickerSelected3 = type2;
        mCustomDate = DateRangeFilterDialog2.DATE_TYPE1[mPickerSelected1] + String.valueOf(mPickerSelected2) + DateRangeFilterDialog2.DATE_TYPE2[mPickerSelected3];
        mCustomDateView.setText(mCustomDate);
        mClearBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRangeDateClick(SelectedDate content) {
        // Formats both ends as yyyy-MM-dd with a zero-padded month and day. Calendar.MONTH counts
        // from 0, hence the +1, so MONTH 0 and day 7 give 01 and 07. The label joins the two ends
        // with ~.
        cancelSelectGridView();
        mIsRangeType = true;
        Calendar startDate = content.getStartDate();
        Calendar endDate = content.getEndDate();
        StringBuilder stringBuilder1 = new StringBuilder();
        StringBuilder stringBuilder2 = new StringBuilder();
        String mon;
        String day;
        int month = startDate.get(Calendar.MONTH) + 1;
        int date = startDate.get(Calendar.DAY_OF_MONTH);
        if (month < 10) {
            mon = "0" + String.valueOf(month);
        } else {
            mon = String.valueOf(month);
        }
        if (date < 10) {
            day = "0" + String.valueOf(date);
        } else {
            day = String.valueOf(date);
        }
        stringBuilder1.append(startDate.get(Calendar.YEAR))
                .append("-")
                .append(mon)
                .append("-")
                .append(day);
        month = endDate.get(Calendar.MONTH) + 1;
        date = endDate.get(Calendar.DAY_OF_MONTH);
        mon = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
        day = date < 10 ? "0" + String.valueOf(date) : String.valueOf(date);
        stringBuilder2.append(endDate.get(Calendar.YEAR))
                .append("-")
                .append(mon)
                .append("-")
                .append(day);

        mStartDate = stringBuilder1.toString();
        mEndDate = stringBuilder2.toString();
        mCustomDate = mStartDate + "~" + mEndDate;
        mCustomDateView.setText(mCustomDate);
        mClearBtn.setVisibility(View.VISIBLE);
    }


    /**
     * Only stores the value; the adapters read mDefaultValue when initView creates them, so a call
     * made after construction does not change the grids.
     */
    public void setDate(DateType.Type date) {
        mDefaultValue = date;
    }

    /**
     * Casts v to TextView, so the root view of the cell layout must be a TextView.
     */
    private void setDateViewSelected(View v) {
        v.setSelected(true);
        v.setBackgroundResource(R.drawable.bg_rectangle_widget_filter_selected);
        ((TextView) v).setTextColor(mActivity.getResources().getColor(R.color.white));
    }

    /**
     * Restores the unselected look; getView applies it to every non-matching cell because a
     * recycled view may still look selected.
     */
    private void setDateViewUnSelected(View v) {
        v.setSelected(false);
        v.setBackgroundResource(R.drawable.bg_rectangle_widget_filter);
        ((TextView) v).setTextColor(mActivity.getResources().getColor(R.color.black_B2B2B2));
    }

    /**
     * Serves one grid's labels from a string array; type 1 or 2 selects the array and is the grid
     * number compared with mWhichGridView. mSelectionId is the position to highlight, or -1 for
     * none.
     */
    public class GridTextAdapter extends BaseAdapter {

        private String[] mDates = null;

        private Context mContext;

        private int mSelectionId = -1;

        private int mType = 0;

        public GridTextAdapter(Context context, int type) {
            mContext = context;
            mType = type;
            if (type == 1) {
                mDates = mContext.getResources().getStringArray(R.array.widget_filter_date1);
                // Default ids 0–14 are used as grid 1 positions unchanged; the constructor also
                // writes the dialog's mWhichGridView and mSelected, so confirm reports the default
                // without any click.
                if (mDefaultValue != null && mDefaultValue.id <= 14) {
                    mSelectionId = mDefaultValue.id;
                    mWhichGridView = 1;
                    mSelected = mSelectionId;
                }
            } else if (type == 2) {
                mDates = mContext.getResources().getStringArray(R.array.widget_filter_date2);
                if (mDefaultValue != null && mDefaultValue.id >= 15) {
                    // Grid 2 positions are ids minus 15; for example, last_month with id 16
                    // becomes position 1.
                    mSelectionId = mDefaultValue.id - 15;
                    mWhichGridView = 2;
                    mSelected = mSelectionId;
                }
            }
            HBDebug.v("devlog", "GridTextAdapter mSelectionId init:" + mSelectionId + " " + type);

        }

        @Override
        public int getCount() {
            return mDates.length;
        }

        @Override
        public Object getItem(int position) {
            return mDates[position];
        }

        @Override
        public long getItemId(int position) {
            // Always 0; the click handlers use the position, not the id.
            return 0;
        }

        public void setSelectedId(int position) {
            this.mSelectionId = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.view_widget_filter_date_text, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_date);
                holder.title.setHeight(mContext.getResources().getDimensionPixelSize(R.dimen.widget_filter_dialog_grid_cell_height));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(mDates[position]);
            // Highlights only the cell that matches mSelectionId in the active grid. That cell
            // becomes mSelectedItem only when none is set, which gives the default selection a
            // view that can later be unhighlighted; every other cell is reset because convertView
            // may be recycled from a highlighted one.
            if (position == mSelectionId && mType == mWhichGridView) {
                if (mSelectedItem == null) {
                    mSelectedItem = convertView;
                    setDateViewSelected(mSelectedItem);
                }
            } else {
                setDateViewUnSelected(convertView);
            }

            return convertView;
        }

        class ViewHolder {
            TextView title;
        }
    }
}
