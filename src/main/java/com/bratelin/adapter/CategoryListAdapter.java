/*
 * Backs a list of selectable categories, each row showing a tinted background, the name and a
 * checkbox glyph. setValue takes the field's current values and the full option list, marks
 * options whose id matches a value as selected, then shows them. update swaps the list without any
 * marking. getView tints each row from the item's own color or from a default color, depending on
 * the colorful flag chosen at construction.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.value.CategoryValue;
import com.jalsalio.sdk.domain.field.value.CategoryValue.Data;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    private Context mContext;
    private CategoryField mField;
    private boolean mIsColorFul;

    private Boolean mHasChanged = false;
    private ArrayList<Data> mItems = new ArrayList<CategoryValue.Data>();
    /**
     * Ids of the field's current values, rebuilt by setValue and used only for membership checks.
     */
    private List<Long> values = new ArrayList<Long>();

    public CategoryListAdapter(Context context, boolean isColorful) {
        mContext = context;
        mIsColorFul = isColorful;
    }

    /**
     * Mutates the passed Data objects: matching items get selected set to true, but non-matching
     * ones keep whatever flag they had. For example, values with ids 3 and 7 mark only options 3
     * and 7, and an option already selected elsewhere stays selected.
     */
    public void setValue(CategoryField field, List<Data> data) {
        mField = field;
        mItems.clear();
        values.clear();
        for (int i = 0, count = field.valuesCount(); i < count; i++) {
            CategoryValue value = field.getValue(i);
            values.add(value.getId());
        }
        for (int i = 0; i < data.size(); i++) {
            // contains scans the whole id list for each option, so the cost grows with values
            // times options.
            if (values.contains(data.get(i).getId())) {
                data.get(i).setSelected(true);
            }
        }
        // Adds the caller's objects themselves, so later changes to their selected flag show up in
        // this adapter.
        mItems.addAll(data);
    }



    /**
     * Replaces the items exactly as given, without consulting values, so selection flags stay as
     * the caller set them.
     */
    public void update(List<Data> data) {
        mItems.clear();
        mItems.addAll(data);
    }

    public CategoryField getField() {
        return mField;
    }

    /*
     * # Model operations
	 */
    public boolean hasChanged() {
        return mHasChanged;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Data getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the category ids rather than positions.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_category_list, null);

            holder.backgroundlayout = (RelativeLayout) convertView.findViewById(R.id.bg);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            holder.checkboxTextView = (TextView) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            // Assumes any recycled view came from this adapter and carries a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        Data data = mItems.get(position);
        // mutate gives this row's background its own drawable state, so setting its color does not
        // recolor other rows sharing the same resource. The cast requires the background to be a
        // GradientDrawable.
        GradientDrawable bgShape = (GradientDrawable) holder.backgroundlayout.getBackground().mutate();

        if (mIsColorFul) {
            bgShape.setColor(Config._getIconColor(data.getColor()));
        } else {
            bgShape.setColor(mContext.getResources().getColor(R.color.category_default_bg));
        }

        holder.titleTextView.setText(data.getName());

        // The checkbox glyphs below come from this typeface, and selected and unselected items get
        // different character entities.
        holder.checkboxTextView.setTypeface(App.getInstance().getCommnonTypeface());
        if (data.isSelected()) {
            holder.checkboxTextView.setText(Html.fromHtml("&#xe606"));
        } else {
            holder.checkboxTextView.setText(Html.fromHtml("&#xe61d"));
        }

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout backgroundlayout;
        TextView titleTextView;
        TextView checkboxTextView;
    }
}
