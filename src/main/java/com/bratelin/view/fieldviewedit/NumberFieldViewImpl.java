/*
 * Edits a single numeric field on the item edit screen, in either plain number or percentage
 * display mode. The constructor reads precision, default value and range from the field's
 * configuration. show() inflates the row, fills it from the stored value or the default, adds unit
 * labels, and attaches a focus listener that checks the input when focus leaves. In percentage
 * mode getNumberValue multiplies a value by 100 for display and getValue divides by 100 on the way
 * back. hasChanged compares that result numerically with the value loaded in show().
 */
package com.bratelin.view.fieldviewedit;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemEditActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.configuration.NumberConfiguration;
import com.jalsalio.sdk.domain.field.range.NumberRange;
import com.jalsalio.sdk.domain.field.value.NumberDefaultValue;
import com.jalsalio.sdk.domain.field.value.NumberValue;

import java.math.BigDecimal;

public class NumberFieldViewImpl extends AbstractFieldView {

    protected EditText mNumber;
    private RelativeLayout mNumberLayout;
    /**
     * Holds the displayed text, which is the percent form in percentage mode. It is cached by
     * getNumberValue, on focus loss, or by getValue while focused; null or empty means no value.
     */
    private String mValue;
    /**
     * The raw value loaded in show(). It stays null when the field had no value, even if a default
     * was displayed, so a shown default counts as a change.
     */
    private String mOldValue;
    /**
     * Cleared only when precision is exactly 0, which switches the keyboard to signed integers.
     */
    private boolean isFloat = true;
    private boolean mHasFocus = false;
    /**
     * Stays -1 until getRangeTitle runs; 1 means both bounds, 2 lower bound only, 3 upper bound
     * only. The focus-loss checks in show() do nothing while it is -1.
     */
    private int mRangeType = -1;

    private NumberConfiguration mNumberConfig;
    private String mDefaultValue;
    private NumberRange mRange;
    private TextView mPostUnit;
    private TextView mFrontUnit;

    public NumberFieldViewImpl(ItemEditActivity context, LinearLayout mainLayout, Field field, int tableId) {
        super(context, mainLayout, field, tableId);
        mNumberConfig = ((NumberField) field).getConfiguration();
        // Integer.parseInt throws if the precision text is not an integer; a null or empty
        // precision leaves decimal input on.
        if (((mNumberConfig.getPrecision() != null) && (!mNumberConfig.getPrecision().isEmpty())
            && (Integer.parseInt(mNumberConfig.getPrecision()) == 0))) {
            isFloat = false;
        }

        NumberDefaultValue value = ((NumberField) field).getDefaultSetting();
        if (value != null) {
            mHasDefaultSetting = true;
            if (!TextUtils.isEmpty(value.getValue())) {
                mDefaultValue = value.getValue();
            }
            setRelation(value.getRelation());
        }
        mRange = ((NumberField) mField).getRange();
        if (mRange != null) {
            mHasRange = true;
        }
    }

    @Override
    public Type getType() {
        return Type.number;
    }

    @Override
    public Object getValue() {
        // mValue is only refreshed when focus is lost, so while the box has focus the live text is
        // read instead.
        if (mHasFocus) {
            mValue = mNumber.getText().toString().trim();
        }
        try {
            // In percentage mode the displayed number goes back to a fraction, so "12.5" becomes
            // "0.125". Dividing by 100 always terminates, so no rounding context is needed.
            return ((mValue == null) || TextUtils.isEmpty(mValue)) ? null
                : !mNumberConfig.getDisplay_mode().equals("number") ? new BigDecimal(mValue).divide(new BigDecimal(100)).toPlainString()
                : mValue;
        } catch (NumberFormatException e) {
            // Non-numeric text is returned as typed rather than dropped.
            return mValue;
        }
    }

