/*
 * Finds and holds the views of a list item that shows either a default row (icon, title, content
 * and suffix) or a category row with a count and six category labels. One constructor inflates a
 * layout from a resource id. The other wraps an existing view and accepts null. The fluent setters
 * only store values. refresh switches the two containers and resets the default content.
 */
package com.bratelin.model2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;

import java.util.ArrayList;
import java.util.List;

public class RichListItemViewHolder {

    /**
     * Public view fields are read and written directly by callers. Each is null if its id is
     * absent from the layout.
     */
    public View mDefaultContainer;
    // 默认类型
    public TextView mTvIcon;
    public TextView mTvTitle;
    public TextView mTvContent;
    public TextView mTvContentSurfix;
    public View mCategoryContainer;
    // 分组类型
    public View mCategoryItemContainer;
    public TextView mTvCategoryCount;
    public List<TextView> mTvCategoryList;
    public View mRootView;

    private Context mContext;
    private int mIconBgId;
    private CharSequence mCsTitle;
    private CharSequence mCsIcon;

    /**
     * Inflates resId with no parent, so the root element's layout params are not generated. Every
     * lookup assumes its id exists, and mTvIcon must be found, or setTypeface throws a
     * NullPointerException.
     */
    public RichListItemViewHolder(Context context, int resId) {
        mContext = context;
        mRootView = View.inflate(mContext, resId, null);
        mDefaultContainer = mRootView.findViewById(R.id.default_container);
        mTvIcon = (TextView) mRootView.findViewById(R.id.tv_icon);
        mTvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        mTvContent = (TextView) mRootView.findViewById(R.id.tv_content);
        mTvContentSurfix = (TextView) mRootView.findViewById(R.id.tv_content_surfix);
        mCategoryContainer = mRootView.findViewById(R.id.category_container);
        mCategoryItemContainer = mRootView.findViewById(R.id.category_item_container);
        mTvCategoryCount = (TextView) mRootView.findViewById(R.id.category_count);
        // Labels are added in order from tv_category0 to tv_category5, so list index i is label i.
        // A missing id adds a null entry, and the list size stays 6.
        mTvCategoryList = new ArrayList<>();
        mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category0));
        mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category1));
        mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category2));
        mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category3));
        mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category4));
        mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category5));
        // Gives the icon text the typeface shared through the App singleton.
        mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
    }

    /**
     * A null view leaves every view field and the category list null. A later refresh(true) then
     * throws on mDefaultContainer. Only mTvIcon is checked before use.
     */
    public RichListItemViewHolder(Context context, View view) {
        mContext = context;
        mRootView = view;
        if (view != null) {
            mDefaultContainer = mRootView.findViewById(R.id.default_container);
            mTvIcon = (TextView) mRootView.findViewById(R.id.tv_icon);
            mTvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
            mTvContent = (TextView) mRootView.findViewById(R.id.tv_content);
            mTvContentSurfix = (TextView) mRootView.findViewById(R.id.tv_content_surfix);
            mCategoryContainer = mRootView.findViewById(R.id.category_container);
            mCategoryItemContainer = mRootView.findViewById(R.id.category_item_container);
            mTvCategoryCount = (TextView) mRootView.findViewById(R.id.category_count);
            mTvCategoryList = new ArrayList<>();
            mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category0));
            mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category1));
            mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category2));
            mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category3));
            mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category4));
            mTvCategoryList.add((TextView) mRootView.findViewById(R.id.tv_category5));
            // The null check lets a layout without tv_icon be wrapped without failing at
            // construction.
            if (mTvIcon  != null) {
                mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
            }

        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only stores the value and returns this for chaining, for example
     * holder.setCsIcon(a).setCsTitle(b).setIconBgId(id); no view changes here.
     */
    public RichListItemViewHolder setCsIcon(CharSequence csIcon) {
        mCsIcon = csIcon;
        return this;
    }

    public RichListItemViewHolder setCsTitle(CharSequence csTitle) {
        mCsTitle = csTitle;
        return this;
    }

    public RichListItemViewHolder setIconBgId(int bgId) {
        mIconBgId = bgId;
        return this;
    }

    /**
     * 根据是否分组来刷新item的状态
     *
     * @param category 是否处于分组情况
     */
    public void refresh(final boolean category) {
        // This branch touches both containers without null checks, so both must exist in the
        // wrapped layout.
        if (category) {
            mDefaultContainer.setVisibility(View.VISIBLE);
            mCategoryContainer.setVisibility(View.GONE);
        } else {
            // Resets the content text to the empty placeholder, hides a visible suffix and brings
            // back the default container, which a category shown earlier in this holder hid.
            if (mDefaultContainer != null && mCategoryContainer != null) {
                mDefaultContainer.setVisibility(View.VISIBLE);
                mCategoryContainer.setVisibility(View.GONE);
            }
            if (mTvContent != null) {
                // Loading the placeholder string needs a non-null mContext.
                mTvContent.setText(mContext.getString(R.string.rich_list_item_empty_value));
            }
            if (mTvContentSurfix != null && mTvContentSurfix.getVisibility() == View.VISIBLE) {
                mTvContentSurfix.setVisibility(View.GONE);
            }
        }
    }
}
