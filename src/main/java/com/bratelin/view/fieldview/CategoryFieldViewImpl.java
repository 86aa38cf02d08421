/*
 * Displays a category field as a wrapping row of rounded label buttons and opens the category
 * editor when the row or any button is tapped. show() inflates the row, attaches it to the shared
 * main layout and fills it through addField(). update() empties the row and refills it from the
 * new field. getValue() turns the field's current values into a list of category ids. Button
 * colours come from each value's own colour when the field's configuration is colourful, and from
 * one default colour otherwise.
 */
package com.bratelin.view.fieldview;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemCategoryActivity;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class CategoryFieldViewImpl extends AbstractFieldView{
    
    /**
     * Read once in the constructor from the field's configuration; addField() uses it to pick
     * between per-value colours and the default colour.
     */
    private boolean mIsColorFul;
    private FlowLayout mCategoryLayout;
    
    public CategoryFieldViewImpl(ItemActivity context,
            LinearLayout mainLayout, Field field) {
        super(context, mainLayout, field);
        mIsColorFul = ((CategoryField)field).getConfiguration().isColorful();
    }
    
    @Override
    public Type getType(){
        return Type.category;
    }
    
    @Override
    public Object getValue(){
        // The result stays null when the field has no values, so callers can tell "no value" from
        // an empty list. For example, two values with ids 7 and 9 give [7, 9].
        ArrayList<Long> categoryIds  = null;
        if (mField.valuesCount() > 0){
            categoryIds = new ArrayList<Long>();
            for (int i = 0; i < mField.valuesCount(); i++){
                categoryIds.add(((CategoryValue)mField.getValue(i)).getId());
            }
        }
        return categoryIds;
    }
    
    @Override
    public void show(){
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_category_show,null);
        mMainLayout.addView(mMainView);
        
        mLeftTitle = (TextView)mMainView.findViewById(R.id.left_title);
        mCategoryLayout = (FlowLayout) mMainView.findViewById(R.id.category);
        // The whole row is clickable, so tapping empty space beside the buttons also reaches
        // onClick().
        mCategoryLayout.setOnClickListener(this);
        
        mSeparatorLine = mMainView.findViewById(R.id.line);
        
        // With no values the row stays empty, but the title and separator are still set up below.
        if (mField.valuesCount() != 0){
            addField();
        }
        setLeftTitle();
        setLastLine();
    }
    
    /**
     * Builds one button per value, in value order, and appends each to the row without clearing it
     * first; update() clears the row before calling this.
     */
    private void addField(){
        int fieldcount = mField.valuesCount();
        int space = (int)mContext.getResources().getDimension(R.dimen.item_category_space);
        for (int i = 0; i < fieldcount; i++){
            TextView categoryButton = (TextView) LayoutInflater.from(mContext).inflate(R.layout.field_category_button_show, null);
            CategoryValue value = (CategoryValue) mField.getValue(i);
            categoryButton.setText(value.getName());
            categoryButton.setOnClickListener(this);
            // mutate() gives this button its own copy of the background drawable, so recolouring
            // it does not change the backgrounds of the other buttons inflated from the same
            // resource.
            GradientDrawable bgShape = (GradientDrawable) categoryButton.getBackground().mutate();
            if (mIsColorFul) {
                bgShape.setColor(Config._getIconColor(value.getColor()));
            } else {
                bgShape.setColor(mContext.getResources().getColor(R.color.category_default_bg));
            }
            FlowLayout.LayoutParams categoryButtonLayoutParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, mContext.getResources()
                    .getDimensionPixelSize(R.dimen.item_user_avatar_circle_show));
            // Top and right margins only, so the wrapped rows are spaced vertically and the
            // buttons in a row horizontally.
            categoryButtonLayoutParam.setMargins(0, space, space, 0);
            mCategoryLayout.addView(categoryButton, categoryButtonLayoutParam);
        }
    }
    
    @Override
    public void update(Field field){
        super.update(field);
        // Without removeAllViews() the new buttons would be appended after the old ones.
        mCategoryLayout.removeAllViews();
        if (mField.valuesCount() != 0){
            addField();
        }
    }
    
    @Override
    public void onClick(View v){
        // Clicks do nothing unless the view is both updatable and editable, and also when the
        // value is locked and locking is not allowed.
        if(!isAllowUpdate()||!isEditable()) return;
        if(mField.isLockValue() && !mField.isAllowLock()) return;
        EventLogAgent.insertEventLog("v4_item_edit_category_edit");
        Intent categoryIntent = new Intent(mContext, ItemCategoryActivity.class);
        categoryIntent.putExtra("gategory_field", mField);
        categoryIntent.putExtra("fieldStatus", mFieldStatus);
        categoryIntent.putExtra("editable", isEditable());
        categoryIntent.putExtra("allow_update", isAllowUpdate());
        // The editor's result returns to the hosting ItemActivity under ITEM_FIELD_UPDATE_REQUEST.
        mContext.startActivityForResult(categoryIntent,ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
    } 
}
