/*
 * A dashboard calendar widget: a month grid marks with a dot each day listed in the loaded value
 * dates, and a list shows the items for the selected day or for the active quick filter.
 * onCreateWidgetView finds the views and picks fold or open mode from the full-screen state.
 * onBindWidgetData installs the grid adapter and day-click handler, then starts the first load.
 * Most loads go through Bratelin.dashboardHelper.findWidgetValue and finish in updateData.
 * selectedDay, mSelectDate, values, the previous-selection fields and the isSwitchingDate and
 * isfromSpecifyDateClick flags are shared across callbacks and decide when the grid is redrawn
 * after a load.
 */
package com.bratelin.dashboard.widgets;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.codbking.calendar.CalendarAdapter;
import com.codbking.calendar.CalendarBean;
import com.codbking.calendar.CalendarDateView;
import com.codbking.calendar.CalendarLayout;
import com.codbking.calendar.CalendarUtil;
import com.codbking.calendar.CalendarView;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.dashboard.activity.QuickFilterActivity;
import com.bratelin.dashboard.adapter.SingleLineCalendarItemListAdapter;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.model2.Item;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.CalendarWidget;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.CalendarWidgetOption;
import com.bratelin.model2.dashboard.widget.value.CalendarValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.EmptyView;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.range.DateRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

public class CalendarWidgetView extends AbstractWidget implements EmptyView.OnRetryButtonClickListener {
	private CalendarLayout mCalendarLayout;
	private View mListContainer;
	private SingleLineCalendarItemListAdapter mRecyclerViewAdapter;
	private RecyclerView mRecyclerView;
	private TextView mTodayView;
	private CommonIconTextView mNextMonthView;
	private CommonIconTextView mPreviousMonthView;
	private CalendarWidget mCalendarWidget;
	/**
	 * Last loaded CalendarValue; its date list decides which grid cells show a dot, through
	 * matchSelectedDates.
	 */
	private CalendarValue values;
	private int tableId;
	/**
	 * Reused by getFilter(DateRange) each time a day tap opens the table, so its limit, order and
	 * where are overwritten on every call.
	 */
	private Filter filter;
	private EmptyView mEmptyView;
	private TextView mDateValueTextView;
	private CalendarDateView mCalendarView;
	private TextView mOldTodayView;
	/**
	 * Month flag of the highlighted cell. -1 before any selection and 0 both restore the
	 * current-month colour; any other value restores the other-month grey.
	 */
	private int oldSelectMonthFlag = -1;
	private TextView mOldSelectView;
	/**
	 * Selected day as "yyyy-MM-dd", set by setDateValue and by grid taps, and passed to day loads
	 * and to retry.
	 */
	private String selectedDay;
	/**
	 * Selection position handed to QuickFilterActivity; it starts at -1.
	 */
	private int lastSelectPos = -1;
	/**
	 * Set before a load that changes the shown month or day. updateData then redraws the grid,
	 * reselects selectedDay and clears it. The filtered-load error path also clears it.
	 */
	private boolean isSwitchingDate=false;
	/**
	 * Set by the date picker so that the next successful refreshItemList redraws the grid once,
	 * then is cleared.
	 */
	private boolean isfromSpecifyDateClick=false;
	private String today;

