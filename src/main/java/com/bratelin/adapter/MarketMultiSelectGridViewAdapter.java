/*
 * Shows market recommendation categories in a grid where each cell can be toggled on or off, and
 * every cell starts selected. setData marks each index selected in a static position-to-boolean
 * map that every instance of this adapter shares. The base adapter then inflates cells and calls
 * onCreateItemView and onCreateItemData. One shared click listener flips the clicked position and
 * redraws. Callers read the outcome through isItemSelected or getSelectedData, both keyed by list
 * index, so the map lines up with whatever list was last passed to setData.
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
import com.bratelin.model2.MarketRecommendCategory;
import com.bratelin.tools.HBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketMultiSelectGridViewAdapter extends
		AbstractBaseAdapter<MarketRecommendCategory, MarketMultiSelectGridViewAdapter.ViewHolder> {

	static class ViewHolder {
		private TextView packageTextView, packageNameTextView, selectTextView;
	}

	/**
	 * Keys are list positions. isItemSelected treats a missing key as unselected.
	 */
	private static final HashMap<Integer, Boolean> selectHashMap = new HashMap<Integer, Boolean>();

	public MarketMultiSelectGridViewAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void setData(List<MarketRecommendCategory> mData) {
		// When HBUtils.isEmpty reports the list empty, the method returns before super.setData, so
		// the previous data and selection stay in place.
		if (HBUtils.isEmpty(mData)) {
			return;
		}
		// 默认全选
		for (int i = 0; i < mData.size(); i++) {
			selectHashMap.put(i, true);
		}
		super.setData(mData);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.adapter_item_multi_select;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new ViewHolder();
	}

	@Override
	protected void onCreateItemView(int position, ViewHolder viewHolder, View view) {
		viewHolder.packageTextView = (TextView) view.findViewById(R.id.tv_package_icon);
		viewHolder.selectTextView = (TextView) view.findViewById(R.id.tv_market_select);
		viewHolder.packageNameTextView = (TextView) view.findViewById(R.id.tv_market_name);
	}

	@Override
	protected void onCreateItemData(View view, ViewHolder viewHolder, int position) {
		MarketRecommendCategory mPackageData = getItem(position);
		if (mPackageData != null) {
			viewHolder.packageTextView.setTypeface(App.getInstance().getAppTypeface());
			viewHolder.packageTextView
					.setText(Html.fromHtml("&#xe" + mPackageData.getTables_shot().get(0).getIcon().getId()));
			// The position is stored as a tag here because the single shared click listener has no
			// other way to learn which cell fired.
			viewHolder.packageTextView.setTag(position);
			// mutate() gives this view its own drawable before the fill color changes, so other
			// views built from the same background resource keep their color.
			GradientDrawable gdOne = (GradientDrawable) viewHolder.packageTextView.getBackground().mutate();
			gdOne.setStroke(0, 0);
			gdOne.setColor(Config._getIconColor(mPackageData.getTables_shot().get(0).getIcon().getColor()));

			viewHolder.packageNameTextView.setText(mPackageData.getName());
			viewHolder.selectTextView.setTypeface(App.getInstance().getCommnonTypeface());
			viewHolder.selectTextView.setText(Html.fromHtml("&#xe606"));

			// Selected cells show the mark with the icon at full opacity. Unselected cells hide
			// the mark (INVISIBLE keeps its space) and dim the icon to half opacity.
			if (isItemSelected(position)) {
				viewHolder.selectTextView.setVisibility(View.VISIBLE);
				viewHolder.packageTextView.setAlpha(1.0f);
			} else {
				viewHolder.selectTextView.setVisibility(View.INVISIBLE);
				viewHolder.packageTextView.setAlpha(0.5f);
			}

			view.setOnClickListener(onItemClickListener);
		}
	}

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The clicked view's tag is read as this adapter's ViewHolder, and the position comes
			// from the tag set on packageTextView during binding.
			ViewHolder holder = (ViewHolder) v.getTag();
			int pos = (int) holder.packageTextView.getTag();
			updateCheckBoxView(pos);
		}
	};

	/**
	 * 更新CheckBox控件
	 */
	private void updateCheckBoxView(int pos) {
		if (selectHashMap != null) {
			// For example, position 2 mapped to true becomes false, and the redraw hides its mark
			// and dims its icon.
			selectHashMap.put(pos, !selectHashMap.get(pos));
			notifyDataSetChanged();
		}
	}

	public boolean isItemSelected(int position) {
		return (selectHashMap != null && selectHashMap.get(position) != null) ? selectHashMap.get(position) : false;
	}

	public List<MarketRecommendCategory> getSelectedData() {
		// Returns null when there is no data; otherwise returns a new list, in data order, of the
		// items whose index maps to true.
		List<MarketRecommendCategory> selectedData = null;
		List<MarketRecommendCategory> datas = getData();
		if (HBUtils.isEmpty(datas)) {
			return selectedData;
		}
		selectedData = new ArrayList<MarketRecommendCategory>();

		for (int i = 0; i < datas.size(); i++) {
			if (selectHashMap.get(new Integer(i))) {
				selectedData.add(datas.get(i));
			}
		}
		return selectedData;
	}
}
