/*
 * Shows a list of progress-bar rows through an adapter. The list and adapter are created in
 * onCreateWidgetView. Each bind replaces the adapter's data. updateValue stores the new widget,
 * rebinds, and then returns whatever the base class's updateValue returns. The widget config turns
 * on the top full-screen button.
 */
package com.bratelin.dashboard.widgets;

import android.view.View;

import com.bratelin.R;
import com.bratelin.dashboard.adapter.ProgressbarListAdapter;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.model2.dashboard.widget.ProgressbarWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.value.ProgressbarValue;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProgressbarWidgetView extends AbstractWidget {
    private ProgressbarListAdapter mAdapter;
    private ListViewForScrollView mListView;
    private ProgressbarWidget mProgressbarWidget;

    @Override
    public Widget.Type getType() {
        return Widget.Type.PROGRESS_BAR;
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_progressbar_layout;
    }

    @Override
    protected void onCreateWidgetView(View view) {
        mAdapter = new ProgressbarListAdapter(getActivity());
        mListView = (ListViewForScrollView) view.findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public IWidget updateValue(Widget widget) {
        setWidget(widget);
        onBindWidgetData();
        // The base updateValue is called only after this class has already stored and rebound the
        // widget.
        return super.updateValue(widget);
    }

    @Override
    protected void onBindWidgetData() {
        LogUtil.d(TAG, "onBindWidgetData: ");
        // mWidget must be a ProgressbarWidget, or this cast throws.
        mProgressbarWidget = (ProgressbarWidget) mWidget;
        // A null or empty value list clears the rows from the previous bind.
        if(!HBUtils.isEmpty((Collection) mProgressbarWidget.getValues())) {
            List<ProgressbarValue> values = (List<ProgressbarValue>) mProgressbarWidget.getValues();
            mAdapter.setData(values);
        } else {
            mAdapter.setData(new ArrayList<ProgressbarValue>());
        }
    }

    @Override
    public WidgetConfig getWidgetConfig() {
        // Only the top full-screen button is set on the builder; every other setting keeps the
        // builder's default.
        return new WidgetConfig.Builder().setTopFullScreenButtonVisible(true).build();
    }
}
