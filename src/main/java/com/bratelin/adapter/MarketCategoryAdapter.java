/*
 * Binds a flat list of market packages to grid cells. Each cell shows the package name plus either
 * one coloured icon glyph or a cluster of up to four. Rows are recycled through a ViewHolder.
 * Every tappable icon view carries the package id as its tag, so the single shared onClick can
 * pass it to the OnClickPackageListener given at construction.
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
import com.bratelin.model2.MarketCategoryGroup;

import java.util.ArrayList;
import java.util.List;

public class MarketCategoryAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<MarketCategoryGroup.Package> categories = new ArrayList<MarketCategoryGroup.Package>();
    private OnClickPackageListener childCallback;


    public MarketCategoryAdapter(Context context, OnClickPackageListener callback) {
        mContext = context;
        childCallback = callback;
    }

    /**
     * Null empties the current list. Otherwise the caller's list is adopted as is, not copied, so
     * later changes to it appear after the next refresh.
     */
    public void setData(List<MarketCategoryGroup.Package> packages) {
        if (packages == null) {
            categories.clear();
        } else {
            categories = packages;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up the four cluster slots; recycled rows
        // reuse the holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_gallery_market_category, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.singlePackage = (TextView) convertView.findViewById(R.id.single_package);
            holder.multiPackageLayout = (RelativeLayout) convertView.findViewById(R.id.multi_package_layout);
            holder.packages[0] = (TextView) convertView.findViewById(R.id.package_one);
            holder.packages[1] = (TextView) convertView.findViewById(R.id.package_two);
            holder.packages[2] = (TextView) convertView.findViewById(R.id.package_three);
            holder.packages[3] = (TextView) convertView.findViewById(R.id.package_four);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MarketCategoryGroup.Package marketPackage = categories.get(position);

        holder.name.setText(marketPackage.getName());
        // A package with more than one app uses the cluster. One app, or zero, takes the
        // single-icon branch, which still reads icons.get(0), so the icon list needs at least one
        // entry.
        if (marketPackage.getAppCount() > 1) {
            holder.multiPackageLayout.setVisibility(View.VISIBLE);
            holder.singlePackage.setVisibility(View.GONE);
            holder.multiPackageLayout.setTag(marketPackage.getPackageId());
            holder.multiPackageLayout.setOnClickListener(this);
            // Capped at four because the holder has only four slots; with 6 apps, slots 0 to 3 are
            // filled and none are hidden.
            int maxAccount = marketPackage.getAppCount();
            if (maxAccount > 4) {
                maxAccount = 4;
            }

            for (int i = 0; i < maxAccount; i++) {
                holder.packages[i].setVisibility(View.VISIBLE);
                // Each icon is a glyph drawn in the app typeface, built as an HTML character
                // reference from the icon id.
                holder.packages[i].setTypeface(App.getInstance().getAppTypeface());
                holder.packages[i].setText(Html.fromHtml("&#xe" + marketPackage.getIcons().get(i).getId()));
                // mutate() gives this view its own drawable state, so recolouring one slot does
                // not recolour other views that share the same background.
                GradientDrawable gdOne = (GradientDrawable) holder.packages[i].getBackground().mutate();
                gdOne.setStroke(0, 0);
                gdOne.setColor(Config._getIconColor(marketPackage.getIcons().get(i).getColor()));
            }

            //背景默认是4个，但是如果真实的应用只有3个，那么还需要隐藏最后一个
            if (marketPackage.getAppCount() < 4) {
                for (int i = marketPackage.getAppCount(); i < 4; i++) {
                    holder.packages[i].setVisibility(View.GONE);
                }
            }

        } else {
            holder.multiPackageLayout.setVisibility(View.GONE);
            holder.singlePackage.setVisibility(View.VISIBLE);
            holder.singlePackage.setTag(marketPackage.getPackageId());
            holder.singlePackage.setOnClickListener(this);
            holder.singlePackage.setTypeface(App.getInstance().getAppTypeface());
            holder.singlePackage.setText(Html.fromHtml("&#xe" + marketPackage.getIcons().get(0).getId()));
            holder.singlePackage.setTag(marketPackage.getPackageId());
            GradientDrawable gd = (GradientDrawable) holder.singlePackage.getBackground().mutate();
            gd.setStroke(0, 0);
            gd.setColor(Config._getIconColor(marketPackage.getIcons().get(0).getColor()));

        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Works for both branches, because each branch sets the package id as the tag of the view
        // it makes clickable.
        int packageId = (Integer) v.getTag();
        childCallback.OnClickPackageListener(packageId);

    }

    /**
     * Caches one row's views; packages holds the four cluster slots in display order.
     */
    class ViewHolder {
        TextView name;
        TextView singlePackage;
        RelativeLayout multiPackageLayout;
        TextView[] packages = new TextView[4];
    }

    public interface OnClickPackageListener {
        void OnClickPackageListener(int packageId);
    }


}
