/*
 * On any click, sets the current page of the fragment's spaceCellContainer to 2.
 */
package com.bratelin.fragments;

import android.view.View;

class PageTwoClickListener implements View.OnClickListener {
	final FeedFragment feedFragment;
	PageTwoClickListener(FeedFragment feedFragment) {
		this.feedFragment = feedFragment;
	}

	@Override
	public void onClick(View v) {
		feedFragment.spaceCellContainer.setCurrentPage(2);
	}
}
