// Stand-in for the unserved jzxiang pickerview library (com.jzxiang.pickerview): a bottom dialog with year, month and
// day wheels (platform NumberPickers) under a title bar with cancel and sure; sure reports the picked day's start in
// milliseconds.
package com.jzxiang.pickerview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Builder mConfig = new Builder();
    private NumberPicker mYear;
    private NumberPicker mMonth;
    private NumberPicker mDay;

    public static class Builder {
        private int themeColor = Color.DKGRAY;
        private int normalColor = Color.GRAY;
        private int selectorColor = Color.BLACK;
        private int selectorBackgroundColor = Color.TRANSPARENT;
        private int textSizeSp = 16;
        private String cancel = "";
        private String sure = "";
        private String title = "";
        private String yearText = "";
        private String monthText = "";
        private String dayText = "";
        /**
         * The type is kept but never read: the stub always shows year, month and day wheels, while
         * the library's Type also offers hour and minute layouts.
         */
        private Type type = Type.YEAR_MONTH_DAY;
        private OnDateSetListener callBack;

        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            normalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            selectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorBackgroundColor(int color) {
            selectorBackgroundColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int sp) {
            textSizeSp = sp;
            return this;
        }

        public Builder setCancelStringId(String text) {
            cancel = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            sure = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            title = text;
            return this;
        }

        public Builder setYearText(String text) {
            yearText = text;
            return this;
        }

        public Builder setMonthText(String text) {
            monthText = text;
            return this;
        }

        public Builder setDayText(String text) {
            dayText = text;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.mConfig = this;
            return dialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView text(String value, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConfig.textSizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), dp(12), dp(12), dp(12));
        return view;
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Below API 29 the wheel text color and size stay at platform defaults; the library
        // applies these settings on every version through its own wheel view.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(mConfig.selectorColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mConfig.textSizeSp,
                    getResources().getDisplayMetrics()));
        }
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        });
        return picker;
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(mConfig.themeColor);
        TextView cancel = text(mConfig.cancel, Color.WHITE);
        TextView title = text(mConfig.title, Color.WHITE);
        TextView sure = text(mConfig.sure, Color.WHITE);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);

        Calendar today = Calendar.getInstance();
        // The range is fixed at 1900 to 2100 and the wheels start at today; the library's Builder
        // sets these with setMinMillseconds, setMaxMillseconds and setCurrentMillseconds, which
        // this stub lacks.
        mYear = wheel(1900, 2100, today.get(Calendar.YEAR));
        mMonth = wheel(1, 12, today.get(Calendar.MONTH) + 1);
        mDay = wheel(1, 31, 1);
        updateDays();
        mDay.setValue(today.get(Calendar.DAY_OF_MONTH));

        FrameLayout wheels = new FrameLayout(getContext());
        View band = new View(getContext());
        band.setBackgroundColor(mConfig.selectorBackgroundColor);
        wheels.addView(band, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48), Gravity.CENTER_VERTICAL));
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        row.addView(mYear);
        // The normal color reaches only the unit labels here; in the library it colors the wheel
        // items that are not selected.
        row.addView(text(mConfig.yearText, mConfig.normalColor));
        row.addView(mMonth);
        row.addView(text(mConfig.monthText, mConfig.normalColor));
        row.addView(mDay);
        row.addView(text(mConfig.dayText, mConfig.normalColor));
        wheels.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(wheels);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
                if (mConfig.callBack != null) {
                    mConfig.callBack.onDateSet(TimePickerDialog.this, picked.getTimeInMillis());
                }
                dismiss();
            }
        });
        return root;
    }
}
