/*
 * List-page base built on fragment_list. initView finds the ListView, the swipe-refresh container
 * and the empty-state views itself, so subclasses using this layout need not call initEmptyView.
 * Its empty, error and loading helpers set or clear the icon's background each time, so a text
 * glyph and a drawable never show together. Error states make the whole panel tappable to show
 * loading and rerun onRefresh, which turns the swipe spinner on; subclasses end it with
 * refreshFinish or setRefreshing(false).
 */
package com.bratelin.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.tools.HBDebug;

public class BaseListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {


	protected ListView mListView;
	protected SwipeRefreshLayout mSwipLayout;
	private View mView;

	public ListView getListView() {
		return mListView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_list;
	}

	@Override
	protected void initView(View view, LayoutInflater inflater) {
		mView = view;
		mListView = (ListView) mView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setDividerHeight(0);

		mSwipLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
		mSwipLayout.setOnRefreshListener(this);
		mSwipLayout.setColorSchemeResources(R.color.green_2DAF5A,
				R.color.green_2DAF5A, R.color.green_2DAF5A,
				R.color.green_2DAF5A);

		// Looks up the platform android.R.id.empty, not the R.id.empty used by initEmptyView, so
		// the list layout must use the platform id.
		emptyView = mView.findViewById(android.R.id.empty);
		mEmptyProgress = (ProgressBar) mView.findViewById(R.id.emptyProgress);
		mEmptyText = (TextView) mView.findViewById(R.id.emptyText);
		mEmptyIcon = (TextView) mView.findViewById(R.id.emptyIcon);
		mEmptyIcon.setTypeface(App.getInstance().getCommnonTypeface());
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return mSwipLayout;
	}

	public String getFragmentName(){
		return null;
	}

	/**
	 * The isAdded checks guard getString, which throws when the fragment is not attached to an
	 * activity.
	 */
	public void setEmptyView() {
		if (isAdded()) {
			setEmptyView(getString(getEmptyResultResourcesId()));
		}
	}

	public void setEmptyView(int messageId) {
		if (isAdded()) {
			setEmptyView(getString(messageId));			
		}
	}

	public void setErrorView() {
		if (isAdded()) {
			setError(getString(R.string.loading_error),"&#xe615");
		}
	}

	public void setNetworkError(){
		if (isAdded()){
			setError(getString(R.string.network_error_toast),R.drawable.icon_error_wifi);
		}
	}
	
	public void setCommentError(){
		if (isAdded()){
			setError(getString(R.string.loading_error),"&#xe615");
			
		}
	}

	/**
	 * Clears any drawable background first, so an earlier network-error image doesn't stay behind
	 * the glyph.
	 */
	private void setError(String text,String icon) {
		emptyView.setVisibility(View.VISIBLE);
		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyText.setText(text);
		mEmptyIcon.setVisibility(View.VISIBLE);
		mEmptyIcon.setBackgroundResource(0);
		mEmptyIcon.setText(Html.fromHtml(icon));
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingView();
				onRefresh();
			}

		});
	}

	/**
	 * Drawable variant: it empties the glyph text and shows the resource as the background, the
	 * reverse of the string variant above.
	 */
	private void setError(String text,int resId) {
		emptyView.setVisibility(View.VISIBLE);
		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyText.setText(text);
		mEmptyIcon.setVisibility(View.VISIBLE);
		mEmptyIcon.setText("");
		mEmptyIcon.setBackgroundResource(resId);
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingView();
				onRefresh();
			}

		});
	}

	/**
	 * Unlike the base version, this hides only the container, leaves the progress, text and icon
	 * as they were, and makes the list visible again.
	 */
	public void setHidenEmptyView(){
		if(emptyView !=null){
			emptyView.setVisibility(View.GONE);
		}
		if(mListView!=null){
			mListView.setVisibility(View.VISIBLE);
		}
	}

	public void setEmptyView(String text) {
		emptyView.setVisibility(View.VISIBLE);
		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyIcon.setVisibility(View.VISIBLE);
		mEmptyText.setText(text);
		mEmptyIcon.setBackgroundResource(0);
		mEmptyIcon.setText(Html.fromHtml("&#xe615"));
	}

	@Override
	protected int getEmptyResultResourcesId() {
		return R.string.no_notification;
	}

	@Override
	public void showLoadingView() {
		mEmptyText.setVisibility(View.GONE);
		mEmptyProgress.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		mEmptyIcon.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * A pull gesture already shows the spinner; setting it here also covers retries started by
	 * tapping the error panel.
	 */
	@Override
	public void onRefresh() {
		mSwipLayout.setRefreshing(true);
		HBDebug.v("jeff", "onRefresh");
	}

	protected void setRefreshing(boolean refreshing) {
		if(mSwipLayout!=null){
			mSwipLayout.setRefreshing(refreshing);
		}
	}
	
	/**
	 * Changes state only while a refresh is showing.
	 */
	public void refreshFinish(){
		if(mSwipLayout!=null && mSwipLayout.isRefreshing()){
			mSwipLayout.setRefreshing(false);
		}
	}
}
