/*
 * Holds one table cell that shows either plain text in name or a wrapping set of category chips in
 * categoryLayout, switching visibility so that only one of the two shows. setCategoryLayout
 * rebuilds the chips from every value of the cell's field. Each chip takes its value's own colour
 * when the table field's category configuration is colourful, and a default category background
 * colour otherwise.
 */
package com.bratelin.dashboard.adapter.tablelist;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import org.apmem.tools.layouts.FlowLayout;

public class FullTableListHolder extends BaseViewHolder {
    public static final int layout = R.layout.adapter_widget_table_list2;
    public static final int full_layout = R.layout.adapter_widget_full_table_list;
    TextView name;
    FlowLayout categoryLayout;

    public FullTableListHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        categoryLayout = (FlowLayout) itemView.findViewById(R.id.category);
    }

    public void setName(String nameStr) {
        name.setVisibility(View.VISIBLE);
        categoryLayout.setVisibility(View.GONE);
        name.setText(nameStr);
    }

    public void setCategoryLayout(Activity activity, Field tableField, Field categoryField) {
        name.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.VISIBLE);
        addCategoryFieldViewByValue(activity, tableField, categoryField);
    }

    /**
     * tableField must be a CategoryField, because its configuration decides the colouring.
     * categoryField supplies the values, each cast to CategoryValue.
     */
    private void addCategoryFieldViewByValue(Activity activity, Field tableField, Field categoryField) {
        // Old chips are removed first because the holder is reused for other cells.
        categoryLayout.removeAllViews();
        boolean isColorFul = ((CategoryField) tableField).getConfiguration().isColorful();

        int valueCount = categoryField.valuesCount();
        // Half of item_category_space, truncated to int pixels, becomes each chip's top and right
        // margin.
        int marginSpace = (int) activity.getResources().getDimension(R.dimen.item_category_space) / 2;
        int marginTop = (int) activity.getResources().getDimension(R.dimen.widget_table_category_margin_top);
        for (int count = 0; count < valueCount; count++) {

            // The chip is inflated without a parent; the FlowLayout params built below are
            // attached when it is added.
            TextView categoryButton = (TextView)
                    LayoutInflater.from(activity).inflate(R.layout.widget_category_view, null);

            CategoryValue valueOne = (CategoryValue) categoryField.getValue(count);
            categoryButton.setText(valueOne.getName());

            // mutate() keeps this chip's tint from affecting other chips inflated from the same
            // layout.
            GradientDrawable bgShape = (GradientDrawable) categoryButton.getBackground().mutate();
            if (isColorFul) {
                bgShape.setColor(Config._getIconColor(valueOne.getColor()));
            } else {
                bgShape.setColor(activity.getResources().getColor(R.color.category_default_bg));
            }

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, marginSpace, marginSpace, 0);
            categoryLayout.addView(categoryButton, layoutParams);
        }
    }
}
