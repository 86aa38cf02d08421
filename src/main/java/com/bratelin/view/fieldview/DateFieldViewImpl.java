/*
 * Displays a date field's first value either as separate date and time texts or as a single date
 * text, depending on the type in the field's configuration. show() inflates the layout, finds both
 * text views and fills them. update() refills the same text views from the new field and clears
 * them when it has no value. Only value 0 is ever read.
 */
package com.bratelin.view.fieldview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.DateValue;

public class DateFieldViewImpl extends AbstractFieldView{
    
    protected TextView mDate;
    protected TextView mTime;
    private String mType;
    /**
     * Configuration type that makes the value be shown split into date and time parts.
     */
    private static final String DATETIME = "datetime";
    public DateFieldViewImpl(ItemActivity context, LinearLayout mainLayout, Field field) {
        super(context, mainLayout, field);
        mType = ((DateField)field).getConfiguration().getType();
    }
    
    @Override
    public Type getType(){
        return Type.date;
    }
    
    @Override
    public void show(){
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_date_time_show,null);
        mMainLayout.addView(mMainView);
        
        mDate = (TextView)mMainView.findViewById(R.id.date);
        mTime = (TextView)mMainView.findViewById(R.id.time);
        mLeftTitle = (TextView)mMainView.findViewById(R.id.left_title);
        mSeparatorLine = mMainView.findViewById(R.id.line);
        if (mField.valuesCount() != 0){
            String date = ((DateValue)mField.getValue(0)).getValue();
            // A datetime value is expected to contain a space; the text before the first space
            // goes to mDate and the text after it goes to mTime. A value with no space leaves the
            // split with only one part, so datetime[1] would throw.
            if (mType.equals(DATETIME)){
                String[] datetime = date.split(" ");
                mDate.setText(datetime[0]);
                mTime.setText(datetime[1]);
            } else {
                mDate.setText(date);
                // Plain dates hide the time text entirely, so it takes no room in the row.
                mTime.setVisibility(View.GONE);
            }
        }
        setLeftTitle();
        setLastLine();
    }
    
    @Override
    public void update(Field field){
        super.update(field);
        // Unlike show(), update() also covers the no-value case by blanking the texts, so a
        // removed value does not stay on screen.
        if (mField.valuesCount() != 0){
            String date = ((DateValue)mField.getValue(0)).getValue();
            if (mType.equals(DATETIME)){
                String[] datetime = date.split(" ");
                mDate.setText(datetime[0]);
                mTime.setText(datetime[1]);
            } else {
                mDate.setText(date);
                mTime.setVisibility(View.GONE);
            }
        } else {
            if (mType.equals(DATETIME)){
                mDate.setText("");
                mTime.setText("");
            } else {
                // The time view was already hidden for non-datetime types, so only the date text
                // needs clearing.
                mDate.setText("");
            }
        }
    }
    
    /**
     * Splits on "-" and rejoins the first three parts, each followed by "-"; for example "a-b-c"
     * becomes "a-b-c-". Input with fewer than three parts throws an index exception.
     */
    private String getDate(String src){
        String[] time = src.split("-");
        StringBuffer dateString = new StringBuffer();
        dateString.append(time[0]).append("-");
        dateString.append(time[1]).append("-");
        dateString.append(time[2]).append("-");
        return dateString.toString();
    }
}
