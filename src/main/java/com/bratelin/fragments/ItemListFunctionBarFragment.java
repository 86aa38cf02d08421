/*
 * Provides a bar above an item list with a filter-result count and a filter icon button whose
 * clicks are forwarded to the host activity. The host must implement OnFunctionClickListener,
 * since onActivityCreated casts the activity to it. Callers update the bar through
 * updateFilterView and setFilterResultNumber, which change nothing while the fragment is not
 * added.
 */
package com.bratelin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.tools.HBDebug;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class ItemListFunctionBarFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ItemListFunctionBarFragment";

    private TextView mFilterResultNumberTextView;

    private OnFunctionClickListener mOnFunctionClickListener;

    private CommonIconTextView mFilterView;
    private View mParentView;

    private boolean showElevation = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_item_list_spinner2, container, false);
        initView(view);
        return view;
    }

    public TextView getFilterView(){
        return mFilterView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the activity does not implement OnFunctionClickListener;
        // onClick relies on this reference.
        mOnFunctionClickListener =(OnFunctionClickListener) getActivity();
        initElevation();
    }

    public void setTableId(int tableId) {
    }

    public void updateFilterView(boolean isFiltering) {
        if (mFilterView != null && isAdded()) {
            // Accent color while a filter is active, gray otherwise.
            mFilterView.setTextColor(getResources().getColor(isFiltering ? R.color.accent_color : R.color.gray_8F8E94));
        }
    }

    public void setElevation(float elevation) {
    }

    public void setShowElevation(boolean showElevation){
        this.showElevation = showElevation;
    }

    private void initView(View view) {
        mParentView = view.findViewById(R.id.ll_item_list_spinner);
        mFilterResultNumberTextView = (TextView) view.findViewById(R.id.tv_item_list_filter_result);
        // INVISIBLE rather than GONE keeps the text's space in the bar while there is no count.
        mFilterResultNumberTextView.setVisibility(View.INVISIBLE);
        mFilterView = (CommonIconTextView) view.findViewById(R.id.tv_item_list_filter);
        mFilterView.setIcon("&#xe60b");
        mFilterView.setOnClickListener(this);
        // The filter button starts GONE; callers can reach it through getFilterView to change
        // that.
        mFilterView.setVisibility(View.GONE);
    }

    private void initElevation() {
    }

    public void setFilterResultNumber(int count) {
        HBDebug.v("jeff", "setFilterResultNumber:" + count);
        if (isAdded()) {
            // A count of 0 hides the text; any other count, e.g. 3, is formatted into
            // sub_table_filter_count and shown.
            if (count == 0) {
                mFilterResultNumberTextView.setVisibility(View.INVISIBLE);
            } else {
                mFilterResultNumberTextView.setText(getString(R.string.sub_table_filter_count, String.valueOf(count)));
                mFilterResultNumberTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public enum FilterType {
        NORMAL, VIEW, CUSTOM
    }

    @Override
    public void onClick(View v) {
        if (v == mFilterView) {
            // Forwarded to the host activity captured in onActivityCreated.
            mOnFunctionClickListener.onCustomFilterViewClick();
        }
    }

    public interface OnFunctionClickListener {
        void onCustomFilterViewClick();
    }
}
