/*
 * Drives an expandable list where each group is a market category and each child is one of its
 * packages. A group row shows the title and an arrow glyph, chosen by whether the group was last
 * passed to setSelected and is expanded. Child rows reuse a ChildViewHolder and show the package
 * name, one icon or up to four, and a use button. The name, the icon area and the use button all
 * report the package id to the OnClickUseButtonListener, which must be set for taps to do
 * anything.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.MarketCategoryGroup;
import com.bratelin.view.htmltextview.AppIconTextView;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.LinkedList;
import java.util.List;

public class MarketExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private int mVerticalSpan = 0;
    private List<MarketCategoryGroup.Category> mList = new LinkedList<MarketCategoryGroup.Category>();
    private List<MarketCategoryAdapter> mGridViewAdapter = new LinkedList<MarketCategoryAdapter>();
    private OnClickUseButtonListener childCallback;
    private MarketCategoryAdapter.OnClickPackageListener mOnClickPackagelistener;
    /**
     * -1 means no group is selected yet, so every arrow starts on the default glyph.
     */
    private int lastClickPosition = -1;


    public MarketExpandableListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * values must be non-null; one MarketCategoryAdapter is created per category alongside mList.
     */
    public void setData(List<MarketCategoryGroup.Category> values) {
        mList.clear();
        mGridViewAdapter.clear();
        mList.addAll(values);

        for (int i = 0; i < values.size(); i++) {
            mGridViewAdapter.add(new MarketCategoryAdapter(mContext, mOnClickPackagelistener));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's package list, which keeps getChildView's
        // index into that list in range.
        return mList.get(groupPosition).getPackages().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroup and getChild return null; group and child data are read straight from mList.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Group rows ignore convertView and are inflated anew on each call.
        View group = inflater.inflate(R.layout.adapter_expand_item_market_group, null);

        TextView title = (TextView) group.findViewById(R.id.tv_market_group_title);

        title.setText(mList.get(groupPosition).getName());


        CommonIconTextView arrow = (CommonIconTextView) group.findViewById(R.id.arrow);
        // Only the selected group can show the alternate glyph, and only while expanded. Every
        // other group, expanded or not, shows the default one.
        if (groupPosition == lastClickPosition) {
            if (isExpanded) {
                arrow.setIcon("&#xe621");
            } else {
                arrow.setIcon("&#xe60a");
            }
        } else {
            arrow.setIcon("&#xe60a");
        }


        return group;
    }

    public void setSelected(int groupPosition) {
        // Refreshing redraws every group view, so the arrow follows the new selection.
        lastClickPosition = groupPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        // Only a fresh child row inflates and looks up its views; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.adapter_expand_item_market_child, null);
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.use = (TextView) convertView.findViewById(R.id.tv_use);
            holder.singlePackage = (AppIconTextView) convertView.findViewById(R.id.single_package);
            holder.multiPackageLayout = (RelativeLayout) convertView.findViewById(R.id.multi_package_layout);
            holder.packages[0] = (AppIconTextView) convertView.findViewById(R.id.package_one);
            holder.packages[1] = (AppIconTextView) convertView.findViewById(R.id.package_two);
            holder.packages[2] = (AppIconTextView) convertView.findViewById(R.id.package_three);
            holder.packages[3] = (AppIconTextView) convertView.findViewById(R.id.package_four);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Both indices go straight into mList, so they must fall inside the counts reported above.
        MarketCategoryGroup.Package mPackage = mList.get(groupPosition).getPackages().get(childPosition);

        onBindChildData(holder, mPackage);


        return convertView;
    }

    private void onBindChildData(ChildViewHolder holder, final MarketCategoryGroup.Package mPackage) {
        holder.title.setText(mPackage.getName());
        // The id lives in the tag and is read back inside the listener, so each listener holds no
        // package of its own.
        holder.title.setTag(mPackage.getPackageId());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childCallback != null) {
                    childCallback.onClickUseButton((Integer) v.getTag());
                }
            }
        });


        // More than one app uses the four-slot cluster. One app, or zero, uses the single icon,
        // which reads icons.get(0).
        if (mPackage.getAppCount() > 1) {
            holder.multiPackageLayout.setVisibility(View.VISIBLE);
            holder.multiPackageLayout.setTag(mPackage.getPackageId());
            holder.multiPackageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childCallback != null) {
                        childCallback.onClickUseButton((Integer) v.getTag());
                    }
                }
            });

            holder.singlePackage.setVisibility(View.GONE);
            int showAppNumber = 4;
            // Slots past the app count are hidden first, because a recycled row may still show
            // them. With 2 apps, slots 2 and 3 are hidden and slots 0 and 1 are shown; with 7
            // apps, all four are shown.
            if (mPackage.getAppCount() < 4) {
                showAppNumber = mPackage.getAppCount();
                //背景默认是4个，但是如果真实的应用只有3个，那么还需要隐藏最后一个
                for (int i = mPackage.getAppCount(); i < 4; i++) {
                    holder.packages[i].setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < showAppNumber; i++) {
                holder.packages[i].setVisibility(View.VISIBLE);
                holder.packages[i].setIcon("&#xe" + mPackage.getIcons().get(i).getId());
                // mutate() keeps this colour change local to the slot instead of affecting other
                // views that share the same background.
                GradientDrawable gdOne = (GradientDrawable) holder.packages[i].getBackground().mutate();
                gdOne.setStroke(0, 0);
                gdOne.setColor(Config._getIconColor(mPackage.getIcons().get(i).getColor()));
            }

        } else {
            holder.multiPackageLayout.setVisibility(View.GONE);
            holder.singlePackage.setVisibility(View.VISIBLE);
            holder.singlePackage.setTag(mPackage.getPackageId());
            holder.singlePackage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childCallback != null) {
                        childCallback.onClickUseButton((Integer) v.getTag());
                    }
                }
            });

            holder.singlePackage.setIcon("&#xe" + mPackage.getIcons().get(0).getId());
            holder.singlePackage.setTag(mPackage.getPackageId());
            GradientDrawable gd = (GradientDrawable) holder.singlePackage.getBackground().mutate();
            gd.setStroke(0, 0);
            gd.setColor(Config._getIconColor(mPackage.getIcons().get(0).getColor()));

        }

        // The use button reports the same package id as the name and the icons.
        holder.use.setTag(mPackage.getPackageId());
        holder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childCallback != null) {
                    childCallback.onClickUseButton((Integer) v.getTag());
                }
            }
        });

    }


    /**
     * Until a listener is set, taps on names, icons and use buttons do nothing.
     */
    public void setOnClickUseButtonListener(OnClickUseButtonListener childCallback) {
        this.childCallback = childCallback;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

    public interface OnClickUseButtonListener {
        void onClickUseButton(int packageId);
    }

    /**
     * Caches one child row's views; packages holds the four cluster slots in display order.
     */
    class ChildViewHolder {
        AppIconTextView icon;
        TextView title;
        TextView use;
        RelativeLayout multiPackageLayout;
        AppIconTextView singlePackage;
        AppIconTextView[] packages = new AppIconTextView[4];
    }
}
