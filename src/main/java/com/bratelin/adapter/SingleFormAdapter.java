/*
 * Binds MarketCategoryGroup.App entries into single-form rows, each showing a glyph icon on a
 * coloured background beside the app's name. The layout, holder creation, view lookup and data
 * binding are supplied as the base adapter's hooks, and a row whose item is null is left
 * unchanged.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.AbstractBaseAdapter;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.model2.MarketCategoryGroup;

public class SingleFormAdapter extends AbstractBaseAdapter<MarketCategoryGroup.App, SingleFormAdapter.ViewHolder> {

    public SingleFormAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_single_form;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    public static class ViewHolder {
        TextView icon;
        TextView text;
    }

    @Override
    protected void onCreateItemView(int position, ViewHolder viewHolder, View v) {
        viewHolder.icon = (TextView) v.findViewById(R.id.tv_single_form_icon);
        viewHolder.text = (TextView) v.findViewById(R.id.tv_single_form_text);
    }

    @Override
    protected void onCreateItemData(View v, ViewHolder viewHolder, int index) {
        MarketCategoryGroup.App app = getItem(index);
        if (null != app) {
            // The icon text is drawn with the app typeface, not the common typeface used for the
            // check icons elsewhere.
            viewHolder.icon.setTypeface(App.getInstance().getAppTypeface());
            // The icon id is appended to "&#xe" as hex digits to form an HTML entity, which the
            // app typeface renders as a glyph.
            viewHolder.icon.setText(Html.fromHtml("&#xe" + app.getIcon().getId()));
            ((GradientDrawable) viewHolder.icon.getBackground()).setColor(Config._getIconColor(app.getIcon().getColor()));
            viewHolder.text.setText(app.getName());
        }
    }

}
