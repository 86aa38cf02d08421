/*
 * RecyclerView adapter that lists MapInfo entries with icon and name. A tap on a row passes that
 * entry and its bound position to the registered listener.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.rv.BaseRecyclerViewAdapter;
import com.bratelin.adapter.rv.RecyclerViewHolder;
import com.bratelin.ui.activity.MapActivity;

public class ChoseMapAdapter extends BaseRecyclerViewAdapter<MapActivity.MapInfo> {

    public ChoseMapAdapter(Context context) {
        super(context);
    }
    private OnMapChoseListener onMapChoseListener;
    @Override
    protected int getLayoutId() {
        return R.layout.adapter_item_chose_map;
    }

    @Override
    protected void onBindViewData(RecyclerViewHolder viewHolder, final MapActivity.MapInfo mapInfo, final int position) {
        viewHolder.setImageDrawable(R.id.map_icon,mapInfo.getAppIcon());
        viewHolder.setText(R.id.map_name,mapInfo.getAppName());
        // A new click listener is set on every bind and captures the position of that bind; with
        // no listener registered, taps do nothing.
        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onMapChoseListener != null) onMapChoseListener.onMapSelect(mapInfo,position);
            }
        });
    }

    public void setOnMapChoseListener(OnMapChoseListener mOnMapChoseListener) {
        this.onMapChoseListener = mOnMapChoseListener;
    }

    public interface OnMapChoseListener{
        void onMapSelect(MapActivity.MapInfo mapInfo, int position);
    }
}