	@Override
	protected void onCreateWidgetView(View view) {
		mTodayView = (TextView) view.findViewById(R.id.tv_today);
		mNextMonthView = (CommonIconTextView) view.findViewById(R.id.common_icon_next_month);
		mPreviousMonthView = (CommonIconTextView) view.findViewById(R.id.common_icon_last_month);
		mCalendarLayout = (CalendarLayout) view.findViewById(R.id.calendarLayout);
		mListContainer = view.findViewById(R.id.list_container);
		mRecyclerViewAdapter = new SingleLineCalendarItemListAdapter(0, null);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    	mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
		initEmptyView(view);
		// Full screen gets a foldable calendar with gestures, a visible list and load-more. The
		// embedded widget keeps the calendar open with gestures off, and hides the list and
		// load-more.
		if (isFullScreen()) {
			mRecyclerView.setVisibility(View.VISIBLE);
			mCalendarLayout.setGestureEnabled(true);
			mCalendarLayout.setType(CalendarLayout.TYPE_FOLD);
			mRecyclerViewAdapter.setEnableLoadMore(true);
			mListContainer.setVisibility(View.VISIBLE);
		}else{
			mCalendarLayout.setType(CalendarLayout.TYPE_OPEN);
			mRecyclerView.setVisibility(View.GONE);
			mRecyclerViewAdapter.setEnableLoadMore(false);
			mListContainer.setVisibility(View.GONE);

			mCalendarLayout.setGestureEnabled(false);

		}
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerViewAdapter.setLoadMoreView(Config.getLoadingMoreView());
		mRecyclerView.setAdapter(mRecyclerViewAdapter);
		// Taps on list rows go to getListener, which opens the tapped item.
		mRecyclerView.addOnItemTouchListener(getListener());
		// The widget itself handles retry and the today, previous, next and date-header clicks, in
		// onRetryButtonClick and onClick.
		mEmptyView.setOnRetryButtonClickListener(this);
		mDateValueTextView=(TextView)view.findViewById(R.id.tv_date_value);
		mCalendarView=(CalendarDateView)view.findViewById(R.id.calendarDateView);
		mTodayView.setOnClickListener(this);
		mPreviousMonthView.setOnClickListener(this);
		mDateValueTextView.setOnClickListener(this);
		mNextMonthView.setOnClickListener(this);
	}

