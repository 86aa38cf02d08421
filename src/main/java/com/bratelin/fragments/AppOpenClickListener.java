/*
 * Click handler that opens ItemListActivity for one App, passing its id, name and default view id
 * as the extras "appId", "appName" and "defaultViewId", and launching it through the owning
 * FeedFragment.
 */
package com.bratelin.fragments;

import android.content.Intent;
import android.view.View;

import com.bratelin.model2.App;
import com.bratelin.ui.activity.ItemListActivity;

class AppOpenClickListener implements View.OnClickListener {
	final FeedFragment feedFragment;
	final App app;

	AppOpenClickListener(FeedFragment feedFragment, App app) {
		this.feedFragment = feedFragment;
		this.app = app;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(feedFragment.getActivity(), ItemListActivity.class);
		intent.putExtra("appId", app.getAppId());
		intent.putExtra("appName", app.getName());
		intent.putExtra("defaultViewId", app.getDefaultViewId());
		feedFragment.startActivity(intent);
	}
}
