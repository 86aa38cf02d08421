/*
 * Shows a calculated field either as a formatted number or percentage, or as date and time text.
 * The constructor maps the configuration's display mode to mType: 0 for number, 1 for percent, 2
 * for datetime and 3 for any other mode. show inflates the matching layout and fills it, and
 * update later refills the same views, so update needs show to have run first. getUnitNumber does
 * the number and percent formatting with BigDecimal and also records the plain value in mValue.
 */
package com.bratelin.view.fieldview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.CalculationConfiguration;
import com.jalsalio.sdk.domain.field.value.CalculationValue;

import java.math.BigDecimal;

public class CalculateFieldViewImpl extends AbstractFieldView {
	
	private int mType;
	private TextView mNumber;
	/**
	 * Last plain formatted value, before any unit or percent sign; it is set on every
	 * getUnitNumber call.
	 */
	private String mValue;
	
	protected TextView mDate;
	protected TextView mTime;
	
	private static final String DATETIME = "datetime";
	
	private CalculationConfiguration mCalculationConfiguration;
	public CalculateFieldViewImpl(ItemActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
		
		mCalculationConfiguration = ((CalculationField) field).getConfiguration();
		
		// The comparison is case-sensitive; any other mode string becomes type 3 and is shown as
		// plain date text.
		if(mCalculationConfiguration.getDisplayModeStr().equals("number"))
		{
			mType = 0;
		}
		else if(mCalculationConfiguration.getDisplayModeStr().equals("percent"))
		{
			mType = 1;
		}
		else if(mCalculationConfiguration.getDisplayModeStr().equals("datetime"))
		{
			mType = 2;
		}
		else
		{
			mType = 3;
		}
		
	}

	@Override
	public Type getType() {
		return Type.caculator;
	}

	@Override
	public void show() {
		if(mType == 1 || mType == 0)
		{
			showNumber();
		}
		else
		{
			showDateTime();
		}
	}
	
	private void showNumber()
	{
		mMainView = LayoutInflater.from(mContext)
				.inflate(R.layout.field_number_show, null);
		mMainLayout.addView(mMainView);
		
		mNumber = (TextView)mMainView.findViewById(R.id.number);
		mLeftTitle = (TextView)mMainView.findViewById(R.id.left_title);
		mSeparatorLine = (View)mMainView.findViewById(R.id.line);
		
		if(mField.valuesCount() != 0)
		{
			mNumber.setText(getUnitNumber(((CalculationValue)mField.getValue(0)).getValue()));
		}
		
		setLeftTitle();
		setLastLine();
	}
	
	private void updateNumber()
	{
		if(mField.valuesCount() != 0)
		{
			mNumber.setText(getUnitNumber(((CalculationValue) mField.getValue(0)).getValue()));
		}
		else
		{
			// Unlike show, update clears the number when the field has lost its values.
			mNumber.setText("");
		}
	}
	
	private void showDateTime()
	{
		mMainView = LayoutInflater.from(mContext)
				.inflate(R.layout.field_date_time_show, null);
		mMainLayout.addView(mMainView);
		
		mDate = (TextView)mMainView.findViewById(R.id.date);
		mTime = (TextView)mMainView.findViewById(R.id.time);
		mLeftTitle =  (TextView)mMainView.findViewById(R.id.left_title);
		mSeparatorLine  = (View)mMainView.findViewById(R.id.line);
		
		if(mField.valuesCount() != 0)
		{
			String value = ((CalculationValue) mField.getValue(0)).getValue();
			
			// Datetime values are split at spaces into date and time parts, so a value needs at
			// least one space or values[1] throws; other modes show the whole text and hide the
			// time view.
			if(mType == 2)
			{
				String [] values = value.split(" ");
				mDate.setText(values[0]);
				mTime.setText(values[1]);
			}
			else
			{
				mDate.setText(value);
				mTime.setVisibility(View.GONE);
			}
		}
		
		setLeftTitle();
		setLastLine();
	}
	
	private void updateDateTime()
	{
		if(mField.valuesCount() != 0)
		{
			String value = ((CalculationValue) mField.getValue(0)).getValue();
			
			if(mType == 2)
			{
				String [] values = value.split(" ");
				mDate.setText(values[0]);
				mTime.setText(values[1]);
			}
			else
			{
				mDate.setText(value);
				mTime.setVisibility(View.GONE);
			}
		}
		else
		{
			if(mType ==2)
			{
				mDate.setText("");
				mTime.setText("");
			}
			else
			{
				mDate.setText("");
			}
		}
	}
	
	@Override
	public void update(Field newField)
	{
		super.update(newField);
		
		if(mType == 1 || mType == 0)
		{
			updateNumber();
		}
		else
		{
			updateDateTime();
		}
	}
	
	
	private String getUnitNumber(String num)
	{
		String result;
		// Null or empty input is passed back unchanged and stored in mValue; any other input must
		// be a number BigDecimal accepts, or its constructor throws NumberFormatException.
		if(num==null || num.isEmpty())
		{
			mValue = num;
			result = mValue;
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			int precision;
			BigDecimal bigDecimal = new BigDecimal(num);
			if(mType==0)//数字
			{
				// A positive configured precision rounds half up, e.g. "2.005" with precision "2"
				// gives "2.01"; otherwise the plain digits are kept, e.g. "1E+3" gives "1000".
				if(mCalculationConfiguration.getPrecision()!=null && Integer.parseInt(mCalculationConfiguration.getPrecision()) > 0)//有精度和无精度显示
				{
					precision = Integer.parseInt(mCalculationConfiguration.getPrecision());
					//四舍五入
					mValue = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
				}
				else
				{
					mValue =bigDecimal.toPlainString();
				}
				
				// With a unit position, "surfix" puts the unit name after the value and any other
				// text puts it before, e.g. "3.14" with unit "kg" gives "3.14kg"; with none, the
				// plain value returns early.
				if(mCalculationConfiguration.getUnitPosition()!=null && mCalculationConfiguration.getUnitPosition().length() > 0)
				{
					if(mCalculationConfiguration.getUnitPosition().equals("surfix"))
					{
						sb.append(mValue).append(mCalculationConfiguration.getUnitName());
					}
					else
					{
						sb.append(mCalculationConfiguration.getUnitName()).append(mValue);
					}
					
				}
				else
				{
					result = mValue;
					return result;
				}
			}
			else//百分比
			{
				mValue = bigDecimal.toPlainString();
				// Default precision is the number of fraction digits minus two, since multiplying
				// by 100 moves two digits left of the point; e.g. "0.12345" has five, so 12.345 is
				// kept and "12.345%" is returned.
				int index = mValue.indexOf('.');
				if(index != -1)
				{
					String suffix = mValue.substring(index+1);
					precision = suffix.length();
					//小数位数大于2时，精度为小数位数减去2，否则为0
					if(precision > 2)
					{
						precision -=2;
					}
					else
					{
						precision = 0;
					}
				}
				else
				{
					precision =0;
				}
				String percentValue ;
				BigDecimal percentBigDecimal = bigDecimal.multiply(new BigDecimal(100));
				// A positive configured precision overrides the derived one, e.g. "0.12345" with
				// precision "1" gives "12.3%"; percent values never get the unit name.
				if(mCalculationConfiguration.getPrecision() != null && Integer.parseInt(mCalculationConfiguration.getPrecision()) > 0)
				{
					precision = Integer.parseInt( mCalculationConfiguration.getPrecision());
					percentValue = percentBigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
				}
				else
				{
					percentValue = percentBigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
				}
				sb.append(percentValue).append("%");
			}
			result =sb.toString();
		}
		
		return result;
	}

}
