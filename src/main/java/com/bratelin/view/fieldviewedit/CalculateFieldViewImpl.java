/*
 * Renders a read-only calculation field in the item edit screen, formatting the field's first raw
 * value by the configured display mode. The constructor turns the display mode into an integer
 * code in mType, and show and update both branch on that code: codes 0 and 1 use a single number
 * view, and codes 2 and 3 use the date and time views. show inflates the layout and finds its
 * views, so it must run before update, which only rewrites text and colours on those views.
 * getUnitNumber applies precision, unit placement or percent scaling to the number.
 */
package com.bratelin.view.fieldviewedit;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemEditActivity;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.CalculationConfiguration;
import com.jalsalio.sdk.domain.field.value.CalculationValue;

import java.math.BigDecimal;

public class CalculateFieldViewImpl extends AbstractFieldView {
    /**
     * Display-mode string for the split date and time layout; the constructor maps it to code 2.
     */
    private static final String DATETIME = "datetime";
    // some field config
    private int mType;
    /**
     * Holds the precision, unit name and unit position that getUnitNumber reads on every show and
     * update.
     */
    private CalculationConfiguration mCalculationConfiguration;
    // some view
    private TextView mNumber;
    /**
     * Set only by showDateTime; for code 2, mDate gets the first space-separated part of the value
     * and mTime the second.
     */
    protected TextView mDate;
    protected TextView mTime;
    //some value
    private String mValue;
    
    public CalculateFieldViewImpl(ItemEditActivity context, LinearLayout mainLayout, Field field, int tableId) {
        super(context, mainLayout, field, tableId);
        mCalculationConfiguration = ((CalculationField) field).getConfiguration();
        // "number" gives code 0, "percent" gives 1, "datetime" gives 2, and any other string gives
        // 3; the cast above assumes the field is a CalculationField.
        if (mCalculationConfiguration.getDisplayModeStr().equals("number")) {
            mType = 0;
        }else if (mCalculationConfiguration.getDisplayModeStr().equals("percent")) {
            mType = 1;
        }else if (mCalculationConfiguration.getDisplayModeStr().equals(DATETIME)) {
            mType = 2;
        }else {
            mType = 3;
        }
    }

    @Override
    public Type getType() {
        return Type.caculator;
    }

    @Override
    public Object getValue() {
        // Returns the text on screen, so for codes 0 and 1 this is the formatted string with its
        // unit or percent sign, or the hint when there is no value, not the raw value.
        return mNumber.getText().toString();
    }

    @Override
    public void show() {
        // Codes 0 and 1 share the number layout; codes 2 and 3 share the date/time layout.
        if (mType == 1 || mType == 0) {
            showNumber();
        }else {
            showDateTime();
        }
    }
    
