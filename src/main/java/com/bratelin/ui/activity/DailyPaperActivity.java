/*
 * Shows the daily table report for one day. The day arrives as an intent extra and is fetched
 * through Bratelin.spaceHelper, and the returned papers are flattened into one list for
 * DailyPaperAdapter. The mutable date field is shared by the title, the request, the date picker
 * and the detail launch, so picking a new day in the dialog rewrites it, retitles the screen and
 * fetches again. Tapping a table opens DailyPaperDetailActivity with that table, the current day
 * and the color the adapter reports.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.DailyPaperAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.PaperModel;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.PinnedSectionListView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DailyPaperActivity extends BaseActivity {
	public static final String TAG = DailyPaperActivity.class.getSimpleName();
	public static final String EXTRA_KEY_DATE = "EXTRA_KEY_DATE";
	
	private PinnedSectionListView mListView;
	private DailyPaperAdapter mDailyPaperAdapter;
	/**
	 * Day in yyyy-MM-dd form, the same pattern the picker writes and parses; it is null when the
	 * launching intent lacks the extra, which the title check tolerates.
	 */
	private String date = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra is read before initToolBar and requestData, because both use date.
		if(getIntent() != null){
			date = getIntent().getStringExtra(EXTRA_KEY_DATE);
		}
	
		setHidenEmptyView();
		initView();
		// The list must be bound before requestData, which hides it while loading.
		initListView();
		initToolBar();
		requestData(date);
	}
	
	private void initView(){
	}
	
	private void initToolBar() {
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		setTitle("表格日报 " + (TextUtils.isEmpty(date) ? "" : date));
	}
	
	private void requestData(String date){
		LogUtil.d(TAG, "requestData:" + date);
		showLoadingView();
		// The list stays hidden until a non-empty result arrives; the error path never shows it
		// again.
		mListView.setVisibility(View.GONE);
		Bratelin.spaceHelper.getPapers(date, onPaperRequestResultCallback, onPaperRequestErrorCallBack);
	}
	
	private void initListView() {
		mListView = (PinnedSectionListView) bindView(android.R.id.list);
		mDailyPaperAdapter = new DailyPaperAdapter(DailyPaperActivity.this);
		mListView.setAdapter(mDailyPaperAdapter);
		mDailyPaperAdapter.setOnItemContentClickListener(mOnItemContentClickListener);
	}
	
	private NetDataLoaderCallback<List<PaperModel>> onPaperRequestResultCallback = new NetDataLoaderCallback<List<PaperModel>>() {

		@Override
		public void onLoadDataFinished(List<PaperModel> object) {
			LogUtil.d(TAG, "" + object);
			
			setHidenEmptyView();
			
			// An empty or missing result leaves the list hidden and shows the empty view instead.
			if (HBUtils.isEmpty(object)) {
				mListView.setVisibility(View.GONE);
				setEmptyView();
			} else {
				LogUtil.d(TAG, object.toString());
				mListView.setVisibility(View.VISIBLE);
				List<PaperModel.Table> paperAppList = new ArrayList<PaperModel.Table>();

				// Flattens the papers into one list: a Table built from only the paper's name goes
				// before that paper's tables, so two papers with 2 and 3 tables give 7 rows.
				for (PaperModel paperModel : object) {
					paperAppList.add(new PaperModel.Table(paperModel.getName()));
					paperAppList.addAll(paperModel.getTables());
				}

				mDailyPaperAdapter.setData(paperAppList);
			}
		}
	};
	
	private ErrorListener onPaperRequestErrorCallBack = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException e) {
			LogUtil.d(TAG, "onErrorOccured");
			// Only the loading state is cleared here; the list stays hidden and the error message,
			// if any, is shown.
			setHidenEmptyView();

			if (e != null) {
				show(e.getMessage());
			}
		}

	};
	
	private DailyPaperAdapter.OnItemContentClickListener mOnItemContentClickListener = new DailyPaperAdapter.OnItemContentClickListener() {

		@Override
		public void onItemContentClick(View v, PaperModel.Table app, int color) {
			jumpToDailyPaperActivity(app, color);
		}
	};

	private void jumpToDailyPaperActivity(PaperModel.Table app, int color){
		EventLogAgent.insertEventLog("v4_notification_daily_paper_item_click");
		Intent intent = new Intent(this, DailyPaperDetailActivity.class);
		intent.putExtra(DailyPaperDetailActivity.EXTRA_KEY_APP, app);
		// The detail screen receives the day currently shown, so it queries that same day's
		// stream.
		intent.putExtra(DailyPaperDetailActivity.EXTRA_KEY_DATE, date);
		intent.putExtra(DailyPaperDetailActivity.EXTRA_KEY_COLOR, color);
		startActivity(intent);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_daily_report;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_paper, menu);
		menu.findItem(R.id.action_date);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_date:{
			showDatePickerDialog();
		}
 			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// After the activity is recreated, the dialog fragment can be restored under this tag
		// while still holding the old instance's listener, so it is pointed at this instance's
		// listener.
		DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
		if(dpd != null)
			dpd.setOnDateSetListener(onDateSetListener);
	}
	
	private DatePickerDialog dpd = null;
	private void showDatePickerDialog(){
		// Skips when the dialog is already on screen, so repeated taps do not show it twice.
		if(!HBUtils.isFragmentVisible(dpd)){
			Calendar showDate = Calendar.getInstance();
			Date intentDate = HBUtils.toDate(date, "yyyy-MM-dd");
			showDate.setTime(intentDate);
			
			// The dialog is built once and reused, so it opens on the first shown day and
			// afterwards keeps its own last selection; the max date blocks days after today.
			if(dpd == null){
				dpd = DatePickerDialog.newInstance(onDateSetListener, showDate.get(Calendar.YEAR), showDate.get(Calendar.MONTH), showDate.get(Calendar.DAY_OF_MONTH));
				dpd.setMaxDate(Calendar.getInstance());
			}

			dpd.show(getFragmentManager(), "Datepickerdialog");
			 
			dpd.setAccentColor(getResources().getColor(R.color.accent_color));
		}
	}
	
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		// Builds a yyyy-MM-dd string from the picker's values. monthOfYear is zero-based, so 0
		// becomes 01, and single-digit days get a leading zero, so day 5 becomes 05.
		@Override
		public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
			String m = "";
			String d = "";

			int month = (monthOfYear + 1);

			if (month > 9) {
				m = String.valueOf(month);
			} else {
				m = "0" + month;
			}

			if (dayOfMonth > 9) {
				d = String.valueOf(dayOfMonth);
			} else {
				d = "0" + dayOfMonth;
			}
			
			String selectDate = year + "-" + m + "-" + d;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				Date selectD = sdf.parse(selectDate);
				
				// The parsed value is midnight of the chosen day, so today passes and only later
				// days are refused with a hint.
				if(selectD.getTime() > new Date().getTime()){
					show(R.string.daily_paper_date_select_range_tip);
				}
				else{
					// The field is updated first because the title, this request and later detail
					// launches all read it.
					date = selectDate;
					setTitle("表格日报 " + date);
					requestData(date);
				}
			} catch (ParseException e) {
				LogUtil.d(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
	};
}
