/*
 * Hosts the comment list and the stream list of an item in one container and shows one of them at
 * a time. newInstance stores the ids in the arguments. onActivityCreated adds both children once
 * and then applies the remembered tab. setCurrentTab swaps their visibility, and notifyUpdate
 * reloads the comment list.
 */
package com.bratelin.fragments.item;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratelin.R;

/**
 * The second page of an item: its comments (tab 0) and its activity stream (tab 1), one shown at
 * a time. Both children read the ids from this fragment's arguments.
 */
public class ItemCommentAndStreamFragment extends Fragment {
	private static final String[] TAB_TAGS = {"comment", "stream"};
	/**
	 * Remembers the wanted tab across calls made before the view exists, so onActivityCreated can
	 * apply it.
	 */
	private int mCurrentTab = BaseCommentFragment.TAB_COMMENT;

	public static ItemCommentAndStreamFragment newInstance(String itemId, String spaceId, String appId) {
		// The short form always stores type code 0.
		return newInstance(itemId, spaceId, appId, 0);
	}

	public static ItemCommentAndStreamFragment newInstance(String itemId, String spaceId, String appId, int typeCode) {
		Bundle bundle = new Bundle();
		bundle.putString(BaseCommentFragment.EXTRA_KEY_ITEM_ID, itemId);
		bundle.putString(BaseCommentFragment.EXTRA_KEY_SPACE_ID, spaceId);
		bundle.putString(BaseCommentFragment.EXTRA_KEY_APP_ID, appId);
		bundle.putInt(BaseCommentFragment.EXTRA_KEY_TYPE_CODE, typeCode);
		ItemCommentAndStreamFragment fragment = new ItemCommentAndStreamFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_item_comment_and_stream, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After a restore, the child manager already holds both tagged children; adding them again
		// would stack duplicates in the container.
		if (getChildFragmentManager().findFragmentByTag(TAB_TAGS[0]) == null) {
			// commitNow is used so both children can be found by tag in setCurrentTab right below.
			// A later commit would not be run yet, and setCurrentTab would change nothing.
			getChildFragmentManager().beginTransaction()
					.add(R.id.fl_item_comment_stream, ItemCommentListFragment.newInstance(getArguments()), TAB_TAGS[0])
					.add(R.id.fl_item_comment_stream, ItemStreamListFragment.newInstance(getArguments()), TAB_TAGS[1])
					.commitNow();
		}
		setCurrentTab(mCurrentTab);
	}

	/**
	 * 0 shows the comments, 1 the stream. Before the children exist the tab is only remembered.
	 */
	public void setCurrentTab(int tab) {
		mCurrentTab = tab;
		// Before attachment the child manager can't be used. Only the stored tab changes, and it
		// is applied later.
		if (!isAdded()) {
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		Fragment shown = fm.findFragmentByTag(TAB_TAGS[tab]);
		// Only 0 and 1 are valid: tab 0 shows "comment" and hides "stream", tab 1 does the
		// reverse. Any other value indexes outside TAB_TAGS.
		Fragment hidden = fm.findFragmentByTag(TAB_TAGS[1 - tab]);
		if (shown != null && hidden != null) {
			// Allowing state loss lets this run after the state is saved. onActivityCreated
			// applies mCurrentTab again when the view is rebuilt.
			fm.beginTransaction().show(shown).hide(hidden).commitAllowingStateLoss();
		}
	}

	/** Reloads the comments, after one was posted. */
	public void notifyUpdate() {
		if (!isAdded()) {
			return;
		}
		// The "comment" tag always holds an ItemCommentListFragment, which this cast requires to
		// be a BaseCommentFragment.
		BaseCommentFragment comments = (BaseCommentFragment) getChildFragmentManager().findFragmentByTag(TAB_TAGS[0]);
		if (comments != null) {
			comments.onUpdate(BaseCommentFragment.TAB_COMMENT);
		}
	}
}
