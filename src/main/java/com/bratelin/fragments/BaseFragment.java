/*
 * Base for the app's fragments: it inflates the layout from getLayoutId, hands the view to
 * initView, and offers a shared empty-state panel made of a container, a progress bar, message
 * text and icon-font text. Subclasses must call initEmptyView, or assign those four fields
 * themselves, before any empty, error, loading or hide call. Those methods null-check only the
 * container and use the other three views directly. It also reports a page display whenever the
 * fragment becomes user-visible, forwards event logging and Umeng events, and logs onStart and
 * onStop.
 */
package com.bratelin.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BratelinSettings;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.MobClickEventManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener{

	public String TAG = this.getClass().getSimpleName();
	protected View emptyView;
	protected TextView mEmptyIcon;
	protected TextView mEmptyText;
	protected ProgressBar mEmptyProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * get the Layout id, the Layout would be used in the onCreateView method
	 *
	 * @return the layout should Inflate by {@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)}
	 */
	protected abstract int getLayoutId();

	/**
	 * will be called in onCreateView, initial the view in onCreateView method
	 */
	protected abstract void initView(View view, LayoutInflater inflater);

	/**
	 * init emptyView and its progress, text and icon views
	 */
	protected void initEmptyView(View view) {
		// All four ids must exist in the layout; a missing emptyIcon makes the setTypeface call
		// below throw a NullPointerException.
		emptyView = view.findViewById(R.id.empty);
		mEmptyProgress = (ProgressBar) view.findViewById(R.id.emptyProgress);
		mEmptyText = (TextView) view.findViewById(R.id.emptyText);
		mEmptyIcon = (TextView) view.findViewById(R.id.emptyIcon);
		// The icon is drawn as a glyph from the shared typeface, so its content is an HTML
		// character entity rather than an image.
		mEmptyIcon.setTypeface(App.getInstance().getCommnonTypeface());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initView(view, inflater);
		return view;
	}

	protected void setTitleColor(Toolbar toolbar) {
		toolbar.setTitleTextColor(getResources().getColor(R.color.actionbar_title));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads the hint back after super stores it. onVisible runs on every call with true,
		// including repeated ones, and never on false.
		if (getUserVisibleHint()) {
			onVisible();
		}
	}

	protected void onVisible() {
		MobClickEventManager.onPageDisplay(getActivity(), this);
	}

	public void setErrorView(int errorMessageId) {
		setErrorView(getString(errorMessageId));
	}

	/**
	 * A null or empty message falls back to the generic loading-error string. Tapping the text
	 * shows the spinner and calls onRefresh, so subclasses get retry by overriding onRefresh; the
	 * icon's visibility is left as it was.
	 */
	public void setErrorView(String errorMessage) {
		if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(errorMessage)) {
			mEmptyText.setText(R.string.loading_error);
		} else {
			mEmptyText.setText(errorMessage);
		}

		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingView();
				onRefresh();
			}
		});
	}

	public void setHidenEmptyView() {
		if(emptyView!=null){
			emptyView.setVisibility(View.GONE);
		}
		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.GONE);
		mEmptyIcon.setVisibility(View.GONE);
	}

	public void setEmptyView() {
		setEmptyView(getString(R.string.list_empty_results));
	}

	public void setEmptyView(int emptyMessage) {
		setEmptyView(getString(emptyMessage));
	}

	public void setEmptyView(int	 emptyMessage,String icon) {
		setEmptyView(getString(emptyMessage),icon);
	}

	public void setEmptyView(String text) {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}

		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyIcon.setVisibility(View.VISIBLE);
		mEmptyText.setText(text);
		// Uses one fixed glyph entity; the two-argument overload lets callers choose another.
		mEmptyIcon.setText(Html.fromHtml("&#xe615"));
	}

	public void setEmptyView(String text,String icon) {
		if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyIcon.setVisibility(View.VISIBLE);
		mEmptyText.setText(text);
		mEmptyIcon.setText(Html.fromHtml(icon));
	}

	/**
	 * Hides the text and icon so only the spinner shows inside the container.
	 */
	public void showLoadingView() {
        HBDebug.v("jeff","showLoadingView1");
		if (emptyView != null){
            HBDebug.v("jeff","showLoadingView2");
            emptyView.setVisibility(View.VISIBLE);
        }
		HBDebug.v("jeff","showLoadingView3");
		mEmptyText.setVisibility(View.GONE);
		mEmptyProgress.setVisibility(View.VISIBLE);
		mEmptyIcon.setVisibility(View.GONE);
	}

	/**
	 * Subclasses override this to change the default empty message. The no-argument setEmptyView
	 * in this class ignores it, but BaseListFragment's version reads it.
	 */
	protected int getEmptyResultResourcesId() {
		return R.string.list_empty_results;
	}

	protected int getContentViewId() {
		return R.layout.activity_empty;
	}

	@Override
	public void onRefresh() {

	}

	public void setEmptyIcon(CharSequence icon) {
		mEmptyIcon.setText(icon);
	}
	public void insertEventLog(String event){
		EventLogAgent.insertEventLog(event);
	}
	public void insertEventLog(String eventId,String spaceId){
		EventLogAgent.insertEventLog(eventId,spaceId);
	}
	public void insertEventLog(String eventId,String spaceId,String appId){
		EventLogAgent.insertEventLog(eventId,spaceId,appId);
	}
	public void insertEventLog(String eventId,String spaceId,String appId,String idtype){
		EventLogAgent.insertEventLog(eventId,spaceId,appId,idtype);
	}

	public BratelinSettings getSettings() {
		return App.getInstance().getSettings();
	}

	/** Reports a user action to Umeng analytics. */
	public void onMobEvent(String eventId) {
		MobclickAgent.onEvent(getActivity(), eventId);
	}

	/**
	 * Sets or clears only the translucent-status bit and leaves every other window flag unchanged.
	 * The fragment must be attached, because getActivity is dereferenced.
	 */
	protected void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}

	@Override
	public void onStart() {
		super.onStart();
        LogUtil.d(TAG,"onStart: ");
	}

	@Override
	public void onStop() {
		super.onStop();
        LogUtil.d(TAG,"onStop: ");
	}

}