    private void showNumber() {
        // Inflated with a null parent and then added to mMainLayout, so each call to show appends
        // another row.
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_number_show, null);
        mMainLayout.addView(mMainView);
        mNumber = (TextView) mMainView.findViewById(R.id.number);
        mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
        mSeparatorLine = mMainView.findViewById(R.id.line);
        // Only the first value is shown; with no values the hint appears in the subdued colour
        // instead.
        if (mField.valuesCount() != 0) {
            mNumber.setTextColor(ContextCompat.getColor(mContext, R.color.item_content));
            mNumber.setText(getUnitNumber(((CalculationValue) mField.getValue(0)).getValue()));
        } else {
            mNumber.setTextColor(ContextCompat.getColor(mContext, R.color.subitem_content));
            mNumber.setText(mContext.getString(R.string.item_caculator_hint));
        }
        setLeftTitle();
        setLastLine();
    }
    
    /**
     * Repeats the value branch of showNumber on the existing mNumber, so show must have run first
     * or mNumber is still null.
     */
    private void updateNumber() {
        if (mField.valuesCount() != 0) {
            mNumber.setTextColor(ContextCompat.getColor(mContext, R.color.item_content));
            mNumber.setText(getUnitNumber(((CalculationValue) mField.getValue(0)).getValue()));
        } else {
            mNumber.setTextColor(ContextCompat.getColor(mContext, R.color.subitem_content));
            mNumber.setText(mContext.getString(R.string.item_caculator_hint));
        }
    }
    
    private void showDateTime() {
        
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_date_time_show, null);
        mMainLayout.addView(mMainView);
        mDate = (TextView) mMainView.findViewById(R.id.date);
        mTime = (TextView) mMainView.findViewById(R.id.time);
        mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
        mSeparatorLine = mMainView.findViewById(R.id.line);
        if (mField.valuesCount() != 0) {
            String datetime = ((CalculationValue) mField.getValue(0)).getValue();
            mDate.setTextColor(ContextCompat.getColor(mContext, R.color.item_content));
            // Code 2 expects a space between date and time, e.g. "D T" gives date "D" and time
            // "T"; code 3 puts the whole string in mDate and hides the time view.
            if (mType == 2) {
                String[] date = datetime.split(" ");
                mDate.setText(date[0]);
                mTime.setText(date[1]);
            } else {
                mDate.setText(datetime);
                mTime.setVisibility(View.GONE);
            }
           
        } else {
            // With no value only mDate gets the hint; mTime keeps its layout text.
            mDate.setTextColor(ContextCompat.getColor(mContext, R.color.subitem_content));
            mDate.setText(mContext.getString(R.string.item_caculator_hint));
        }
        setLeftTitle();
        setLastLine();
    }
    
    private void updateDateTime() {
        if (mField.valuesCount() != 0) {
            String datetime = ((CalculationValue) mField.getValue(0)).getValue();
            mDate.setTextColor(ContextCompat.getColor(mContext, R.color.item_content));
            if (mType == 2) {
                String[] date = datetime.split(" ");
                mDate.setText(date[0]);
                mTime.setText(date[1]);
            } else {
                mDate.setText(datetime);
                mTime.setVisibility(View.GONE);
            }
           
        } else {
            mDate.setTextColor(ContextCompat.getColor(mContext, R.color.subitem_content));
            mDate.setText(mContext.getString(R.string.item_caculator_hint));
            // Clears the time shown before, so that for code 2 an old time does not stay beside
            // the hint.
            if (mType == 2) {
                mTime.setText("");
            }
        }
    }
    
    @Override
    public void update(Field field) {
        // The base update runs before the rows are refreshed in place; nothing is inflated again.
        super.update(field);
        if (mType == 1 || mType == 0) {
            updateNumber();
        }else {
            updateDateTime();
        }
    }
    
    /**
     * Null or empty input passes straight through; any other input is parsed as a BigDecimal, so a
     * non-numeric value throws NumberFormatException. mValue keeps the number before the unit is
     * added or before percent scaling.
     */
    private String getUnitNumber(String value) {
        //这里传进来的是原始值
        if (value == null || value.isEmpty()) {
            mValue = value;
            return mValue;
        }
        StringBuffer valueResult = new StringBuffer();
        BigDecimal bigDecimal = new BigDecimal(value);
        // Number mode; a non-numeric precision string makes Integer.parseInt throw.
        if (mType == 0) {
            //如果是数字类型,需要按照精度显示
            if (mCalculationConfiguration.getPrecision() != null && Integer.parseInt(mCalculationConfiguration.getPrecision()) > 0) {
                // A positive precision rounds half-up to that many places and then trailing zeros
                // are dropped: "3.14159" with precision "2" gives "3.14", and "2.50" gives "2.5".
                int precision = Integer.parseInt(mCalculationConfiguration.getPrecision());
                mValue = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            }else {
                // A null, zero or negative precision keeps every digit of the raw value.
                mValue = bigDecimal.stripTrailingZeros().toPlainString();
            }
            //然后判断单位的位置,前缀则前加,后缀则后加
            if (mCalculationConfiguration.getUnitPosition() != null && mCalculationConfiguration.getUnitPosition().length() > 0) {
                // With no unit position the bare number is returned. "surfix" appends the unit
                // name, and any other non-empty position puts it in front: "3.14" with unit "kg"
                // and "surfix" gives "3.14kg".
                if (mCalculationConfiguration.getUnitPosition().equals("surfix")) {
                    valueResult.append(mValue).append(mCalculationConfiguration.getUnitName());
                }else {
                    valueResult.append(mCalculationConfiguration.getUnitName()).append(mValue);
                }
                
            }else {
                return mValue;
            }
        }else {
            // Percent mode counts the raw value's decimal places and keeps two fewer after
            // multiplying by 100: "0.1234" has 4 places, so scale 2 gives "12.34%", and "0.5" has
            // 1 place, so scale 0 gives "50%".
            mValue = bigDecimal.stripTrailingZeros().toPlainString();
            int index = mValue.indexOf('.');
            // With no decimal point index stays -1; an integer times 100 ends in 00, so that scale
            // loses nothing: "5" becomes "500%".
            if (index != -1) {
                index = mValue.substring(index + 1).length();
                if (index > 2) {
                    index = index - 2;
                }else {
                    index = 0;
                }
            }
            bigDecimal = bigDecimal.multiply(new BigDecimal(100));
            String percentValue;
            // A positive configured precision overrides the derived scale, e.g. "0.1234" with
            // precision "1" gives "12.3%".
            if (mCalculationConfiguration.getPrecision() != null && Integer.parseInt(mCalculationConfiguration.getPrecision()) > 0) {
                int precision = Integer.parseInt(mCalculationConfiguration.getPrecision());
                percentValue = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            }else {
                percentValue = bigDecimal.setScale(index, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            }
            valueResult.append(percentValue).append("%");
        }
        return valueResult.toString();
    }

}
