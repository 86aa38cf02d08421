/*
 * Renders a single number field as a labelled row. show() inflates the row, binds the shared line
 * and title views inherited from AbstractFieldView, and writes the first stored value after
 * passing it through getUnitNumber. Formatting follows the field's NumberConfiguration, which is
 * read once in the constructor. In "number" mode the value is rounded to the configured precision
 * and given a unit before or after it; any other display mode shows the value as a percentage.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.configuration.NumberConfiguration;
import com.jalsalio.sdk.domain.field.value.NumberValue;

import java.math.BigDecimal;

public class NumberFieldViewImpl extends AbstractFieldView {

	protected TextView mNumber;
	private NumberConfiguration mNumberConfig;
	/**
	 * Holds the last number formatted by getUnitNumber without its unit or percent sign; in
	 * percent mode it holds the raw input.
	 */
	private String mValue;

	public NumberFieldViewImpl(Activity context, LinearLayout mainLayout,
			Field field, String itemId) {
		super(context, mainLayout, field, itemId);
		// The cast requires the field to be a NumberField.
		mNumberConfig = ((NumberField) field).getConfiguration();
	}

	@Override
	public AbstractFieldView.Type getType() {
		return AbstractFieldView.Type.number;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.subfield_number_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);

		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mNumber = (TextView) mMainView.findViewById(R.id.number);
		// Only the first value is shown; a field without values leaves the number view as
		// inflated.
		if (mField.valuesCount() != 0) {
			NumberValue nv = (NumberValue) mField.getValue(0);
			String value = nv.getValue();
			value = getUnitNumber(value);
			mNumber.setText(value);
		}
		setLeftTitle();
		setLine();

	}
	
	
	/**
	 * Null or empty input is returned unchanged. Any other value must parse as a BigDecimal, or
	 * the constructor throws NumberFormatException, and a configured precision must likewise parse
	 * as an int.
	 */
	private String getUnitNumber(String value){
		String result ;
		if(value == null || value.isEmpty()){
			mValue = value;
		    result = mValue;
		}else{
			StringBuffer valueResult = new StringBuffer();
			BigDecimal bigDecimal = new BigDecimal(value);
			if(mNumberConfig.getDisplay_mode().equals("number") ){
				// A missing, empty or non-positive precision keeps every digit of the input,
				// printed without exponent notation.
				if( mNumberConfig.getPrecision() == null || mNumberConfig.getPrecision().isEmpty() || Integer.parseInt(mNumberConfig.getPrecision()) <= 0){
						mValue = bigDecimal.toPlainString();
					}else{
						int precision = Integer.parseInt(mNumberConfig.getPrecision());
						// For example, "2.345" with precision 2 gives "2.35".
						mValue =bigDecimal.setScale(precision,BigDecimal.ROUND_HALF_UP).toPlainString();
					}
				// Any unit position other than "surfix" puts the unit name in front, so unit "kg"
				// and value "3" give "kg3".
				if( mNumberConfig.getUnit_postion() != null && mNumberConfig.getUnit_postion().length() > 0 ){
				if(mNumberConfig.getUnit_postion().equals("surfix")){
					valueResult.append(mValue).append(mNumberConfig.getUnit_name());
			     }else{
			    	valueResult.append(mNumberConfig.getUnit_name()).append(mValue);
			     }
				result = valueResult.toString();
			    }else{
			    	result = mValue;
			    }
			}else{
				mValue = value;
				// default precision: decimals of the raw value minus the two consumed by the percent shift
				int index = mValue.indexOf('.');
				if( index != -1){
				   index  = mValue.substring(index+1).length();
				   if(index > 2){
					   index = index -2;
				   }else {
					   index = 0;
				   }
				}

				// With "0.12345" and no precision set, index is 5 - 2 = 3, the product is 12.34500
				// and the result is "12.345%". With precision "1" the result is "12.3%".
				BigDecimal percentBigDecimal = bigDecimal.multiply(new BigDecimal(100));
				String percentValue;
				int precision;
				if( mNumberConfig.getPrecision() == null || mNumberConfig.getPrecision().isEmpty() || Integer.parseInt(mNumberConfig.getPrecision()) <= 0){
					precision = index;
					percentValue =percentBigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
				}else{
					precision = Integer.parseInt(mNumberConfig.getPrecision());
					percentValue = percentBigDecimal.setScale(precision,BigDecimal.ROUND_HALF_UP).toPlainString();
				}
				valueResult.append(percentValue).append("%");
				result = valueResult.toString();
			}
			 
		}
		return result;
	}
	

}
