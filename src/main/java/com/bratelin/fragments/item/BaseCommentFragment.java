/*
 * Base for the item detail tabs that list comments and activity streams. It inflates a list plus
 * an EmptyView and reads the space, app and item ids from the arguments. Through IEmptyView it
 * exposes the empty-view states, so subclasses can switch between loading, empty, error and
 * content. Paging state for both tabs lives in one StateHolder, whose PageHelpers onUpdate resets
 * by tab before a subclass reloads. Retry taps on the empty view are sent to the overridable
 * onRetry.
 */
package com.bratelin.fragments.item;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bratelin.R;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.model2.Comment;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.User;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.EmptyView;
import com.bratelin.view.IEmptyView;
import com.bratelin.view.verticalslide.vertical.VerticalListView;

public class BaseCommentFragment extends Fragment implements AdapterView.OnItemClickListener, IEmptyView {
	public static final String EXTRA_KEY_SPACE_ID = "EXTRA_KEY_SPACE_ID";
	public static final String EXTRA_KEY_APP_ID = "EXTRA_KEY_APP_ID";
	public static final String EXTRA_KEY_ITEM_ID = "EXTRA_KEY_ITEM_ID";
	public static final String EXTRA_KEY_TYPE_CODE = "EXTRA_KEY_TYPE_CODE";
	public static final int TAB_COMMENT = 0;
	public static final int TAB_STREAM = 1;

	public String TAG = getClass().getSimpleName();
	public static final int PAGE_SIZE = 20;
	private EmptyView mEmptyView;
	public VerticalListView mVerticalListView;
	/**
	 * Created with the fragment and never replaced, so subclasses and the scroll callbacks they
	 * register all read and write the same two PageHelpers.
	 */
	public final StateHolder mStateHolder = new StateHolder();

	public VerticalListView getListView() {
		return mVerticalListView;
	}

	public interface OnCommentAvatarDelegate {
		void OnCommentAvatarClick(User user);
	}

	public String spaceId;
	public String appId;
	public String itemId;

	/**
	 * Both pagers use the same PAGE_SIZE of 20. Subclasses request one entry more than that to
	 * learn whether another page exists.
	 */
	public static class StateHolder {
		PageHelper<ItemStream> mStreamPage = new PageHelper<>(PAGE_SIZE);
		PageHelper<Comment> mCommentPage = new PageHelper<>(PAGE_SIZE);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

	}
	
	/**
	 * Tab values other than TAB_COMMENT (0) and TAB_STREAM (1) reset nothing.
	 */
	public void onUpdate(int currentSelectedTab) {
		switch (currentSelectedTab) {
		case TAB_COMMENT:
			mStateHolder.mCommentPage.initPage();
			break;
		case TAB_STREAM:
			mStateHolder.mStreamPage.initPage();
			break;
		}
		
	}
	

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_base_comment, container,
				false);
		mVerticalListView = (VerticalListView) v
				.findViewById(R.id.vertical_list_view);
		mVerticalListView.setOnItemClickListener(this);
		mEmptyView = (EmptyView) v.findViewById(R.id.empty_view);
		mEmptyView.setOnRetryButtonClickListener(new EmptyView.OnRetryButtonClickListener() {
			
			@Override
			public void onRetryButtonClick(View view) {
				onRetry();
				
			}
		});
		// Runs inside onCreateView, so the ids are set before onActivityCreated, where subclasses
		// start their first request.
		initArguments();
		return v;
	}
	
	public void onRetry() {
		
	}

	/**
	 * getArguments() is used without a null check, so the fragment must be created with a Bundle,
	 * as the subclasses' newInstance methods do. A missing key leaves its id null.
	 */
	private void initArguments() {
		Bundle bundle = getArguments();
		spaceId = bundle.getString(EXTRA_KEY_SPACE_ID);
		appId = bundle.getString(EXTRA_KEY_APP_ID);
		itemId = bundle.getString(EXTRA_KEY_ITEM_ID);
		LogUtil.d(TAG, "initArguments: spaceId=" + spaceId + ", appid = "
				+ appId + ", itemId = " + itemId);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void setEmptyView(String text, String icon) {
		mEmptyView.setEmptyView(text, icon);

	}

	@Override
	public void showLoadingView(String message) {
		mEmptyView.showLoadingView(message);
	}
	@Override
	public void showLoadingView() {
		// Only this overload checks for null; the other empty-view methods assume onCreateView has
		// already run.
		if (mEmptyView != null) {
			mEmptyView.showLoadingView();
		}
	}

	@Override
	public void hideEmptyView() {
		mEmptyView.hideEmptyView();
	}

	@Override
	public void setErrorView() {
		mEmptyView.setErrorView();
	}
	@Override
	public void setErrorView(String message) {
		mEmptyView.setErrorView(message);

	}
}
