/*
 * Activity-stream tab of an item detail screen, built like the comment tab but paged by cursor:
 * each request starts after the stream id of the last loaded entry, not at a computed offset. The
 * first page loads from onActivityCreated. More are loaded when the list settles on its last row
 * or when the trailing "more" row is tapped. Responses are trimmed to PAGE_SIZE, stored in the
 * shared stream PageHelper and pushed into ItemStreamAdapter2. Row and name taps go to the host's
 * OnCommentAvatarDelegate.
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
import com.bratelin.adapter.ItemStreamAdapter2;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.User;
import com.bratelin.photopicker.ui.ViewLargerImageActivity;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemStreamListFragment extends BaseCommentFragment implements CommentAdapter2.OnUserNameClickListener, CommentAdapter2.OnAttachmentClickListener {
	private ItemStreamAdapter2 mItemStreamAdapter2;

	public static ItemStreamListFragment newInstance(Bundle bundle) {
		ItemStreamListFragment fragment = new ItemStreamListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListAdapter();
		requestStream();
	}

	private void requestStream() {
		// the id of the last loaded stream marks where the next page starts
		int offset = 0;
		// With nothing loaded, the offset stays 0 and the loading view is shown. Later pages keep
		// the current list on screen with no loading view.
		if (mStateHolder.mStreamPage.getResult().size() != 0) {
			offset = mStateHolder.mStreamPage.getResult().get(mStateHolder.mStreamPage.getResult().size() - 1).getStreamId();
		} else {
			showLoadingView();
		}
		// itemId is parsed as a decimal integer, so a null or non-numeric id throws
		// NumberFormatException.
		Bratelin.streamHelper.getItemStream(Integer.parseInt(itemId), PAGE_SIZE + 1, offset, new DataLoaderCallback<List<ItemStream>>() {

			@Override
			public void onLoadDataFinished(List<ItemStream> itemStreams) {
				if (isAdded()) {
					if (!HBUtils.isEmpty(itemStreams)) {
						hideEmptyView();
						boolean isNext = false;
						ArrayList<ItemStream> streams = new ArrayList<>(itemStreams);
						// Example: 21 streams back means more exist, so the 21st is dropped, the
						// next-page flag is set and the more state is set to 20 + 1 = 21. 12 back
						// leaves 12 rows and no more row.
						if (streams.size() > PAGE_SIZE) {
							streams.remove(streams.size() - 1);
							isNext = true;
							mStateHolder.mStreamPage.setNextPage(true);
						}
						mStateHolder.mStreamPage.setResult(streams);
						if (isNext) {
							mStateHolder.mStreamPage.setMoreState(mStateHolder.mStreamPage.getResult().size() + 1);
						} else {
							mStateHolder.mStreamPage.setMoreState(mStateHolder.mStreamPage.getResult().size());
						}
						getListView().setVisibility(View.VISIBLE);
						mStateHolder.mStreamPage.commit();
						putStreamResultsInAdapter();
					} else if (mStateHolder.mStreamPage.getResult().size() == 0) {
						setEmptyView(getString(R.string.tip_empty_result_item_stream), "&#xe91f");
					}
				}
			}

			@Override
			public void onLoadCacheFinished(List<ItemStream> object) {

			}

		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				setErrorView();
			}
		});
	}

	private void putStreamResultsInAdapter() {
		PageHelper<ItemStream> mStreamTemp = mStateHolder.mStreamPage;
		mItemStreamAdapter2.setValue(mStreamTemp.getResult());
		mItemStreamAdapter2.setMoreState(mStreamTemp.isMoreState());
		mItemStreamAdapter2.notifyDataSetChanged();
	}

	private void initListAdapter() {
		mItemStreamAdapter2 = new ItemStreamAdapter2(getActivity(), this);
		mItemStreamAdapter2.setOnAttachmentClickListener(this);
		getListView().setAdapter(mItemStreamAdapter2);
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisibleItemIndex = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					// Same end-of-list test as the comment tab: the first visible position plus
					// the visible count equals getCount() only when the last row is showing.
					if (lastVisibleItemIndex == view.getCount()) {
						if (mItemStreamAdapter2 != null && mItemStreamAdapter2.isMoreClick()) {
							mStateHolder.mStreamPage.setNextPage(true);
							requestStream();
						}
					}
				}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItemIndex = firstVisibleItem + visibleItemCount ;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row tap is logged, including a tap on the "more" row.
		EventLogAgent.insertEventLog("v4_item_commit_view", spaceId, appId);
		if (position < mStateHolder.mStreamPage.getResult().size()) {
			ItemStream itemStream = mStateHolder.mStreamPage.getResult().get(position);
			itemStream.getData();
		}
		// A position equal to the result size is the "more" row; other rows open their author
		// through the activity delegate.
		if (position == mStateHolder.mStreamPage.getResult().size()) {
			if (mItemStreamAdapter2 != null && mItemStreamAdapter2.isMoreClick()) {
				mStateHolder.mStreamPage.setNextPage(true);
				requestStream();
			}
		} else {
			ArrayList<ItemStream> streams = mStateHolder.mStreamPage.getResult();
			if (!HBUtils.isEmpty(streams)) {
				onUserNameClick(streams.get(position).getCreatedBy());
			}
		}

	}

	@Override
	public void onRetry() {
		// Retries from the current cursor, so a failed later page is requested again without
		// reloading the earlier ones.
		requestStream();
	}
	@Override
	public void onUpdate(int currentSelectedTab) {
		super.onUpdate(currentSelectedTab);
		// Reloads after the base class reinitialises mStreamPage. The offset then depends on what
		// getResult() returns after initPage.
		requestStream();
	}
	@Override
	public void onUserNameClick(User user) {
		OnCommentAvatarDelegate delegate = (OnCommentAvatarDelegate) getActivity();
		delegate.OnCommentAvatarClick(user);

	}

	@Override
	public void onAttachmentClick(Item.Attachment.Type type, String url) {
		Intent intent = new Intent();
		// Same attachment handling as the comment tab, except the preview is started with
		// different numeric arguments.
		switch (type) {
		case IMAGE:
			ArrayList<String> attachmentUrls = new ArrayList<String>();
			attachmentUrls.add(url);
			ViewLargerImageActivity.startForPreview(getActivity(), attachmentUrls, 2, 1);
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
