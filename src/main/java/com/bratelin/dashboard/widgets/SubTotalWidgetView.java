/*
 * Shows a dashboard subtotal widget: one total figure with its unit above a list of per-category
 * rows, where tapping a row or the footer opens a filtered table. setWidget caches the widget's
 * first option, and updateValue runs setWidget and then onBindWidgetData, which reads mWidget's
 * values into the text view and the adapter. classifyList keeps the bound rows so that onItemClick
 * can map a list position back to its category. onSeeAllViewClick merges the option's sort and
 * filter with the user's filter, the widget filter and the search keyword before it navigates.
 */
package com.bratelin.dashboard.widgets;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.dashboard.adapter.SingleLineSubtotalListAdapter;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.SubTotalWidgetOption;
import com.bratelin.model2.dashboard.widget.value.SubTotalValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.ListViewForScrollView;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class SubTotalWidgetView extends AbstractWidget implements AdapterView.OnItemClickListener{

    private TextView mSubTotalTextView;
    private ListViewForScrollView mListView;
    private SingleLineSubtotalListAdapter mAdapter;
    /**
     * Rows from the last successful bind. onItemClick indexes this list by list position, so it
     * has to match the data the adapter shows.
     */
    private List<SubTotalValue.ClassifyBean> classifyList;

    @Override
    public int getLayoutId() {
        return R.layout.widget_subtotal_layout;
    }

    @Override
    protected void onCreateWidgetView(View view) {
        initEmptyView(view);
        mListView = (ListViewForScrollView) view.findViewById(R.id.list_view);
        mAdapter = new SingleLineSubtotalListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mSubTotalTextView = (TextView) view.findViewById(R.id.tv_subtotal_value);
    }

    /**
     * First entry of the widget's options, set only when that list is non-empty. onSeeAllViewClick
     * reads its sort, filter and table id.
     */
    SubTotalWidgetOption mSubTotalWidgetOption;

    @Override
    public IWidget setWidget(Widget widget) {
        if(widget.getOptions() != null && widget.getOptions().size() >0){
            mSubTotalWidgetOption = (SubTotalWidgetOption) widget.getOptions().get(0);
        }
        return super.setWidget(widget);
    }

    @Override
    public IWidget updateValue(Widget widget) {
        //更新mWidget
        setWidget(widget);
        // setWidget has already replaced mWidget, so the bind below reads the new values.
        onBindWidgetData();
        return super.updateValue(widget);
    }

    @Override
    protected void onBindWidgetData() {
        SubTotalValue subTotalValue =  (SubTotalValue) mWidget.getValues();
        // A missing unit becomes "", so the total is shown with no suffix instead of the text
        // "null".
        String unitName = TextUtils.isEmpty(subTotalValue.getUnit_name())?"":subTotalValue.getUnit_name(); ;
        mSubTotalTextView.setText(String.valueOf(subTotalValue.getTotal()) + unitName);

        //数据列表填充数据
        mAdapter.setUnitName(subTotalValue.getUnit_name());
        classifyList = subTotalValue.getClassify();
        // On an empty list the empty message replaces the list, and the adapter keeps whatever
        // data it held before.
        if(HBUtils.isEmpty(classifyList)){
            setEmptyView(getResources().getString(R.string.widget_content_is_empty));
            mListView.setVisibility(View.GONE);
            return;
        }

        hideEmptyView();
        mListView.setVisibility(View.VISIBLE);
        mAdapter.setData(classifyList);
    }

    @Override
    public void onSeeAllViewClick(View v) {

        Filter.FilterSort orderBy = mSubTotalWidgetOption.getOrder_by();
        Filter.And filter = mSubTotalWidgetOption.getFilter();
        Filter filterPush = new Filter();
        // The user's sort list wins. Otherwise the option's single sort is wrapped in a
        // one-element list, and with neither, no sort is sent.
        if(getFilter().getOrderByList() != null) {
            filterPush.setOrder_by(getFilter().getOrderByList());
        }else if(orderBy != null){
            ArrayList<Filter.FilterSort> orderByList = new ArrayList<>();
            orderByList.add(orderBy);
            filterPush.setOrder_by(orderByList);
        }
        // A non-empty user filter replaces the option's filter rather than being combined with it.
        if (!getFilter().filterAndIsEmpty()) {
            filterPush.setWhere(getFilter().getFilterAnd());
        } else {
            filterPush.setWhere(filter);
        }
        if(getWidgetFilter() != null){
            WidgetValuePost.WidgetFilter widgetFilter = getWidgetFilter();
            if(widgetFilter.getFilter() != null){
                // The widget filter's conditions are appended to an existing where clause. With no
                // where clause yet, the widget filter becomes the whole where clause.
                if(filterPush.getWhere() != null){
                    filterPush.setWhere(filterPush.getWhere().with(widgetFilter.getFilter().getAnd()));
                }else{
                    filterPush.setWhere(widgetFilter.getFilter());
                }
            }
        }
        if(getSearchKeyword() != null){
            // The current keyword is sent as a one-element search array.
            String[] searchs = {getSearchKeyword()} ;
            Filter.Search search = new Filter.Search(searchs);
            filterPush.setSearch(search);
        }
        WidgetClickEventHandler.toTable(getActivity(),mSubTotalWidgetOption.getTable_id(),filterPush);
    }

    @Override
    public Widget.Type getType() {
        return Widget.Type.SUBTOTAL;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row carries its own filter and table id, so a tap opens only that category's rows,
        // without the user filter, widget filter or keyword.
        SubTotalValue.ClassifyBean classifyBean = classifyList.get(position);
        Filter.And  and =  classifyList.get(position).getFilter();
        HBDebug.v("debug","onItemClick Filter:" + JsonParser.toJson(and));
        Filter filterPush = new Filter();
        filterPush.setWhere(and);
        WidgetClickEventHandler.toTable(getActivity(), classifyBean.getTable_id(), filterPush);
    }

    @Override
    public WidgetConfig getWidgetConfig() {
        // The footer is shown so that the see-all action is reachable.
        return new WidgetConfig.Builder().setFooterVisible(true).build();
    }
}
