/*
 * Comment tab of an item detail screen. onActivityCreated builds the adapter and loads the first
 * page. Later pages are loaded through requestComment(false), either when the list settles with
 * its last row in view or when the trailing "more" row is tapped. Each response is trimmed to
 * PAGE_SIZE, stored in the shared comment PageHelper and pushed into CommentAdapter2. Row and name
 * taps go to the host activity, which must implement OnCommentAvatarDelegate; avatar and
 * attachment taps start activities directly.
 */
package com.bratelin.fragments.item;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bratelin.R;
import com.bratelin.adapter.CommentAdapter2;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.model2.Comment;
import com.bratelin.model2.Item;
import com.bratelin.model2.User;
import com.bratelin.photopicker.ui.ViewLargerImageActivity;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ItemCommentListFragment extends BaseCommentFragment implements
		CommentAdapter2.OnCommentAvatarListener, CommentAdapter2.OnUserNameClickListener,
		CommentAdapter2.OnAttachmentClickListener {

	private CommentAdapter2 mCommentAdapter;

	public static ItemCommentListFragment newInstance(Bundle bundle) {
		ItemCommentListFragment fragment = new ItemCommentListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Runs after onCreateView, so the list view and itemId are ready. The adapter is created
	 * before requestComment so the response has somewhere to go.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hideEmptyView();
		initListAdapter();
		requestComment(true);
	}

	int offset;

	private void requestComment(boolean clearData) {
		showLoadingView();
		// A refresh always starts at 0. Otherwise the offset comes from the page number in
		// mCommentPage: with page 3, offset = (3 - 1) * 20 = 40.
		offset = clearData ? 0 : (mStateHolder.mCommentPage.getPageNo() - 1)
				* PAGE_SIZE;
		// one extra comment is requested to find out whether a next page exists
		Bratelin.commentHelper.getComments(itemId, PAGE_SIZE + 1, offset,
				new DataLoaderCallback<List<Comment>>() {
					@Override
					public void onLoadDataFinished(List<Comment> comments) {
						// Responses can arrive after the fragment is detached; isAdded() guards
						// the getString and view calls below.
						if (isAdded()) {
							if (!HBUtils.isEmpty(comments)) {
								hideEmptyView();
								boolean hasNext = false;
								ArrayList<Comment> itemComments = new ArrayList<>(
										comments);
								// Example: 21 comments back means a next page exists, so the 21st
								// is dropped and the more state is set to 20 + 1 = 21 rows. 15
								// back gives 15 rows and no more row.
								if (itemComments.size() > PAGE_SIZE) {
									itemComments.remove(itemComments.size() - 1);
									hasNext = true;
								}
								mStateHolder.mCommentPage.setResult(itemComments);
								if (hasNext) {
									mStateHolder.mCommentPage
											.setMoreState(mStateHolder.mCommentPage
													.getResult().size() + 1);
								} else {
									mStateHolder.mCommentPage
											.setMoreState(mStateHolder.mCommentPage
													.getResult().size());
								}
								mStateHolder.mCommentPage.commit();
								getListView().setVisibility(View.VISIBLE);
								putCommentResultsInAdapter();
								// Scrolls back to the top after every successful load.
								getListView().setSelection(0);
							} else {
								setEmptyView(
										getString(R.string.tip_empty_result_item_comment),
										"&#xe922");
							}
						}
					}

					@Override
					public void onLoadCacheFinished(List<Comment> object) {

					}

				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						setErrorView();
					}
				});
	}

	private void putCommentResultsInAdapter() {
		LogUtil.d(TAG, "putCommentResultsInAdapter: ");
		PageHelper<Comment> pagination = mStateHolder.mCommentPage;
		if (mCommentAdapter != null) {
			LogUtil.d(TAG, "reuslt = : " + pagination.getResult());
			mCommentAdapter.setValue(pagination.getResult());
			mCommentAdapter.setMoreState(pagination.isMoreState());
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	private void initListAdapter() {
		mCommentAdapter = new CommentAdapter2(getActivity(), this);
		mCommentAdapter.setOnUserNameClickListener(this);
		mCommentAdapter.setOnAttachmentClickListener(this);
		getListView().setAdapter(mCommentAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisibleItemIndex = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					// lastVisibleItemIndex is the first visible position plus the visible count
					// from onScroll, so it equals getCount() only when the last row is on screen.
					// Example: 21 rows with first 12 and 9 visible gives 21, which loads the next
					// page once scrolling stops.
					if (lastVisibleItemIndex == view.getCount()) {
						if (mCommentAdapter != null
								&& mCommentAdapter.isMoreClick()) {
							mStateHolder.mCommentPage.setNextPage(true);
							requestComment(false);
						}
					}
				}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the result size is the extra "more" row added by the more state; any
		// other row opens its author through the activity delegate.
		if (position == mStateHolder.mCommentPage.getResult().size()) {
			if (mCommentAdapter != null && mCommentAdapter.isMoreClick()) {
				mStateHolder.mCommentPage.setNextPage(true);
				requestComment(false);
			}
		} else {
			ArrayList<Comment> comments = mStateHolder.mCommentPage.getResult();
			if (!HBUtils.isEmpty(comments)) {
				onUserNameClick(comments.get(position).getCreatedBy());
			}
		}
	}

	@Override
	public void onRetry() {
		requestComment(true);
	}

	@Override
	public void onUpdate(int currentSelectedTab) {
		super.onUpdate(currentSelectedTab);
		requestComment(true);
	}

	@Override
	public void onClickCommentAvatar(User user) {
		// spaceId is parsed as a decimal integer, so a null or non-numeric id throws
		// NumberFormatException.
		Intent intent = new Intent(getActivity(), UserDetailActivity.class);
		intent.putExtra(
				"userWrapper",
				new UserDetailActivity.UserWrapper(Integer.parseInt(spaceId), user.getUserId(),
						user.getName(), user.getAvatar()));
		startActivity(intent);
	}

	@Override
	public void onUserNameClick(User user) {
		OnCommentAvatarDelegate delegate = (OnCommentAvatarDelegate) getActivity();
		delegate.OnCommentAvatarClick(user);

	}

	@Override
	public void onAttachmentClick(Item.Attachment.Type type, String url) {
		Intent intent = new Intent();
		// Images open a single-image preview, and files go to whatever app handles ACTION_VIEW for
		// the URL. Other types return before startActivity, so they do nothing.
		switch (type) {
		case IMAGE:
			ArrayList<String> attachmentUrls = new ArrayList<String>();
			attachmentUrls.add(url);
			ViewLargerImageActivity.startForPreview(getActivity(),
					attachmentUrls, 1, 1);

			return;
		case FILE:
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			break;
		default:
			return;
		}
		startActivity(intent);

	}

}
