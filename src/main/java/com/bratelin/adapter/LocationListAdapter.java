/*
 * Shows location results with an address line and a detail line, and marks one selected row with
 * an icon. setSelected stores the position and redraws; getSelectedItem maps that position back to
 * its item, or to null while nothing is selected.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.LocationInfo;

public class LocationListAdapter extends CommonAdapter<LocationInfo> {
    public LocationListAdapter(Context context) {
        super(context);
    }

    private boolean inSearchMode = false;
    /**
     * -1 means nothing is selected, which getSelectedItem turns into null.
     */
    private int selectedPosition = -1;

    @Override
    public void convertView(ViewHolder helper, LocationInfo item, int position) {
        helper.setText(R.id.tv_address, item.getAddress());
        helper.setText(R.id.tv_address_detail, item.getAddressDetail());
        // Hidden on every other row, so a recycled view that showed the icon loses it.
        helper.setVisibility(R.id.iv_located_icon, selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_location_info;
    }

    private String keyword;

    public void setSearchKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    public void setSelected(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public LocationInfo getSelectedItem() {
        return selectedPosition < 0 ? null : getItem(selectedPosition);
    }
}