	@Override
	protected void onBindWidgetData() {
		// The day list loads, or with a saved quick filter the filtered list; initDataByFilter then
		// shows the filter as active and loads the filtered list once more.
		onUpdateWidgetData();
		initDataByFilter();

	}
	/**
	 * Rebuilds the grid from the current model. It sets the start date, installs the cell adapter
	 * and day-click handler, then loads the list for that date or for the quick filter.
	 * updateWidgetValue calls it again after fresh values arrive.
	 */
	private void onUpdateWidgetData(){
		LogUtil.d(TAG," isListShown = "+isListShown());
		if(!isFullScreen()){
			// isListShown returns true in this class, so the embedded widget shows the list
			// container here even though onCreateWidgetView hid it.
			mListContainer.setVisibility(isListShown()? View.VISIBLE:View.GONE);
		}
		CalendarWidget calendarWidget = (CalendarWidget)mWidget;
		LogUtil.d(TAG, "onBindWidgetData: calendarWidget.getSelectedDay()= "+calendarWidget.getSelectedDay());
		// A day stored on the model by onFullScreenViewClick is restored. Otherwise the widget
		// starts on today.
		if(TextUtils.isEmpty(calendarWidget.getSelectedDay())){
			setDateValue(new Date());
		}else{
			setDateValue(HBUtils.toDate(calendarWidget.getSelectedDay(),"yyyy-MM-dd"));
		}
		if(isListShown()) {
			mRecyclerViewAdapter.setTargetFieldId(getWidgetOption().getField_id());
		}
		// Renders each cell, inflating a 35dp view only when none is recycled.
		mCalendarView.setCalendarAdapter(new CalendarAdapter() {
			@Override
			public View getView(View convertView, ViewGroup parentView, CalendarBean bean, int position, boolean isSelected) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_calendar, null);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(HBUtils.dipToPx(35.0F), HBUtils.dipToPx(35.0F));
					convertView.setLayoutParams(params);
				}
				TextView view = (TextView) convertView.findViewById(R.id.text);
				view.setText(String.valueOf(bean.day));
				View dotView = convertView.findViewById(R.id.view_dot);

				// The cell's bean string is matched as-is against the value dates, so the dot
				// appears only for days the server listed.
				dotView.setVisibility(matchSelectedDates(bean.toString()) ? View.VISIBLE : View.GONE);

				// The selected cell turns white and takes over as the remembered selection. Others
				// are grey when mothFlag is not 0 (a day outside the shown month) and blue-grey
				// otherwise.
				if (isSelected) {
					view.setTextColor(Color.WHITE);
					view.setSelected(true);
					refreshOldSelectView(view, bean.mothFlag);
				} else {
					view.setTextColor(Color.parseColor(bean.mothFlag != 0 ? "#9F9F9F" : "#7C86A2"));
				}

				return convertView;
			}
			// Unselects the previously highlighted cell and restores its colour from its own month
			// flag, then remembers the new cell and flag. This keeps only one cell highlighted
			// across adapter redraws.
			private void refreshOldSelectView(TextView view,int mothFlag){

				if(mOldSelectView!=null){
					mOldSelectView.setSelected(false);
					if(oldSelectMonthFlag==-1||oldSelectMonthFlag==0){
						mOldSelectView.setTextColor(Color.parseColor("#7C86A2"));
						LogUtil.d(TAG,"set color 7c86a2");

					}else{
						mOldSelectView.setTextColor(Color.parseColor("#9F9F9F"));
						LogUtil.d(TAG,"set color 9f9f");

					}
				}
				mOldSelectView=view;
				oldSelectMonthFlag=mothFlag;
			}
		});

		mCalendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, CalendarBean bean) {
				LogUtil.d(TAG,"onItemClick: ");

				TextView textview = ((TextView) (view.findViewById(R.id.text)));
				textview.setTextColor(getResources().getColor(R.color.white));
				textview.setSelected(true);
				LogUtil.d(TAG,"onItemClick: mOldSelectView="+mOldSelectView);

				// The identity check keeps a second tap on the same cell from unselecting the cell
				// that was just highlighted.
				if(mOldSelectView!=null&&mOldSelectView!=textview){
					mOldSelectView.setSelected(false);

					if(oldSelectMonthFlag==-1||oldSelectMonthFlag==0){
						mOldSelectView.setTextColor(Color.parseColor("#7C86A2"));
					}else{
						mOldSelectView.setTextColor(Color.parseColor("#9F9F9F"));
					}
				}
				mOldSelectView=textview;
				oldSelectMonthFlag=bean.mothFlag;
				selectedDay=bean.toString();
				LogUtil.d(TAG,"onItemClick: 选中日期:"+selectedDay);
				// The header follows the tapped cell's year and month, which can differ from the
				// shown month when an outside-month day is tapped.
				mDateValueTextView.setText(getResources().getString(R.string.date_value_with_args,String.valueOf(bean.year),String.valueOf(bean.moth)));
				// Because isListShown is true, a tap reloads the list here. The other branch would
				// open the table filtered to a range of that single day.
				if(isListShown()) {
					refreshDayOrFilteredList(bean.toString());
				}else{
					WidgetClickEventHandler.toTable(getActivity(), tableId, getFilter(new DateRange(selectedDay, selectedDay)));
				}
			}
		});

		// selectedDay was just set by setDateValue, so this loads the start day; with a quick
		// filter the filtered list is loaded instead.
		refreshDayOrFilteredList(selectedDay);
		// In full screen with no restored day, the grid's selection is moved to today. A restored
		// day only sets the header and selectedDay.
		if(isFullScreen()&&TextUtils.isEmpty(calendarWidget.getSelectedDay())){
			mCalendarView.setSelectDay(HBUtils.toDate(selectedDay,"yyyy-MM-dd"));
		}
	}

	/**
	 * Runs only when the quick filter has conditions. It marks the filter as active and reloads
	 * the filtered list.
	 */
	private void initDataByFilter() {
		if(!getFilter().filterAndIsEmpty()){
			updateListByFilter();
		}
	}
	@Override
	public void onFullScreenViewClick(View v) {
		((CalendarWidget)mWidget).setSelectedDay(selectedDay);
		super.onFullScreenViewClick(v);
		LogUtil.d(TAG,"onFullScreenViewClick:selectedDay= " +selectedDay);

	}
	@Override
	public Widget.Type getType() {
		return Widget.Type.CALENDAR;
	}

	@Override
	public int getLayoutId() {
		return R.layout.widget_calendar_layout;
	}

	@Override
	public IWidget setWidget(Widget widget) {
		mCalendarWidget = (CalendarWidget) widget;
		values = mCalendarWidget.getValues();
		if (getWidgetOption() != null) {
			CalendarWidgetOption widgetOption = getWidgetOption();
			this.tableId = widgetOption.getTable_id();
			getFilter().setQuickFilter(widgetOption.getQuickFilter());
		}
		return super.setWidget(widget);
	}

	@Override
	public IWidget updateValue(Widget widget) {
		// Re-reads model and options, then shows the new values at once without another load.
		setWidget(widget);
		updateData((CalendarWidget)widget);
		return this;
	}

	@Override
	public void onAddViewClick(View v) {
		super.onAddViewClick(v);
		// The static target id lets the item-creation flow know which widget asked for the new
		// item.
		WidgetClickEventHandler.targetWidgetId = mWidget.getWidget_id();
		WidgetClickEventHandler.createItem(getActivity(),tableId);
	}

	@Override
	public void doSearchJob(String query) {
		LogUtil.d(TAG,"doSearchJob: query = "+query);
		setSearchKeyword(query);
		mRecyclerView.setVisibility(View.GONE);
		mEmptyView.showLoadingView();
		Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(),mWidget.getWidget_id(), selectedDay, query, getWidgetFilter(), new DataLoaderCallback<Widget>() {
			@Override
			public void onLoadCacheFinished(Widget object) {
			}
			@Override
			public void onLoadDataFinished(Widget object) {
				updateData((CalendarWidget)object);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				mRecyclerView.setVisibility(View.GONE);
				mEmptyView.setErrorView();
				Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void update(Observable o, Object widget) {
		super.update(o, widget);
	}

	@Override
	public void updateListByFilter() {
		if (!getFilter().filterAndIsEmpty()) {
			setFilterState(true);
		} else {
			setFilterState(false);
		}
		refreshItemByFilter(getFilter().getFilterAnd());
	}

	/** Loads the day's list, or with a quick filter the filtered list. */
	private void refreshDayOrFilteredList(String day) {
		if (getFilter().filterAndIsEmpty()) {
			refreshItemList(day);
		} else {
			refreshItemByFilter(getFilter().getFilterAnd());
		}
	}

	/**
	 * Loads with an empty day string, so the filter conditions alone choose the items.
	 * isSwitchingDate makes updateData redraw the grid and reselect selectedDay afterwards.
	 */
	private void  refreshItemByFilter(Filter.And filter) {
		isSwitchingDate=true;
		LogUtil.d(TAG,"refreshItemByFilter: filter = "+filter);
		mRecyclerView.setVisibility(View.GONE);
		mEmptyView.showLoadingView();
		Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(),mWidget.getWidget_id(), "", filter, getWidgetFilter(), new DataLoaderCallback<Widget>() {
			@Override
			public void onLoadCacheFinished(Widget object) {

			}

			@Override
			public void onLoadDataFinished(Widget object) {
				updateData((CalendarWidget)object);
			}

		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				isSwitchingDate=false;
				mEmptyView.setErrorView();
			}
		});
	}

	@Override
	public void updateWidgetValue() {
		Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(),mWidget.getWidget_id(), "","",0, getFilter().getFilterAnd(),getFilter().getOrderByList(),getWidgetFilter(), new DataLoaderCallback<Widget>() {
			@Override
			public void onLoadCacheFinished(Widget object) {

			}

			@Override
			public void onLoadDataFinished(Widget object) {
				if(object!=null){
					mWidget.setValues(object.getValues());
					onUpdateWidgetData();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {

			}
		});
	}

	/**
	 * Loads the items for one "yyyy-MM-dd" day, combined with the stored search keyword, if any.
	 */
	private void refreshItemList(String day) {
		LogUtil.d(TAG,"refreshItemList: day = "+day);
		mRecyclerView.setVisibility(View.GONE);
		mEmptyView.showLoadingView();
		Bratelin.dashboardHelper.findWidgetValue(mCalendarWidget.getDashboard_id(),mWidget.getWidget_id(), day, getSearchKeyword(), getWidgetFilter(), new DataLoaderCallback<Widget>() {
			@Override
			public void onLoadCacheFinished(Widget object) {

			}
			@Override
			public void onLoadDataFinished(Widget object) {
				LogUtil.d(TAG,"onLoadDataFinished: objet ="+object);
				updateData((CalendarWidget)object);
				if(isfromSpecifyDateClick){
					mCalendarView.getAdapter().notifyDataSetChanged();
					isfromSpecifyDateClick=false;
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				mEmptyView.setErrorView();
				Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A result with total above 0 fills the list. A zero total or a null object shows the empty
	 * message instead. Only a non-null object replaces values, and with it the dots.
	 */
	private void updateData(CalendarWidget object) {
		if (object != null) {
			CalendarValue values = object.getValues();
			this.values = values;
			LogUtil.d(TAG,"updateData: values = "+JsonParser.toJson(values));
			if (values.getTotal() > 0) {
				List<Item> items=values.getItems();
				if(isFullScreen()){
					mRecyclerViewAdapter.setNewData(items);
				}else{
					mRecyclerViewAdapter.setNewData(items);
				}
				mEmptyView.hideEmptyView();
				mRecyclerView.setVisibility(View.VISIBLE);
			} else {
				mRecyclerView.setVisibility(View.GONE);
				mRecyclerViewAdapter.setNewData(null);
				mEmptyView.setEmptyView(getResources().getString(R.string.list_empty_results));
			}
		} else {
			mRecyclerView.setVisibility(View.GONE);
			mEmptyView.setEmptyView(getResources().getString(R.string.list_empty_results));
		}
		// After a month or day switch the grid is redrawn so the dots follow the new values, then
		// selection is moved back to selectedDay.
		if(isSwitchingDate){
			mCalendarView.getAdapter().notifyDataSetChanged();
			isSwitchingDate=false;
			mCalendarView.setSelectDay(HBUtils.toDate(selectedDay,"yyyy-MM-dd"));
		}
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private String getDisPlayNumber(int num) {
		return ((num < 10 ? "0" : "") + num);
	}

	/**
	 * Returns false when no values or no dates are loaded yet, so no dots appear before the first
	 * load.
	 */
	public boolean matchSelectedDates(String date) {
		return values == null || HBUtils.isEmpty(values.getDates()) ? false : values.getDates().contains(date);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The date header opens a year-month-day picker.
			case R.id.tv_date_value://选择日期
				showTimePickerDialog();
				break;
			case R.id.tv_today:
				// Today moves the grid and selected date to the current day and loads that exact
				// day.
				isSwitchingDate=true;
				mCalendarView.today();
				setDateValue(new Date());
				refreshItemList(getYMD(mSelectDate,true));
				break;
			case R.id.common_icon_last_month:
				// Month steps move the grid, take the grid's current date as selected, and load
				// from the first day of that month through getYMD(..., false).
				isSwitchingDate=true;
				mCalendarView.toPreviousMonth();
				setDateValue(mCalendarView.getCurrentDate());
				refreshItemList(getYMD(mSelectDate,false));
				break;
			case R.id.common_icon_next_month:
				isSwitchingDate=true;
				mCalendarView.toNextMonth();
				setDateValue(mCalendarView.getCurrentDate());
				refreshItemList(getYMD(mSelectDate,false));
				break;
		}
	}
	/**
	 * Formats a date as year-month-day with two-digit month and day. With isSpecifyDate false the
	 * day becomes "01", so month 3, day 9 gives "-03-09" when true and "-03-01" when false.
	 */
	private String getYMD(Date date,boolean isSpecifyDate){
		int[] data=CalendarUtil.getYMD(date);
		String dateStr=data[0] + "-" + getDisPlayNumber(data[1]) + "-" + getDisPlayNumber(data[2]);
		LogUtil.d(TAG,"getYMD: dateStr="+dateStr);
		if(!isSpecifyDate){
			dateStr=data[0] + "-" + getDisPlayNumber(data[1]) + "-01";
		}
		return dateStr;
	}
	private void showTimePickerDialog() {
		TimePickerDialog mDialogYearMonthDay = new TimePickerDialog.Builder()
				.setThemeColor(getResources().getColor(R.color.actionbar_bg))
				.setWheelItemTextNormalColor(getResources().getColor(R.color.gray_9F9F9F))
				.setWheelItemTextSelectorColor(getResources().getColor(R.color.gray_030303))
				.setWheelItemTextSelectorBackgroundColor(getResources().getColor(R.color.blue_008ED2))
				.setCancelStringId(mActivity.getString(R.string.cancel))
				.setSureStringId(mActivity.getString(R.string.confirm))
				.setTitleStringId(mActivity.getString(R.string.calendar_picker_title))
				.setYearText(mActivity.getString(R.string.calendar_text_year))
				.setMonthText(mActivity.getString(R.string.calendar_text_month))
				.setDayText(mActivity.getString(R.string.calendar_text_day))
				.setWheelItemTextSize(16)
				.setType(Type.YEAR_MONTH_DAY)
				.setCallBack(new OnDateSetListener() {
					@Override
					public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
						Date date = new Date(millseconds);
						// Marks the load as picker-driven so the grid is redrawn once the list
						// arrives.
						isfromSpecifyDateClick=true;
						setDateValue(date);
						mCalendarView.setSelectDay(date);
							refreshItemList(getYMD(mSelectDate,true));
					}
				})
				.build();
		mDialogYearMonthDay.show(getActivity().getSupportFragmentManager(), "year_month_day");
	}
	/**
	 * Keeps mSelectDate and selectedDay in step. The header shows the year and month as plain
	 * integers, without padding.
	 */
	private void setDateValue(Date date){
		mSelectDate=date;
		int[] data=CalendarUtil.getYMD(date);
		selectedDay= data[0] + "-" + getDisPlayNumber(data[1]) + "-" + getDisPlayNumber(data[2]);
		mDateValueTextView.setText(getResources().getString(R.string.date_value_with_args,data[0],data[1]));
	}
	private Date mSelectDate;

	/**
	 * Returns true here, so the footer, the target field id and day-tap list reloads all follow
	 * the list path.
	 */
	public boolean isListShown() {
		return true;
	}


	@NonNull
	private OnItemClickListener getListener() {
		return new OnItemClickListener() {
			@Override
			public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
				// The view is registered on the shared WidgetDataChange observable before the item
				// opens, so later changes reach update.
				WidgetDataChange.getInstance().addObserver(CalendarWidgetView.this);
				Item item = mRecyclerViewAdapter.getItem(position);
				WidgetClickEventHandler.toItem(getActivity(),item.getTableId(),item.getItemId());
			}
		};
	}


	/**
	 * Builds the table filter for a day tap: limit 5, offset 0, the option's order, and a where
	 * that ANDs the calendar field within the given range with the first condition of the option's
	 * own filter, when one is set. It needs a non-null option.
	 */
	private Filter getFilter(DateRange range){
		CalendarWidgetOption calendarWidgetOption = getWidgetOption();
		if(filter==null){
			filter=new Filter();
		}
		filter.setLimit(5);
		filter.setOffset(0);
		Filter.And and=new Filter.And();
		filter.setOrder_by(calendarWidgetOption.getOrder_by());
		List<Filter.FilterItem> filterItem=new ArrayList<>(2);
		filterItem .add(new Filter.FilterItem(calendarWidgetOption.getField_id(),range));
		if(calendarWidgetOption.getFilter()!=null){
			filterItem .add(calendarWidgetOption.getFilter().getAnd().get(0));
		}
		and.setAnd(filterItem);
		filter.setWhere(and);
		return filter;
	}

	@Override
	public void onFilterViewClick(View v) {
		CalendarWidgetOption widgetOption= getWidgetOption();
		if(widgetOption.getQuickFilter()!=null){
			QuickFilter quickFilter=widgetOption.getQuickFilter();
			LogUtil.d(TAG,"onFilterViewClick: quickFilter ="+quickFilter);
			if(quickFilter.getType()!=null){
				super.onFilterViewClick(v);
				switch (quickFilter.getType()) {
					case USER_DEFINED:
						QuickFilterActivity.start(getActivity(),quickFilter,lastSelectPos);
						break;
					case FIELD:
						WidgetClickEventHandler.toFilter(getActivity(),tableId,getFilter());
						break;
				}
			}
		}
	}
	@Override
	public void onSeeAllViewClick(View v) {
		CalendarWidgetOption widgetOption= getWidgetOption();
		List<Filter.FilterSort> orderByList  = widgetOption.getOrder_by();
		Filter.And filter   = widgetOption.getFilter();
		Filter filterPush = new Filter();
		if(getFilter().getOrderByList()!=null){
			filterPush.setOrder_by(getFilter().getOrderByList());
		}else{
			if(orderByList!=null){
				filterPush.setOrder_by((ArrayList) orderByList);
			}
		}
		if(!getFilter().filterAndIsEmpty()){
			filterPush.setWhere(getFilter().getFilterAnd());
		}else{
			filterPush.setWhere(filter);
		}
		if(getWidgetFilter()!=null){
			WidgetValuePost.WidgetFilter widgetFilter=getWidgetFilter();
			if(widgetFilter.getFilter()!=null){
				if(filterPush.getWhere()!=null){
					filterPush.setWhere(filterPush.getWhere().with(widgetFilter.getFilter().getAnd()));
				}else{
					filterPush.setWhere(widgetFilter.getFilter());
				}
			}
		}
		if(getSearchKeyword()!=null){
			String[]searchs={getSearchKeyword()};
			Filter.Search search=new Filter.Search(searchs);
			filterPush.setSearch(search);
		}
		WidgetClickEventHandler.toTable(getActivity(), widgetOption.getTable_id(), filterPush);
	}

	@Override
	public void onWidgetDataChanged(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRetryButtonClick(View v) {
		// Retry reloads the selected day, or with a quick filter the filtered list.
		refreshDayOrFilteredList(selectedDay);
	}
	@Override
	public WidgetConfig getWidgetConfig() {
		return new WidgetConfig.Builder()
				.setFooterVisible(isListShown())
				.setSearchButtonVisible(getWidgetOption() != null && getWidgetOption().isDisplay_search())
				.setAddButtonVisible(getWidgetOption() != null && getWidgetOption().isDisplay_create())
				.setFilterButtonVisible(getWidgetOption() != null && getWidgetOption().getQuickFilter() != null)
				.build();
	}
	/**
	 * Only the first option counts. It returns null when there are none, and several callers read
	 * it without a null check.
	 */
	private CalendarWidgetOption getWidgetOption() {
		CalendarWidgetOption widgetOption = null;
		List<CalendarWidgetOption> options = mCalendarWidget.getOptions();
		if (options != null && options.size() > 0) {
			widgetOption = options.get(0);
		}
		return widgetOption;
	}
}