    @Override
    public boolean hasChanged() {
        boolean ret = true;
        String value = null;
        Object tmpValue = getValue();
        if (tmpValue != null) {
            value = tmpValue.toString().trim();
        }
        HBDebug.v("dev", "hasChanged:" + value + " OldValue:" + mOldValue);
        // The comparison is numeric via compareTo, so "1.0" against "1" counts as unchanged.
        // Clearing a previously set value leaves ret true.
        if (mOldValue != null) {
            if (value != null) {
                try {
                    BigDecimal oldNumber = new BigDecimal(mOldValue);
                    BigDecimal newNumber = new BigDecimal(value);
                    ret = oldNumber.compareTo(newNumber) == 0 ? false : true;
                } catch (NumberFormatException e) {
                    ret = true;
                }
            }
        } else {
            // With no original value, the field counts as changed only if something is now
            // entered, such as a displayed default.
            ret = value == null ? false : true;
        }
        return ret;
    }

    @Override
    public String getRangeTitle() {
        String ret = null;
        if (mHasRange) {
            // -1 marks an absent bound, and the final branch is taken whenever the lower bound is
            // -1.
            if ((mRange.getGte() != -1) && (mRange.getLte() != -1)) {
                ret = "(范围\"" + mRange.getGte() + "-" + mRange.getLte() + "\")";
                // The range kind chosen here drives the checks in the focus listener.
                mRangeType = 1;
            } else if (mRange.getGte() != -1) {
                ret = "(范围大于等于\"" + mRange.getGte() + "\")";
                mRangeType = 2;
            } else {
                mRangeType = 3;
                ret = "(范围小于等于\"" + mRange.getLte() + "\")";
            }
        }
        return ret;
    }

