/*
 * Shows a list of statistics, one row per value, and opens a table filtered for the tapped row.
 * onCreateWidgetView builds the list and its adapter, onBindWidgetData feeds values to the
 * adapter, and updateValue swaps in a new widget and rebinds. Rows are matched to options by
 * position: tapping row n uses option n's table id and filter. The footer is enabled, and its
 * see-all action opens the first option's table without a filter.
 */
package com.bratelin.dashboard.widgets;

import android.view.View;
import android.widget.AdapterView;

import com.bratelin.R;
import com.bratelin.dashboard.adapter.SingleLineMultiStatListAdapter;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.MultiStatWidgetOption;
import com.bratelin.model2.dashboard.widget.value.MultiStatValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.ListViewForScrollView;

import java.util.List;

public class MultiStatWidgetView extends AbstractWidget implements AdapterView.OnItemClickListener {
    private SingleLineMultiStatListAdapter mAdapter;
    private ListViewForScrollView mListView;

    @Override
    public int getLayoutId() {
        return R.layout.widget_multi_stat_layout;
    }

    @Override
    protected void onCreateWidgetView(View view) {
        initEmptyView(view);
        mListView = (ListViewForScrollView) view.findViewById(R.id.list_view);
        mAdapter = new SingleLineMultiStatListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onBindWidgetData() {
        List<MultiStatValue> valueList = (List<MultiStatValue>) mWidget.getValues();
        // In full screen, the list is passed straight to the adapter with no empty-view swap;
        // otherwise an empty list hides the list and shows a message.
        if(isFullScreen()){
            mAdapter.setData(valueList);
        } else {
            if(HBUtils.isEmpty(valueList)){
                mListView.setVisibility(View.GONE);
                setEmptyView(getResources().getString(R.string.widget_content_is_empty));
            } else {
                mListView.setVisibility(View.VISIBLE);
                hideEmptyView();
                mAdapter.setData(valueList);
            }
        }

    }

    @Override
    public IWidget updateValue(Widget widget) {
        // setWidget runs first so that onBindWidgetData reads the new widget's values.
        setWidget(widget);
        onBindWidgetData();
        return this;
    }

    @Override
    public void onSeeAllViewClick(View v) {
        // Only the first option's table is used here, whatever the number of rows.
        int tableId = ((MultiStatWidgetOption)mWidget.getOptions().get(0)).getTable_id();
        WidgetClickEventHandler.toTable(getActivity(), tableId);
    }

    @Override
    public Widget.Type getType() {
        return Widget.Type.MULTI_STATS;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<MultiStatWidgetOption> multiStatWidgetOptionList = mWidget.getOptions();
        // Assumes the options are in the same order as the values the adapter shows.
        MultiStatWidgetOption multiStatWidgetOption = multiStatWidgetOptionList.get(position);
        WidgetClickEventHandler.toTable(getActivity(), multiStatWidgetOption.getTable_id(), new Filter(multiStatWidgetOption.getFilter()));
    }

    @Override
    public WidgetConfig getWidgetConfig() {
        // Enabling the footer is what exposes the see-all action handled above.
        return new WidgetConfig.Builder().setFooterVisible(true).build();
    }
}
