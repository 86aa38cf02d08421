/*
 * Base class for dashboard widgets: it inflates a shared frame with a title bar, an optional
 * search bar, action icons and a footer, then lets a subclass fill the content area through
 * onCreateWidgetView and onBindWidgetData. The context and widget must be supplied, and the
 * full-screen, full-column and search-mode flags set, before build, because build and the title
 * setup read them. Clicks on the frame go through onClick to overridable hooks, several of which
 * register the widget as an observer on the shared WidgetDataChange instance. When that instance
 * notifies, update deregisters the widget and applies the payload as a quick filter, an
 * intent-based custom filter, a replacement filter wrapper or a plain reload. Filter and sort
 * state lives in a WidgetFilterAndOrderWrapper that is handed to the full-screen activity and
 * broadcast back when leaving through the full-screen button after a change.
 */
package com.bratelin.dashboard.widgets.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.BigDataIntent;
import com.bratelin.dashboard.activity.WidgetFullScreenActivity;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.EmptyView;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class AbstractWidget implements IWidget, View.OnClickListener, Observer {

	/**
	 * Uses the runtime subclass's simple name, so log lines from the search watcher identify the
	 * concrete widget.
	 */
	public String TAG = getClass().getSimpleName();

	private View mTitleLayout;
	private EditText mEditText;
	private TextView mCancelButton;
	private View mSearchLayout;
	private ClearableEditText clearableEditText;


	protected CommonIconTextView mSearchIconView;
	protected CommonIconTextView mFilterIconView;
	protected CommonIconTextView mAddIconView;
	protected CommonIconTextView mViewDetailIcon;
	protected CommonIconTextView mDrillIcon;
	protected CommonIconTextView mFullScreenTopIconView;
	protected CommonIconTextView mFullScreenBottomIconView;
	protected TextView mTitleTextView;
	protected TextView mSeeAllTextView;
	private TextView mFullScreenTextView;
	protected TextView mFullScreenIconView;
	private View mBottomSeparator;
	private View mBottomFullScreenView;
	private View mBottomLayout;
	private LinearLayout mDrillLayout;
	
	public View mAddView;

	protected EmptyView mEmptyView;

	protected AppCompatActivity mActivity;
	protected Dashboard mDashboard;

	private ViewStub mViewStub;
	public Widget mWidget;
	private View mView;

	/**
	 * Starts as an empty wrapper so getFilter and setFilterSort work before any filter is set;
	 * setFilter and full-screen updates replace the whole object rather than merging into it.
	 */
	private WidgetFilterAndOrderWrapper mWidgetFilterWrapper  = new WidgetFilterAndOrderWrapper();
	private WidgetValuePost.WidgetFilter mUpdateWidgetFilter; //store mUpdateWidgetFilter got from WidgetValuePost
	/**
	 * Set only while this instance is full screen, by setFilterSort or update; it decides whether
	 * leaving full screen broadcasts the wrapper or just clears the observers.
	 */
	private boolean mFilterHasChanged = false;

	private String mSearchKeyword; // store mSearchKeyword for search job

	/**
	 * Flipped only when the slide animation ends, so a second tap during the 300 ms slide still
	 * sees the old state.
	 */
	boolean isActionLayoutOpen = false;
	private LinearLayout mActionLinearLayout;
	private ImageView dragActionImageView;

	/**
	 * Assigned from getWidgetConfig at the start of build; the title setup, the button count and
	 * refreshFilterButtonStatus read it, so they depend on build having run.
	 */
	private WidgetConfig mWidgetConfig;

	private boolean isFullColumn = false;
	private boolean isFullScreen = false; 
	private boolean inSearchMode = false; 
	
	/**
	 * Called by build after the subclass layout is inflated and the header is wired, so the title
	 * views already exist here.
	 */
	protected abstract void onCreateWidgetView(View view);
	protected abstract void onBindWidgetData();

	public AbstractWidget() {}
	
	/**
	 * Wires the title bar, the optional search bar, the icon bar and the footer from mWidgetConfig
	 * and the full-screen and column flags; it runs once per build, and only when the header is
	 * visible.
	 */
	private void initTitleView(View view) {
		mDrillLayout = (LinearLayout) view.findViewById(R.id.ll_drill_layout);

		mTitleLayout = view.findViewById(R.id.ll_title_view);
		mTitleTextView = (TextView) view.findViewById(R.id.tv_widget_title);
		mTitleTextView.setText(getTitle());

		mSearchIconView = (CommonIconTextView) view.findViewById(R.id.common_icon_search);
		mFilterIconView = (CommonIconTextView) view.findViewById(R.id.common_icon_filter);
		mAddIconView = (CommonIconTextView) view.findViewById(R.id.common_icon_add);
		mFullScreenTopIconView = (CommonIconTextView) view.findViewById(R.id.common_icon_top_fullscreen);
		// Builds an HTML hex character reference from an icon code held in string resources; the
		// glyph switches between enter and exit full screen.
		mFullScreenTopIconView.setIcon(new StringBuilder()
				.append("&#x").append(getResources().getString(isFullScreen() ? R.string.icon_exit_fullscreen : R.string.icon_widget_whole_screen)).toString());
		mFullScreenTopIconView.setOnClickListener(this);

		mFullScreenTopIconView.setVisibility(mWidgetConfig.isTopFullScreenButtonVisible ? View.VISIBLE : View.GONE);

		mViewDetailIcon = (CommonIconTextView) view.findViewById(R.id.icon_view_detail);
		mDrillIcon = (CommonIconTextView) view.findViewById(R.id.icon_drill);
		mViewDetailIcon.setVisibility(mWidgetConfig.isViewDetailButtonVisible ? View.VISIBLE : View.GONE);
		mDrillIcon.setVisibility(mWidgetConfig.isDrillButtonVisible ? View.VISIBLE : View.GONE);
		// The drill container is shown when at least one of its two buttons is, and the separator
		// only when both are.
		mDrillLayout.setVisibility((mWidgetConfig.isViewDetailButtonVisible || mWidgetConfig.isDrillButtonVisible) ? View.VISIBLE : View.GONE);

		View drillSeparatorLine = view.findViewById(R.id.view_drill_separator);
		drillSeparatorLine.setVisibility((mViewDetailIcon.getVisibility() == View.VISIBLE && mDrillIcon.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
		
		// search icon
		mSearchIconView.setVisibility(mWidgetConfig.isSearchButtonVisible ? View.VISIBLE : View.GONE);
		// The search bar is inflated from its ViewStub only for widgets that configure a search
		// button, so the search fields stay null otherwise.
		if (mWidgetConfig.isSearchButtonVisible) {
			initSearchView(view);
		}

		// filter icon
		mFilterIconView.setVisibility(mWidgetConfig.isFilterButtonVisible ? View.VISIBLE : View.GONE);
		mAddView = view.findViewById(R.id.ll_add_view);
		
		//add view
		mAddView.setVisibility(mWidgetConfig.isAddButtonVisible ? View.VISIBLE : View.GONE);

		/** below are views at bottom */
		mFullScreenTextView = (TextView) view.findViewById(R.id.tv_full_screen);

		mBottomSeparator = view.findViewById(R.id.bottom_separator);

		mFullScreenBottomIconView = (CommonIconTextView) view.findViewById(R.id.common_icon_bottom_fullscreen);
		mBottomFullScreenView = view.findViewById(R.id.ll_full_screen);

		mBottomFullScreenView.setOnClickListener(this);

		mBottomLayout = mView.findViewById(R.id.bottom_layout);

		mSeeAllTextView = (TextView) view.findViewById(R.id.tv_see_all);

		mFullScreenTextView.setText(getResources().getString(isFullScreen ? R.string.exit_full_screen : R.string.full_screen));

		mFullScreenBottomIconView.setIcon(new StringBuilder()
				.append("&#x").append(getResources().getString(isFullScreen() ? R.string.icon_exit_fullscreen : R.string.icon_widget_whole_screen)).toString());

		// Full-screen mode gives the footer a light gray background and a separator line; the
		// normal card uses white with no separator.
		mBottomLayout.setBackgroundColor(getResources().getColor(isFullScreen() ? R.color.gray_FAFAFA : R.color.white));
		mBottomSeparator.setVisibility(isFullScreen() ? View.VISIBLE : View.GONE);

		// add drag action layout
		mActionLinearLayout = (LinearLayout) view.findViewById(R.id.ll_action_layout);
		dragActionImageView = (ImageView) view.findViewById(R.id.iv_drag_arrow);

		// show drag arrow button
		dragActionImageView.setVisibility((isFullScreen() || !isMoreArrowEnabled() || isFullColumn()) ? View.GONE : View.VISIBLE);
		// In full screen, in a full-column card, or with fewer than three configured buttons, the
		// icons are shown inline and the arrow is hidden; otherwise the icons start collapsed
		// behind the arrow. For example, search, filter and add configured in a half-width card
		// count three, so the arrow shows.
		if (isFullScreen() || !isMoreArrowEnabled() || isFullColumn()) {
			mActionLinearLayout.setVisibility(View.VISIBLE);
		} else {
			mActionLinearLayout.setVisibility(View.GONE);
		}

		mSeeAllTextView.setOnClickListener(this);
		mSearchIconView.setOnClickListener(this);
		mFilterIconView.setOnClickListener(this);
		mAddView.setOnClickListener(this);
		mDrillIcon.setOnClickListener(this);
		mViewDetailIcon.setOnClickListener(this);

		dragActionImageView.setOnClickListener(this);

	}

	/**
	 * Counts how many of the six configurable buttons are enabled and returns true from three
	 * upward; with two or fewer the icons stay inline without the collapsing arrow.
	 */
	private boolean isMoreArrowEnabled() {
		
		boolean buttonVisibilityConfigs[] ={
			mWidgetConfig.isSearchButtonVisible,
			mWidgetConfig.isTopFullScreenButtonVisible,
			mWidgetConfig.isFilterButtonVisible,
			mWidgetConfig.isAddButtonVisible,
			mWidgetConfig.isViewDetailButtonVisible,
			mWidgetConfig.isDrillButtonVisible
		};
		
		int showCount = 0;
		for (boolean visibility : buttonVisibilityConfigs) {
			if (visibility) {
				showCount++;
			}
		}
		
		return !(showCount < 3);
	}


	/**
	 * Default configuration; subclasses override it to pick which buttons, header and footer
	 * appear. build calls it once and keeps the result.
	 */
	public WidgetConfig getWidgetConfig() {
		return WidgetConfig.defaultConfig();
	}

	/**
	 * Green marks an active filter and gray an inactive one; update calls this for quick filters.
	 */
	public void setFilterState(boolean hasFilter) {
		mFilterIconView.setTextColor(getResources().getColor(hasFilter? R.color.green_2DAF5A: R.color.gray_8F8E94));
	}

	private void hideTitleView(View view) {
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
	}

	public void setSeeDetail() {
		mSeeAllTextView.setText(R.string.see_detail);
	}

	/**
	 * Dispatches clicks by view id. Drill and view-detail act as mutually exclusive toggles:
	 * selecting one deselects the other and reports false for it before reporting the clicked
	 * button's new selection. The other buttons log an event and call their overridable hook.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_drill:
			if (mDrillIcon.isSelected()) {
				mDrillIcon.setSelected(false);
			} else {
				mDrillIcon.setSelected(true);
				if (mViewDetailIcon.isSelected()) {
					mViewDetailIcon.setSelected(false);
					onViewDetailButtonClick(v, false);
				}
			}
			// v is the drill icon here, so its selection already reflects the toggle above.
			onDrillButtonSelected(v, v.isSelected());
			break;

		case R.id.icon_view_detail:
			if (mViewDetailIcon.isSelected()) {
				mViewDetailIcon.setSelected(false);
			} else {
				mViewDetailIcon.setSelected(true);
				if (mDrillIcon.isSelected()) {
					mDrillIcon.setSelected(false);
					onDrillButtonSelected(v, false);
				}
			}
			onViewDetailButtonClick(v, v.isSelected());
			break;

			//cancel button
		case R.id.tv_search_cancel:
			// Clearing the text below fires the text watcher, so doSearchJob runs with an empty
			// string after search mode is turned off and the cancel hook has run.
			setSearchMode(false);
			onCancelViewClick(v);
			mEditText.setText("");
			mEditText.clearFocus();
			KeyBoardUtils.hideKeyBoard(mActivity, mEditText);
			mSearchLayout.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.VISIBLE);
			break;

			//drag arrow button
		case R.id.iv_drag_arrow:
			// Open: slide from 0 out to the layout width. Closed: slide in from 150dp to 0.
			// The layout is shown before sliding in; hiding and the arrow icon change only at the end.
			if (isActionLayoutOpen) {
				startActionLayoutAnimator(mActionLinearLayout, 0, mActionLinearLayout.getWidth());
			} else {
				mActionLinearLayout.setVisibility(View.VISIBLE);
				startActionLayoutAnimator(mActionLinearLayout, HBUtils.dipToPx(150), 0);
			}
			break;

		case R.id.tv_see_all:
			EventLogAgent.insertEventLog("v4_widget_see_all");
			onSeeAllViewClick(v);
			break;

		case R.id.ll_full_screen:
		case R.id.common_icon_top_fullscreen:
			EventLogAgent.insertEventLog("v4_widget_fullscreen");
			onFullScreenViewClick(v);
			break;
		case R.id.common_icon_search:
			EventLogAgent.insertEventLog("v4_widget_search");
			onSearchViewClick(v);
			break;
		case R.id.common_icon_filter:
			EventLogAgent.insertEventLog("v4_widget_filter");
			onFilterViewClick(v);
			break;
		case R.id.ll_add_view:
			EventLogAgent.insertEventLog("v4_widget_add");
			onAddViewClick(v);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Slides the action layout along X over 300 ms; at the end it toggles isActionLayoutOpen,
	 * hides the layout when closed, and swaps the arrow to point right when open and left when
	 * closed.
	 */
	private void startActionLayoutAnimator(final LinearLayout mActionLinearLayout, int startAction, int endAction) {
		ObjectAnimator translateAnimator  = ObjectAnimator.ofFloat(mActionLinearLayout, "translationX", new float[]{startAction, endAction});
		translateAnimator.setDuration(300);
		translateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isActionLayoutOpen = !isActionLayoutOpen;
				mActionLinearLayout.setVisibility(isActionLayoutOpen ? View.VISIBLE : View.GONE);
				dragActionImageView.setImageResource(isActionLayoutOpen ? R.drawable.ic_chevron_right_black_30dp : R.drawable.ic_chevron_left_black_30dp);
			}
		});
		translateAnimator.start();
	}

	public void onDrillButtonSelected(View view, boolean isSelected){
	}

	public void onViewDetailButtonClick(View view, boolean isSelected) {
	}

	@SuppressWarnings("unused")
	public void onCancelViewClick(View v) {
	}
	/**
	 * In full screen it broadcasts the wrapper to registered observers if the filter changed
	 * there, or otherwise clears all observers, and then backs out of the activity; from a normal
	 * card it opens the full-screen view without search mode.
	 */
	public void onFullScreenViewClick(View v) {
		if (isFullScreen()) {
			if(mFilterHasChanged){
				WidgetDataChange.getInstance().notifyUpdate(mWidgetFilterWrapper);
			}else{
				WidgetDataChange.getInstance().deleteObservers();
			}
			getActivity().onBackPressed();
		} else {
			onSeeFullScreenView(false);
		}
	}

	/**
	 * Registers this widget so it hears back from the full-screen screen, stores the dashboard in
	 * the shared BigDataIntent under a fixed key, and starts WidgetFullScreenActivity with the
	 * widget, its root view, the stored value filter and the current filter wrapper.
	 */
	public void onSeeFullScreenView(boolean inSearchMode){
		WidgetDataChange.getInstance().addObserver(this);

		BigDataIntent.getInstance().put("EXTRA_KEY_DASHBOARD", mDashboard);
		WidgetFullScreenActivity.start(getActivity(), mWidget, getWidgetView(),  getWidgetFilter(), mWidgetFilterWrapper, inSearchMode);
	}

	@SuppressWarnings("unused")
	public void onSeeAllViewClick(View v) {
	}

	/**
	 *  search view click, option method
	 */
	@SuppressWarnings("unused")
	public void onSearchViewClick(View v) {
		// Search mode is set first. In full screen it swaps the title for the search bar with an
		// empty field and shows the keyboard; from a card it is passed on as the full-screen
		// search flag.
		setSearchMode(true);
		if (isFullScreen()) {
			mSearchLayout.setVisibility(View.VISIBLE);
			mTitleLayout.setVisibility(View.GONE);
			mEditText.setText("");
			KeyBoardUtils.showKeyBoard(mActivity, mEditText);
		} else {
			onSeeFullScreenView(true);
		}

	}

	/**
	 *  onFilterViewClick click, option method
	 */
	public void onFilterViewClick(View v) {
		// Registers for a single notification from WidgetDataChange; subclasses open the filter
		// screen and update applies the result.
		WidgetDataChange.getInstance().addObserver(this);
	}
	
	/**
	 *  onAddViewClick click, option method
	 */
	public void onAddViewClick(View v) {
		// Same one-shot registration as the filter click.
		WidgetDataChange.getInstance().addObserver(this);
	}
	
	public void refreshFilterButtonStatus() {
		mFilterIconView.setVisibility(mWidgetConfig.isFilterButtonVisible ? View.VISIBLE : View.GONE);
	}

	public Resources getResources() {
		return mActivity.getResources();
	}

	public AppCompatActivity getActivity() {
		return mActivity;
	}

	/**
	 * Reads the config, inflates the base frame without a parent, and fills it by widget status:
	 * "enable" inflates the subclass layout into the content frame, applies header and footer
	 * visibility, then calls the creation and binding hooks in that order; "exception" shows an
	 * error panel. Needs mActivity and mWidget already set.
	 */
	@Override
	public IWidget build() {

		mWidgetConfig = getWidgetConfig();

		mView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_base_layout, null);
		FrameLayout frameLayout = (FrameLayout) mView.findViewById(R.id.widget_layout);

		// The constant is compared first, so a null status matches neither branch and leaves the
		// content frame empty.
		if ("enable".equals(mWidget.getStatus())) {
			View.inflate(getActivity(), getLayoutId(), frameLayout);
			showOrHiderHeaderView(mWidgetConfig.isHeaderVisible);
			showOrHideBottomView(mWidgetConfig.isFooterVisible);

			onCreateWidgetView(mView);
			onBindWidgetData();
		} else if ("exception".equals(mWidget.getStatus())) {
			// no need to show any bottom or titles button
			inflateExceptionView(frameLayout);
		}

		return this;
	}
	
	/**
	 * Pulls the widget content up by 5dp.
	 */
	public void setContentMargin(){
		View widgetContent = mView.findViewById(R.id.widget_layout);
		// The cast assumes the content frame sits in a LinearLayout; the negative top margin pulls
		// it 5 dp up toward the header.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) widgetContent.getLayoutParams();
		lp.topMargin = -HBUtils.dipToPx(5);
		widgetContent.setLayoutParams(lp);
	}

	/**
	 * Shows the title and a fixed error message, hides the footer and the search, filter and add
	 * controls; these fields are assigned here because initTitleView does not run for this status.
	 */
	private void inflateExceptionView(FrameLayout frameLayout) {
		View view = View.inflate(getActivity(), R.layout.widget_exception_layout, frameLayout);
		mTitleTextView = (TextView) mView.findViewById(R.id.tv_widget_title);
		mTitleTextView.setText(getTitle());

		mView.findViewById(R.id.bottom_layout).setVisibility(View.GONE);

		TextView messageInfo = (TextView) view.findViewById(R.id.tv_exception_info);
		messageInfo.setText(mActivity.getResources().getText(R.string.widget_config_exception));

		// searchIconView
		mSearchIconView = (CommonIconTextView) mView.findViewById(R.id.common_icon_search);
		mFilterIconView = (CommonIconTextView) mView.findViewById(R.id.common_icon_filter);
		mAddView  = mView.findViewById(R.id.ll_add_view);

		mSearchIconView.setVisibility(View.GONE);
		mFilterIconView.setVisibility(View.GONE);
		mAddView.setVisibility(View.GONE);
	}

	/**
	 * Inflates the search stub, attaches the search text watcher and shows either the search bar
	 * with a delayed keyboard, when the widget was built in search mode, or the title bar. A
	 * ViewStub can be inflated only once, so this runs once per build.
	 */
	public void initSearchView(View view) {

		mViewStub = (ViewStub) view.findViewById(R.id.view_stub_search);
		mViewStub.inflate();

		clearableEditText = (ClearableEditText) view.findViewById(R.id.c__et_search);
		mEditText = (EditText) view.findViewById(R.id.et_input_search);
		mEditText.addTextChangedListener(getTextChangeListener());

		mSearchLayout = view.findViewById(R.id.ll_search_layout);

		mCancelButton = (TextView) view.findViewById(R.id.tv_search_cancel);

		if (inSearchMode()) {
			mSearchLayout.setVisibility(View.VISIBLE);
			mTitleLayout.setVisibility(View.GONE);
			mEditText.requestFocus();
			KeyBoardUtils.showKeyBoardDelayed(mActivity, mEditText);
		} else {
			KeyBoardUtils.hideKeyBoard(mActivity, mEditText);
			mSearchLayout.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.VISIBLE);
		}

		mCancelButton.setOnClickListener(this);
	}

	/**
	 *  Called when the search text changes; subclasses override it to search.
	 */
	public void doSearchJob(String searchKey){
	}

	@Override
	public IWidget showLoading() {
		return this;
	}

	/**
	 * When visible, the title bar is also wired through initTitleView; when hidden, none of the
	 * title fields are assigned.
	 */
	private void showOrHiderHeaderView(boolean titleVisibility) {
		if (titleVisibility) {
			mView.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			initTitleView(mView);
		} else {
			mView.findViewById(R.id.title_layout).setVisibility(View.GONE);
		}
	}

	private void showOrHideBottomView(boolean footerVisibility) {
		mView.findViewById(R.id.bottom_layout).setVisibility(footerVisibility ? View.VISIBLE : View.GONE);
	}

	private void showOrHideLine(boolean footerVisibility) {
		mView.findViewById(R.id.separate_line).setVisibility(footerVisibility ? View.VISIBLE : View.GONE);
	}

	protected void initEmptyView(View view) {
		mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
	}

	/**
	 * These helpers require initEmptyView to have run from the subclass, since mEmptyView is
	 * assigned nowhere else.
	 */
	protected void showLoadingView() {
		mEmptyView.showLoadingView();
	}
	
	public void hideEmptyView(){
		mEmptyView.hideEmptyView();
	}
	
	protected void setEmptyView(String string){
		mEmptyView.setEmptyView(string);
	}
	
	protected void setErrorView(String error){
		mEmptyView.setEmptyView(error);
	}

	@Override
	public IWidget setWidget(Widget widget){
		mWidget = widget;
		return this;
	}

	@Override
	public IWidget updateValue(Widget widget) {
		mWidget = widget;
		return this;
	}

	@Override
	public IWidget setDashboard(Dashboard dashboard) {
		mDashboard = dashboard;
		return this;
	}

	// when the filter changes, replace mWidgetFilterWrapper
	@Override
	public IWidget setFilter(WidgetFilterAndOrderWrapper widgetFilterWrapper) {
		mWidgetFilterWrapper = widgetFilterWrapper;
		return this;
	}

	@Override
	public WidgetFilterAndOrderWrapper getFilter() {
		return mWidgetFilterWrapper;
	}

	@Override
	public boolean filterHasChanged() {
		return mFilterHasChanged;
	}

	@Override
	public Widget getWidget() {
		return mWidget;
	}

	/**
	 * The context must be an AppCompatActivity or the cast throws; resources, layout inflation and
	 * keyboard handling all go through it.
	 */
	@Override
	public IWidget setContext(Context context) {
		mActivity = (AppCompatActivity) context;
		return this;
	}

	@Override
	public String getTitle() {
		// Returns an empty title when no widget is set.
		return mWidget != null ? mWidget.getName() : "";
	}

	@Override
	public void resizeLayout() {
		
	}
	@Override
	public IWidget setFullColumn(boolean position) {
		isFullColumn = position;
		return this;
	}

	@Override
	public boolean isFullColumn() {
		return isFullColumn;
	}

	@Override
	public View getWidgetView() {
		return mView;
	}

	//for full screen
	@Override
	public IWidget setFullScreen(boolean fullScreen) {
		isFullScreen = fullScreen;
		return this;
	}

	@Override
	public IWidget setSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
		return this;
	}

	/**
	 * Callers must pass an ArrayList because the list is cast. A change made in full screen is
	 * marked so it is sent back when leaving.
	 */
	public void setFilterSort(List<Filter.FilterSort> filterSort, int column, int orderStatus){
		if (isFullScreen()) {
			mFilterHasChanged = true;
		}
		mWidgetFilterWrapper.setOrderByList((ArrayList<Filter.FilterSort>) filterSort, column, orderStatus);
	}

	public String getSearchKeyword() {
		return mSearchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.mSearchKeyword = searchKeyword;
	}

	@Override
	public boolean inSearchMode() {
		return inSearchMode;
	}

	@Override
	public boolean isFullScreen() {
		return isFullScreen;
	}
	
	@Override
	public void update(Observable observable, Object o) {
		// Removes itself first, so each registration delivers a single notification and a later
		// click must register again.
		observable.deleteObserver(AbstractWidget.this);
		if(isFullScreen()){
			mFilterHasChanged = true;
		}
		if (o instanceof QuickFilter.Config) {
			//quick filter 
			showLoadingView();
			QuickFilter.Config config = (QuickFilter.Config) o;
			int lastSelectPos;
			// An empty config name means the quick filter was cleared: the icon goes gray and the
			// position becomes -1; otherwise the icon goes green and the chosen data position is
			// kept. The config's filter is passed to the wrapper either way.
			if (TextUtils.isEmpty(config.getName())) {
				setFilterState(false);
				lastSelectPos  = -1;
			} else {
				setFilterState(true);
				lastSelectPos = config.getDataPos();
			}
			getFilter().setLastSelectPos(lastSelectPos);
			getFilter().setFilterAnd(config.getFilter());
			updateListByFilter();

		} else if (o instanceof Intent) {
			//custom filter passed as intent extras
			setFilterByIntent((Intent) o);
			updateListByFilter();
		} else if (o instanceof WidgetFilterAndOrderWrapper) {
			//for full screen
			setFilter((WidgetFilterAndOrderWrapper) o);
			updateListByFilter();
		} else {
			//any other update: reload the widget data
			updateWidgetValue();
		}
	}
	
	@Override
	public IWidget updateValueByFilter(WidgetValuePost.WidgetFilter updateWidget) {
		// Kept for later; onSeeFullScreenView forwards it to the full-screen screen.
		mUpdateWidgetFilter = updateWidget;
		return this;
	}
	
	public WidgetValuePost.WidgetFilter getWidgetFilter(){
		return mUpdateWidgetFilter;
	}
	
	/**
	 *  Reloads the widget list with the current filter; subclasses override it.
	 */
	public void updateListByFilter() {
		
	}

	/**
	 * Reloads the widget values; subclasses override it.
	 */
	public void updateWidgetValue() {

	}
	public void updateWidgetValueByFilter(Filter.And mAnd, int leftId) {

	}

	public void onWidgetDataChanged(int requestCode, int resultCode, Intent data){}

	/**
	 * Each edit ends in doSearchJob with the whole current text, not just the change; the other
	 * two callbacks do nothing.
	 */
	public TextWatcher getTextChangeListener() {

		TextWatcher listener = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.d(TAG, "afterTextChanged: s =" + s);
				doSearchJob(s.toString());
			}
		};

		return listener;
	}


	/**
	 * reset mWidgetFilterWrapper's custom filter from the intent extras
	 *
	 * @param intent
	 */
	public void setFilterByIntent(Intent intent) {
		@SuppressWarnings("unchecked")
		ArrayList<AppValueField> fieldValues = (ArrayList<AppValueField>) intent.getSerializableExtra("intentAppFilterKey");

		// Both array extras must be present, since their lengths are read directly; each element
		// is cast into a typed array for setCustomFilter, so an element of another type throws
		// ClassCastException.
		Object[] appFilter = (Object[]) intent.getSerializableExtra("intentAppFilterPresetKey");
		Object[] appFilterIsSet = (Object[]) intent.getSerializableExtra("intentAppFilterIsSetKey");

		AppValueField[] presetFields = new AppValueField[appFilter.length];

		int i = 0;
		while (i < appFilter.length) {
			presetFields[i] = (AppValueField) appFilter[i];
			i++;
		}

		AppValueIsSetField[] isSetFields = new AppValueIsSetField[appFilterIsSet.length];
		int j = 0;
		while (j < appFilterIsSet.length) {
			isSetFields[j] = (AppValueIsSetField) appFilterIsSet[j];
			j++;
		}

		mWidgetFilterWrapper.setCustomFilter(fieldValues, presetFields, isSetFields);
	}
	

}