    @Override
    public void show() {
        HBDebug.v("dev", "Field mHasRange1:" + mHasRange);
        // setUnitName and the view lookups below search mMainView, so inflation must come first.
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_number_edit_new, null);
        mMainLayout.addView(mMainView);
        findTitleAndAlertView();
        setUnitName();
        mNumberLayout = (RelativeLayout) mMainView.findViewById(R.id.number_layout);
        mNumber = (EditText) mMainView.findViewById(R.id.number);
        mSeparatorLine = mMainView.findViewById(R.id.line);
        if (mField.valuesCount() != 0) {
            String value = ((NumberValue) mField.getValue(0)).getValue();
            // The raw value is kept for hasChanged while the box shows the formatted form, so
            // "0.125" is shown as "12.5" in percentage mode.
            mOldValue = value;
            mNumber.setText(getNumberValue(value));
        } else {
            // A default only fills the box when the field has no stored value.
            if (mDefaultValue != null) {
                mNumber.setText(getNumberValue(mDefaultValue));
            }
        }
        if (!TextUtils.isEmpty(mField.getDescription())) {
            mExplain.setText(mField.getDescription());
        } else {
            mExplain.setVisibility(View.GONE);
        }
        // When the field is read-only and empty, the whole row is hidden; otherwise the text stays
        // visible but cannot take focus by touch.
        if (!isEditable()) {
            if (mNumber.getText().toString().length() == 0) {
                mNumberLayout.setVisibility(View.GONE);
            } else {
                mNumber.setFocusableInTouchMode(false);
            }
        }
        setLeftTitle();
        setLastLine();
        setFieldAlert();
        mNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Recording focus lets getValue read the live text while the user types.
                mHasFocus = hasFocus;
                if (hasFocus) {
                    EventLogAgent.insertEventLog("v4_item_edit_number_edit");
                    mHasChanged = true;
                } else {
                    // The text cached here is what getValue returns once focus is gone; it is
                    // stored untrimmed.
                    mValue = mNumber.getText().toString();
                    if ((mValue != null) && !mValue.trim().isEmpty()) {
                        double number;
                        try {
                            number = Double.parseDouble(mNumber.getText().toString());
                        } catch (NumberFormatException nx) {
                            // Invalid text only triggers a toast, and the entry is kept, not
                            // cleared.
                            ToastUtil.showToast(mContext, "请输入数字", Toast.LENGTH_SHORT);
                            return;
                        }
                        // Out-of-range numbers also only warn. With range 1-10 (type 1), entering
                        // 12 shows the range toast.
                        if (mRangeType == 1) {
                            if ((number < mRange.getGte()) || (number > mRange.getLte())) {
                                ToastUtil.showToast(mContext, getTitle() + "范围应在\"" + mRange.getGte() + "-"
                                    + mRange.getLte() + "\"之间", Toast.LENGTH_SHORT);
                            }
                        } else if (mRangeType == 2) {
                            if (number < mRange.getGte()) {
                                ToastUtil.showToast(mContext, getTitle() + "应大于\"" + mRange.getGte() + "\"",
                                    Toast.LENGTH_SHORT);
                            }
                        } else if (mRangeType == 3) {
                            if (number > mRange.getLte()) {
                                ToastUtil.showToast(mContext, getTitle() + "应小于\"" + mRange.getLte() + "\"",
                                    Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }
        });
        // Precision 0 gets a signed integer keyboard, and any other precision allows decimals.
        if (isFloat) {
            mNumber.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            mNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
    }

    /**
     * Formats a stored value for display and caches the result in mValue, so getValue returns it
     * until the user edits. Null or empty input passes through unchanged, and a non-numeric value
     * makes the BigDecimal constructor throw.
     */
    private String getNumberValue(String value) {
        if ((value == null) || (value.isEmpty())) {
            mValue = value;
        } else {
            BigDecimal val = new BigDecimal(value);
            if (mNumberConfig.getDisplay_mode().equals("number")) {
                if ((mNumberConfig.getPrecision() != null) && !mNumberConfig.getPrecision().isEmpty()
                    && (Integer.parseInt(mNumberConfig.getPrecision()) > 0)) {
                    int precision = Integer.parseInt(mNumberConfig.getPrecision());
                    // In number mode with precision 2, "3.14159" becomes "3.14", rounding half up.
                    mValue = val.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
                } else {
                    mValue = val.toPlainString();
                }
            }
            // 百分比
            else {
                int decimals = 0;
                int index = value.indexOf('.');
                // Multiplying by 100 moves the point two places, so two fewer decimals are needed.
                // "0.12345" has 5 decimals, giving 3, and displays as "12.345".
                if (index != -1) {
                    decimals = value.substring(index + 1).length();
                    if (decimals > 2)
                        decimals = decimals - 2;
                    else
                        decimals = 0;
                }

                BigDecimal valHundred = val.multiply(new BigDecimal(100));

                // A positive precision overrides the derived count, so precision 1 turns the same
                // value into "12.3".
                if ((mNumberConfig.getPrecision() != null) && !mNumberConfig.getPrecision().isEmpty()
                    && (Integer.parseInt(mNumberConfig.getPrecision()) > 0))
                    decimals = Integer.parseInt(mNumberConfig.getPrecision());

                // For "0.5", 0 decimals give 50. stripTrailingZeros alone would give 5E+1, but
                // toPlainString prints "50".
                mValue = valHundred.setScale(decimals, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            }
        }
        return mValue;
    }

    private void setUnitName() {
        // Percentage mode always shows a "%" suffix. Number mode shows the configured unit only
        // when a position is given: after the number for "surfix" and before it for any other
        // value.
        if (mNumberConfig.getDisplay_mode().equals("number")) {
            if ((mNumberConfig.getUnit_postion() != null) && (mNumberConfig.getUnit_postion().length() > 0)) {
                if (mNumberConfig.getUnit_postion().equals("surfix")) {
                    mPostUnit = (TextView) mMainView.findViewById(R.id.post_unit);
                    mPostUnit.setText(mNumberConfig.getUnit_name());
                    mPostUnit.setVisibility(View.VISIBLE);
                } else {
                    mFrontUnit = (TextView) mMainView.findViewById(R.id.front_unit);
                    mFrontUnit.setText(mNumberConfig.getUnit_name());
                    mFrontUnit.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mPostUnit = (TextView) mMainView.findViewById(R.id.post_unit);
            mPostUnit.setText("%");
            mPostUnit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Field field) {
        // mNumber must already exist, so show() has to run before update.
        super.update(field);
        // mOldValue keeps the value loaded in show(), so hasChanged still compares against that
        // original value.
        mHasChanged = true;
        if (mField.valuesCount() != 0) {
            String value = ((NumberValue) mField.getValue(0)).getValue();
            mNumber.setText(getNumberValue(value));
        } else {
            // With no values, both the box and the cache are cleared so that getValue returns
            // null.
            mNumber.setText("");
            mValue = null;
        }
    }
}
