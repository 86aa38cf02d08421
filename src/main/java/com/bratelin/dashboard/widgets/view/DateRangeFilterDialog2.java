/*
 * Builds a two-tab dialog for picking a date filter and reports the choice to an
 * OnFilterDateDialogListener. The first tab holds three NumberPickers and an OK/Cancel button bar,
 * and the second holds a SublimePicker set up for date ranges. The constructor loads the picker
 * labels and stores the listener before it builds the views, because the build reads both. Each
 * picker's change listener copies its value into a field, and the OK callback reports those three
 * fields. The range picker instead reports its SelectedDate directly, and either path then
 * dismisses the dialog.
 */
package com.bratelin.dashboard.widgets.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.common.ButtonHandler;
import com.appeaser.sublimepickerlibrary.common.ButtonLayout;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.bratelin.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DateRangeFilterDialog2 extends Dialog{

    private Activity mActivity;
    private NumberPicker mNumberPicker1,mNumberPicker2,mNumberPicker3;
    private ButtonLayout mButtonLayout;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private DateViewPagerAdapter mDateViewPagerAdapter;
    /**
     * Holds the two page views in tab order: index 0 is the picker page and index 1 is the range
     * page. The adapter wraps this same list instance.
     */
    private List<View> mListViews = new ArrayList<>(2);
    private SublimePicker mSublimePicker;

    /**
     * Filled from string resources by each constructor call, so a newer dialog overwrites the
     * arrays that every instance shares.
     */
    public static String DATE_TYPE1[];
    public static String DATE_TYPE2[];
    /**
     * Start-up selections; the first and third are indexes into DATE_TYPE1 and DATE_TYPE2, and the
     * second (7) lies in the 0 to 24 range of the middle picker.
     */
    private int mPickerSelected1 = 0;
    private int mPickerSelected2 = 7;
    private int mPickerSelected3 = 0;

    public DateRangeFilterDialog2(Activity activity,OnFilterDateDialogListener listener){
        super(activity);
        mActivity = activity;
        // Must run before initDateSelectView2, which sizes the pickers from these arrays' lengths.
        DATE_TYPE1 = mActivity.getResources().getStringArray(R.array.widget_filter_range_type1);
        DATE_TYPE2 = mActivity.getResources().getStringArray(R.array.widget_filter_range_type2);
        mOnFilterDateDialogListener = listener;
        initDateSelectView2();
    }
    
    private OnFilterDateDialogListener mOnFilterDateDialogListener;


    /**
     * Inflates the tab layout, builds both pages once, then attaches the adapter and tabs and sets
     * the result as the dialog content.
     */
    private void initDateSelectView2()
    {
        View root = mActivity.getLayoutInflater().inflate(R.layout.bottom_sheet_widget_date2_1, null);
        mTabLayout = (TabLayout)root.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager)root.findViewById(R.id.view_pager);

        // Guards against adding the two pages to mListViews a second time.
        if(mListViews.size() == 0)
        {
            View dateView1 = mActivity.getLayoutInflater().inflate(R.layout.bottom_sheet_widget_date_dynamic, null);
            View dateView2 =  mActivity.getLayoutInflater().inflate(R.layout.bottom_sheet_widget_date_fixed, null);
            mNumberPicker1 = (NumberPicker)dateView1.findViewById(R.id.date_picker_day1);
            mNumberPicker2 = (NumberPicker)dateView1.findViewById(R.id.date_picker_day2);
            mNumberPicker3 = (NumberPicker)dateView1.findViewById(R.id.date_picker_day3);
            mButtonLayout = (ButtonLayout)dateView1.findViewById(R.id.button_layout);
            // Routes the page's OK and Cancel buttons to mButtonLayoutCallback.
            mButtonLayout.applyOptions(false,mButtonLayoutCallback);

            // With displayed values set, the picker shows the label at each index; for example, 3
            // labels need the range 0..2, hence max = length - 1.
            mNumberPicker1.setDisplayedValues(DATE_TYPE1);
            mNumberPicker1.setMinValue(0);
            mNumberPicker1.setMaxValue(DATE_TYPE1.length - 1);
            mNumberPicker3.setValue(mPickerSelected1);
            mNumberPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                    mPickerSelected1 = newVal;
                }
            });

            // Plain numeric picker from 0 to 24 with no labels.
            mNumberPicker2.setMaxValue(24);
            mNumberPicker2.setMinValue(0);
            mNumberPicker2.setValue(mPickerSelected2);
            mNumberPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                    mPickerSelected2 = newVal;
                }
            });

            mNumberPicker3.setDisplayedValues(DATE_TYPE2);
            mNumberPicker3.setMinValue(0);
            mNumberPicker3.setMaxValue(DATE_TYPE2.length - 1);
            mNumberPicker3.setValue(mPickerSelected3);
            mNumberPicker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                    mPickerSelected3 = newVal;
                }
            });

            // All three pickers get the same divider color, looked up once per picker.
            setDividerColor(mNumberPicker1,getContext().getResources().getColor(R.color.gray_E1E1E1));
            setDividerColor(mNumberPicker2,getContext().getResources().getColor(R.color.gray_E1E1E1));
            setDividerColor(mNumberPicker3,getContext().getResources().getColor(R.color.gray_E1E1E1));

            mSublimePicker = (SublimePicker)dateView2.findViewById(R.id.sublime_picker);
            SublimeOptions sublimeOptions = new SublimeOptions();
            sublimeOptions.setDisplayOptions(1);
            // Lets the picker return a start-to-end range in its SelectedDate.
            sublimeOptions.setCanPickDateRange(true);
            mSublimePicker.initializePicker(sublimeOptions
                    , new SublimeListenerAdapter()
                    {

                        @Override
                        public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker, SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule)
                        {
                            // Only the SelectedDate is forwarded; the hour, minute and recurrence
                            // arguments are dropped.
                            mOnFilterDateDialogListener.onRangeDateClick(selectedDate);
                            dismiss();
                        }

                        @Override
                        public void onCancelled()
                        {
                            dismiss();
                        }
                    }
            );

            // Adding in this order makes index 0 match mDateTitle[0] (dynamic) and index 1 match
            // mDateTitle[1] (fixed).
            mListViews.add(dateView1);
            mListViews.add(dateView2);
        }

        mDateViewPagerAdapter = new DateViewPagerAdapter(mListViews);
        mViewPager.setAdapter(mDateViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new PageChangeListener());
        // The tabs take their text from the adapter's getPageTitle, so the adapter has to be set
        // first.
        mTabLayout.setupWithViewPager(mViewPager);
        setContentView(root);
    }

    /**
     * Serves prebuilt views instead of creating pages: instantiateItem attaches the stored view
     * and returns it as the key, and destroyItem detaches it again.
     */
    public class DateViewPagerAdapter extends PagerAdapter
    {
        private List<View> mList;
        private String[] mDateTitle;

        public DateViewPagerAdapter(List<View> list)
        {
            mList = list;
            // Only two titles exist, so getPageTitle would throw for a list holding more than two
            // views.
            mDateTitle = new String[2];
            mDateTitle[0] = mActivity.getResources().getString(R.string.widget_filter_dialog_date_dynamic_range);
            mDateTitle[1] = mActivity.getResources().getString(R.string.widget_filter_dialog_date_fixed_range);
        }

        @Override
        public int getCount()
        {
            // Returns 0 for a null or empty list.
            return mList != null && mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Always reporting POSITION_NONE makes the ViewPager rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mDateTitle[position];
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int arg0)
        {

        }

    }


    /**
     * OK reports the three stored selections and dismisses, Cancel only dismisses, and onSwitch
     * does nothing.
     */
    private final ButtonHandler.Callback mButtonLayoutCallback = new ButtonHandler.Callback() {
        @Override
        public void onOkay() {
            // Reads the fields kept current by the change listeners, not the pickers themselves,
            // so the values are the last ones scrolled to.
            mOnFilterDateDialogListener.onFixedDateClick(mPickerSelected1,mPickerSelected2,mPickerSelected3);
            dismiss();
        }

        @Override
        public void onCancel() {
            dismiss();
        }

        @Override
        public void onSwitch() {

        }
    };

    // Recolors the NumberPicker's private selection divider via reflection
    private void setDividerColor(NumberPicker picker,int color) {
        // Scans NumberPicker's own declared fields for the divider; if none matches, the picker
        // stays unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if ("mSelectionDivider".equals(pf.getName())) {
                // The field is private, so access has to be forced before set can write it.
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker,colorDrawable);
                } catch (IllegalArgumentException e) {
                    // Failures are only printed, so the dialog still opens with the default
                    // divider.
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field.
                break;
            }
        }
    }
}
