/*
 * Shows a string list in a drop-down popup anchored to a given view, and forwards the tapped row
 * to a caller's listener after closing the popup. The popup is built once in the constructor and
 * can be shown again by calling show with a new anchor.
 */
package com.bratelin.creater.table.view;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;

/**
 * 位置字段所需要的类型选择界面
 */
public class LocationTypePickerPopupWindow implements AdapterView.OnItemClickListener {
    private static final String TAG = "LocationTypePickerPopup";

    private Context mContext;

    private ListPopupWindow mListPopupWindow;
    private android.widget.AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Width is 160 dp converted through HBUtils.dipToPx. The offsets are in pixels and shift the
     * popup 10 px left and 5 px down from the anchor. Height wraps the rows.
     */
    public LocationTypePickerPopupWindow(final Context context, String[] list) {
        mContext = context;
        mListPopupWindow = new ListPopupWindow(context);
        mListPopupWindow.setAdapter(new ArrayAdapter<>(context,
                R.layout.adapter_item_simple_drop_down, list));
        mListPopupWindow.setWidth(HBUtils.dipToPx(160));
        mListPopupWindow.setHorizontalOffset(-10);
        mListPopupWindow.setVerticalOffset(5);
        mListPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mListPopupWindow.setOnItemClickListener(this);
    }

    public void show(View anchorView) {
        mListPopupWindow.setAnchorView(anchorView);
        mListPopupWindow.show();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    /**
     * Closes the popup first, then forwards the same parent, view, position and id unchanged, so
     * callers can index into the array passed to the constructor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListPopupWindow != null) {
            mListPopupWindow.dismiss();
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }

        LogUtil.d(TAG, "onItemClick: ");
    }
}
