/*
 * Shows market categories as a list in which each row holds a title and a CategoryGridView of that
 * category's packages. setValues builds one MarketCategoryAdapter per category and keeps it at the
 * same index. getView hands the category's packages to that adapter and attaches it to the row's
 * grid, so a recycled row switches to the right adapter. Package taps go to the listener given at
 * construction, which is passed on to every child adapter.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.model2.MarketCategoryGroup;
import com.bratelin.view.CategoryGridView;

import java.util.LinkedList;
import java.util.List;

public class MarketCategoryGroupAdapter extends BaseAdapter {
    private Context mContext;
    private int mVerticalSpan = 0;  //分类Gridview之间垂直间距
    private List<MarketCategoryGroup.Category> mList = new LinkedList<MarketCategoryGroup.Category>();
    private List<MarketCategoryAdapter> mGridViewAdapter = new LinkedList<MarketCategoryAdapter>();
    private MarketCategoryAdapter.OnClickPackageListener mOnClickPackagelistener;


    public MarketCategoryGroupAdapter(Context context, MarketCategoryAdapter.OnClickPackageListener listener) {
        mContext = context;
        // The dimension is read in pixels and truncated to an int.
        mVerticalSpan = (int) mContext.getResources().getDimension(R.dimen.market_gridview_vertical_span);
        mOnClickPackagelistener = listener;
    }

    /**
     * values must be non-null. mList and mGridViewAdapter are rebuilt together so their indices
     * stay aligned.
     */
    public void setValues(List<MarketCategoryGroup.Category> values) {
        mList.clear();
        mGridViewAdapter.clear();
        mList.addAll(values);

        for (int i = 0; i < values.size(); i++) {
            mGridViewAdapter.add(new MarketCategoryAdapter(mContext, mOnClickPackagelistener));
        }

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; a row's category can only be reached through mList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_category, null);
            holder.title = (TextView) convertView.findViewById(R.id.category_name);
            holder.categoryGridView = (CategoryGridView) convertView.findViewById(R.id.category_grid_view);
            // Spacing is applied once, when the grid is first inflated; recycled grids keep it.
            holder.categoryGridView.setVerticalSpacing(mVerticalSpan);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        MarketCategoryGroup.Category category = mList.get(position);
        MarketCategoryAdapter gridViewAdapter = mGridViewAdapter.get(position);

        holder.title.setText(category.getName());

        //将当前category的内容传入GridViewAdapter
        gridViewAdapter.setData(category.getPackages());
        // Setting the adapter on every bind is what makes a recycled grid show the current
        // category instead of the previous one.
        holder.categoryGridView.setAdapter(gridViewAdapter);


        return convertView;
    }

    public void OnCategoryChildClick(int packageId) {
    }

    //holder
    static class ViewHolder {
        TextView title;
        CategoryGridView categoryGridView;
    }
}
