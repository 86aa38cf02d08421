/*
 * Shows one dashboard, taken from the fragment arguments, as a vertical RecyclerView list of
 * widgets. After the activity is created, getWidgetValues sends the ids of enabled non-shortcut
 * widgets to Bratelin.dashboardHelper. When values arrive, initWidgetData merges values and
 * layouts into the dashboard's widgets and fills an id-to-widget map, then initLayout orders the
 * layouts by grid position and builds row keys, pairing adjacent short widgets. The first reply
 * creates a DashboardAdapter over those two shared structures; later replies rebuild them in place
 * and call update. A pull to refresh reloads the dashboard first and repeats the same path.
 */
package com.bratelin.dashboard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.adapter.DashboardAdapter;
import com.bratelin.dashboard.adapter.tablelist.TableListItemDecoration;
import com.bratelin.dashboard.base.BaseDashboardTabFragment;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.helper.WidgetCreator2;
import com.bratelin.model2.Navigation;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.Widgets;
import com.bratelin.model2.dashboard.widget.UnDefineWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardFragment2 extends BaseDashboardTabFragment {
	/**
	 * Argument key under which the Dashboard to show must be stored; initView reads it without a
	 * null check, so the fragment needs arguments containing it.
	 */
	public static final String DASHBOARD = "dashboard";
	private LinearLayout mMainLayout;
	private RecyclerView mRecylerView;
	private Dashboard mDashboard;
	private WidgetCreator2 mWidgetCreator;
	private long mDashboardId;
	private String mName;
	private Navigation.Type mType;
	private List<Dashboard.Layout> mLayouts;
	private List<Widget> mWidgetValues;
	/**
	 * Widgets that have a view class, keyed by widget id; the adapter looks widgets up here by the
	 * ids in mWidgetPosition.
	 */
	private Map<Integer, Widget> mIWidgetMap = new HashMap<Integer, Widget>();
	/**
	 * One entry per list row: a single widget id, or two ids joined by "|" when two short widgets
	 * share a row.
	 */
	private List<String> mWidgetPosition = new ArrayList<>();
	private List<Widget> mGenerateWidgets;
	private DashboardAdapter mDashboardAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView(View v, LayoutInflater inflater) {
		super.initView(v, inflater);

		mRecylerView = (RecyclerView) v.findViewById(R.id.recycler_view);
		mDashboard = (Dashboard) getArguments().get(DASHBOARD);
		mDashboardId = mDashboard.getDashboard_id();
		initRecyclerView();
		// The loading view stays up until the widget value callback hides it.
		showLoadingView();
	}

	private void initRecyclerView() {

		RecyclerView.ItemDecoration itemDecoration = new TableListItemDecoration(getResources().getDimensionPixelSize(R.dimen.widget_bottom_space_margin), getResources().getColor(R.color.white));
		mRecylerView.addItemDecoration(itemDecoration);
		mRecylerView.setHasFixedSize(true);
		mRecylerView.setClipToPadding(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining keeps mDashboard, the fetched values and the adapter fields across a rotation,
		// so the rebuilt view can be refilled without new arguments.
		setRetainInstance(true);
		getWidgetValues();

	}

	@Override
	public String getTitle()
	{
        return null;
	}

	private void updateDashboard(){
		// Only the network result is used; the cached dashboard is ignored. A fresh dashboard
		// replaces mDashboard and then triggers a new widget value request.
		Bratelin.dashboardHelper.getDashboard(mDashboardId,new DataLoaderCallback<Dashboard>(){

			@Override
			public void onLoadCacheFinished(Dashboard object)
			{

			}

			@Override
			public void onLoadDataFinished(Dashboard object)
			{
				mDashboard=object;
				getWidgetValues();
			}
		},new ErrorListener(){

			@Override
			public void onErrorOccured(HBException e)
			{
				setErrorView(e.getMessage());
			}
		});
	}

	/**
	 * Requests current values for the dashboard's widgets, then builds or refreshes the list.
	 */
	private void getWidgetValues(){
		Widgets widgets=new Widgets();
		List<Widget> dashboardWidgets=mDashboard.getWidgets();
		List<Widget> pushWidgetValue =new ArrayList<>();
		for(int i=0;i<dashboardWidgets.size();i++){
			Widget widget=dashboardWidgets.get(i);
			// Only enabled widgets that are not shortcuts are sent, each as an UnDefineWidget
			// carrying just its id, so the request names widgets without their settings.
			if(!widget.getType().equals(Widget.Type.MULTI_SHORTCUTS)&&!widget.getType().equals(Widget.Type.SINGLE_SHORTCUT)&&widget.getStatus().equals("enable")) {
				UnDefineWidget inValidWidget=new UnDefineWidget();
				inValidWidget.setWidget_id(widget.getWidget_id());
				pushWidgetValue.add(inValidWidget);
			}
		}
		widgets.setWidgets(pushWidgetValue);
		Bratelin.dashboardHelper.getWidgetValue(mDashboardId, widgets, new DataLoaderCallback<Widget[]>() {
			@Override
			public void onLoadCacheFinished(Widget[] object) {
			}

			@Override
			public void onLoadDataFinished(Widget[] object) {
				// The reply can arrive after the fragment is detached, when getString and view
				// calls would fail.
				if (!isAdded()) {
					return;
				}
				setHidenEmptyView();
				// A null or empty reply shows the empty message instead of the list.
				if(object==null||object.length==0){
					setEmptyView(getString(R.string.dashboard_is_empty));
					return;
				}
				mWidgetValues= Arrays.asList(object);
				// The first result on this view builds the adapter. Later results, for example after
				// a refresh, rebuild the shared row lists and hand them to the same adapter; after a
				// rotation the retained fragment's new recycler view gets a new adapter.
				if(mRecylerView.getAdapter()!=null){
					updateAdapter();
				}else {
					setRecylerViewAdapter();
				}
			}
		},new ErrorListener(){
			@Override
			public void onErrorOccured(HBException e) {
				setErrorView(e.getMessage());
			}
		});
	}


	private void setRecylerViewAdapter(){
		// Both row structures are cleared and rebuilt in this order because initLayout skips any
		// layout whose id initWidgetData did not put in the map.
		mWidgetPosition.clear();
		mIWidgetMap.clear();
		initWidgetData();
		initLayout();

		RecyclerView.RecycledViewPool recycledViewPool=new RecyclerView.RecycledViewPool();
		// The pool may keep as many recycled views of view type 1 as there are rows.
		recycledViewPool.setMaxRecycledViews(1,mWidgetPosition.size());
		mRecylerView.setRecycledViewPool(recycledViewPool);

		mDashboardAdapter=new DashboardAdapter(getActivity(),mWidgetPosition,mIWidgetMap);
		mRecylerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecylerView.setAdapter(mDashboardAdapter);
	}

	/**
	 * Rebuilds the same list and map objects the adapter already holds and passes them to update,
	 * instead of creating a new adapter.
	 */
	private void updateAdapter(){
		mWidgetPosition.clear();
		mIWidgetMap.clear();
		RecyclerView.RecycledViewPool recycledViewPool=new RecyclerView.RecycledViewPool();
		recycledViewPool.setMaxRecycledViews(1,mWidgetPosition.size());
		initWidgetData();
		initLayout();
		mDashboardAdapter.update(mWidgetPosition,mIWidgetMap);
	}

	private void initWidgetData(){
		// Copies fetched values and the matching layout onto each dashboard widget; widgets whose
		// type has no view class stay out of the map, so they get no row.
		List<Widget> dashboardWidgets=mDashboard.getWidgets();
		List<Dashboard.Layout> layouts=mDashboard.getLayout();

		List<Widget> generateWidgets=new ArrayList<>();
		for (final Widget widget : dashboardWidgets)
		{
			Class<? extends AbstractWidget> widgetViewClz = widget.getType().getWidgetViewClz();

			if (widgetViewClz == null)
			{
				continue;
			}

			if(widget.getType()!= Widget.Type.APP||widget.getType()!= Widget.Type.SINGLE_SHORTCUT||widget.getType()!= Widget.Type.MULTI_SHORTCUTS){
				// Values are found by Widget.equals against the fetched array; a widget missing
				// from the reply keeps whatever values it already had.
				int index = mWidgetValues.indexOf(widget);
				if (index != -1)
				{
					widget.setValues(mWidgetValues.get(index).getValues());
				}
			}

			for(Dashboard.Layout layout:layouts){
				if(layout.getWidget_id()==widget.getWidget_id()){
					widget.setLayout(layout);
					break;
				}
			}
			mIWidgetMap.put(widget.getWidget_id(),widget);
			generateWidgets.add(widget);
		}
		mGenerateWidgets=generateWidgets;
	}

	/**
	 * Sorts the dashboard's own layout list in place, top to bottom and then left to right, and
	 * turns it into row keys.
	 */
	private void initLayout(){
		List<Dashboard.Layout> layouts=mDashboard.getLayout();
		//sort by Y
		for(int i=0;i<layouts.size()-1;i++){
			Dashboard.Layout indexLayout= layouts.get(i);
			int indexY=(int)indexLayout.getPosition().get(1);
			for(int j=i+1;j<layouts.size();j++){
				Dashboard.Layout layout= layouts.get(j);
				int compareY=(int)layout.getPosition().get(1);
				if(compareY<indexY){
					// Removing j before i and then inserting at i and j swaps the two entries;
					// removing i first would shift j down by one.
					layouts.remove(j);
					layouts.remove(i);
					layouts.add(i,layout);
					layouts.add(j,indexLayout);
					indexLayout=layout;
					indexY=(int)layout.getPosition().get(1);;
				}
			}
		}
		//sort by X within the same row
		for(int i=0;i<layouts.size()-1;i++){
			Dashboard.Layout indexLayout= layouts.get(i);
			int indexX=(int)indexLayout.getPosition().get(0);
			int indexY=(int)indexLayout.getPosition().get(1);
			for(int j=i+1;j<layouts.size();j++){
				Dashboard.Layout layout= layouts.get(j);
				int compareX=(int)layout.getPosition().get(0);
				int compareY=(int)layout.getPosition().get(1);
				// After the Y pass, layouts of one row sit together, so the scan stops at the
				// first layout of another row.
				if(compareY!=indexY)break;
				if(compareX<indexX){
					layouts.remove(j);
					layouts.remove(i);
					layouts.add(i,layout);
					layouts.add(j,indexLayout);
					indexLayout=layout;
					indexX=(int)indexLayout.getPosition().get(0);
					indexY=(int)indexLayout.getPosition().get(1);
				}
			}
		}
		for(int i=0;i<layouts.size();i++){
			Dashboard.Layout layout= layouts.get(i);
			int widgetId=layout.getWidget_id();
			if(mIWidgetMap.get(widgetId)==null){
				continue;
			}
			// Example: ids 12 and 15, both with first size value 3 and short types, give row
			// "12|15"; if 15 were not short, rows "12" and "15" are added separately. Either way i
			// moves past the next layout so it is not visited again.
			if((int)layout.getSize().get(0)==3&&isShortWidgetType(mIWidgetMap.get(widgetId))){
				// The last layout has no partner, so it gets a row of its own.
				if(i+1==layouts.size()){
					mWidgetPosition.add(String.valueOf(widgetId));
					continue;
				}
				boolean nextHasShort=false;
				int nextId=0;
				i++;
				if(i<layouts.size()){
					Dashboard.Layout layout1= layouts.get(i);
					nextId=layout1.getWidget_id();
					if((int)layout1.getSize().get(0)==3&&mIWidgetMap.get(nextId)!=null&&(isShortWidgetType(mIWidgetMap.get(nextId)))){
						nextHasShort=true;
					}
				}
				if(nextHasShort){
					mWidgetPosition.add(String.valueOf(widgetId)+"|"+String.valueOf(nextId));
				}else {
					mWidgetPosition.add(String.valueOf(widgetId));
					if(mIWidgetMap.get(nextId)!=null){
						mWidgetPosition.add(String.valueOf(nextId));
					}
				}
			}else {
				mWidgetPosition.add(String.valueOf(widgetId));
			}
		}
	}

	/**
	 * Short widgets are those whose type key is single_stat, single_shortcut or app; only these
	 * can share a row.
	 */
	private boolean isShortWidgetType(Widget widget){
		return widget.getType().key.equals("single_stat")||widget.getType().key.equals("single_shortcut")||widget.getType().key.equals("app");
	}

	private void generateDashboardUI() {
		mMainLayout.removeAllViews();
		List<Widget> dashboardWidgets=mDashboard.getWidgets();
		List<Dashboard.Layout> layouts=mDashboard.getLayout();

		List<Widget> generateWidgets=new ArrayList<>(dashboardWidgets.size());
		for (final Widget widget : dashboardWidgets)
		{
			if(widget.getType()!= Widget.Type.APP||widget.getType()!= Widget.Type.SINGLE_SHORTCUT||widget.getType()!= Widget.Type.MULTI_SHORTCUTS){
				int index = mWidgetValues.indexOf(widget);
				if (index != -1)
				{
					widget.setValues(mWidgetValues.get(index).getValues());
				}
			}

			for(Dashboard.Layout layout:layouts){
				if(layout.getWidget_id()==widget.getWidget_id()){
					widget.setLayout(layout);
					break;
				}
			}
			generateWidgets.add(widget);
		}

		if (mWidgetCreator == null)
		{
			mWidgetCreator = new WidgetCreator2(getActivity(), mMainLayout, mDashboard, generateWidgets);
		}
		else
		{
			mWidgetCreator.updateData(mDashboard,generateWidgets);
		}
		mWidgetCreator.generateUI();

	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_dashboard2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// the creator only exists once generateDashboardUI has run
		if (mWidgetCreator != null)
		{
			mWidgetCreator.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRefresh()
	{
		// Reloads the dashboard and then its widget values through updateDashboard's callback; the
		// refresh indicator is stopped at once rather than when loading ends.
		updateDashboard();
		setRefreshing(false);
	}

	public Navigation.Type getType()
	{
		return mType;
	}

	public void setType(Navigation.Type type)
	{
		this.mType = type;
	}
}
