/*
 * Bottom sheet that shows one selectable tag for each DateType from DateDataFactory in a
 * FlexboxLayout and reports taps to an OnDateSelectListener. OnBindData adds the tags to
 * flexboxLayout, which onCreateView looks up, so onCreateView must run first. setSelectedDateType
 * and setOnDateSelectListener must be called before binding if the preselection and its callback
 * are to take effect. A single mLastSelectedView, shared by all click listeners, keeps at most one
 * tag highlighted. Tag widths come from the screen width, so five, two or one tags fit across a
 * row depending on the type.
 */
package com.bratelin.dashboard.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.dashboard.config.DateDataFactory;
import com.bratelin.dashboard.config.DateDataFactory.DateType;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.AbstractBottomSheetDialogFragment;

import java.util.List;

public class DateBottomSheet extends AbstractBottomSheetDialogFragment{
    private FlexboxLayout flexboxLayout;
    private int perDateViewWidth = 0;
    public static final int ROW_ONE_COLUMN_NUM = 5;
    public static final int ROW_TWO_COLUMN_NUM = 2;
    public static final int ROW_THREE_COLUMN_NUM = 1;
    /**
     * Pixel margin converted from 16dp when the class loads; it is used as each tag's top and left
     * margin and in the width calculation.
     */
    public static final int SPACE_MARGIN = HBUtils.dipToPx(16);
    private int perDateViewHeight = HBUtils.dipToPx(35);
    private View mLastSelectedView;
    DateType selectedDateType;

    public DateBottomSheet(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_sheet_dialog_filter_date;
    }

    @Override
    protected void onCreateView(View containerView) {
        flexboxLayout = (FlexboxLayout) containerView.findViewById(R.id.flex_box_layout);
        initToolbarTitle(containerView, getString(R.string.bottom_sheet_title_date));
    }

    public void setSelectedDateType(DateType selectedDateType) {
        this.selectedDateType = selectedDateType;
    }

    @Override
    protected void OnBindData() {
        List<DateType> dateTypes = DateDataFactory.generateDates();
        for (DateType dateType : dateTypes) {
            TextView dateTextView = new TextView(getContext());
            dateTextView.setBackgroundResource(R.drawable.bg_selector_date_tag);
            dateTextView.setTextSize(14);
            dateTextView.setTextColor(Color.BLACK);
            dateTextView.setText(dateType.name);
            dateTextView.setTag(dateType);
            dateTextView.setGravity(Gravity.CENTER);
            dateTextView.setOnClickListener(getListener(dateType));

            // The preselection goes through performClick, so it also highlights the tag, records
            // it as mLastSelectedView and fires onDateSelectListener if one is already set.
            if (selectedDateType == dateType){
                dateTextView.performClick();
            }

            // The four 7- and 30-day range types take the two-column width, CUSTOM takes the full
            // one-column width, and every other type takes the five-column width.
            if (dateType == DateType.LAST_7_DAYS || dateType == DateType.NEXT_7_DAYS || dateType == DateType.LAST_30_DAYS || dateType == DateType.NEXT_30_DAYS) {
                perDateViewWidth = calculateDateViewWidth(ROW_TWO_COLUMN_NUM);
            } else if (dateType == DateType.CUSTOM) {
                perDateViewWidth = calculateDateViewWidth(ROW_THREE_COLUMN_NUM);
            } else {
                perDateViewWidth = calculateDateViewWidth(ROW_ONE_COLUMN_NUM);
            }

            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(perDateViewWidth, perDateViewHeight);
            lp.topMargin = SPACE_MARGIN;
            lp.leftMargin = SPACE_MARGIN;
            flexboxLayout.addView(dateTextView, lp);
        }
    }

    @NonNull
    private View.OnClickListener getListener(final DateType dateType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedView = v;

                // The previous highlight is cleared first; tapping the same tag again clears it
                // and then sets it again, so it stays selected.
                if (mLastSelectedView != null) {
                    setDateViewSelected(mLastSelectedView, false);
                }

                // The selected flag drives the tag's background state, and the text turns white
                // while selected and black otherwise.
                setDateViewSelected(selectedView, true);
                mLastSelectedView = selectedView;

                // The listener is told about every tap, including repeat taps on the tag that is
                // already selected.
                if (onDateSelectListener != null) {
                    onDateSelectListener.onDateSelect(v, dateType);
                }
            }

            private void setDateViewSelected(View v, boolean isSelected) {
                if (isSelected) {
                    v.setSelected(true);
                    ((TextView) v).setTextColor(Color.WHITE);
                } else {
                    v.setSelected(false);
                    ((TextView) v).setTextColor(Color.BLACK);
                }
            }
        };
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_ok;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // OK only dismisses the sheet, since the choice was already reported on tap; the
            // superclass still handles the item afterwards.
            case R.id.action_ok:
                dismiss();
                break;
        }
        return super.onMenuItemClick(item);
    }

    OnDateSelectListener onDateSelectListener;

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener){
        this.onDateSelectListener = onDateSelectListener;
    }

    public interface OnDateSelectListener{
        void onDateSelect(View view, DateType dateType);
    }

    /**
     * Subtracts one SPACE_MARGIN per column plus one extra from the screen width, then divides by
     * the column count. If screenWidth is 1080 and SPACE_MARGIN is 48, two columns give (1080 -
     * 144) / 2 = 468. Integer division drops any remainder.
     */
    private int calculateDateViewWidth(int columnNum) {
        return (Config.DeviceInfo.screenWidth - SPACE_MARGIN * (columnNum + 1)) / columnNum;
    }
}
