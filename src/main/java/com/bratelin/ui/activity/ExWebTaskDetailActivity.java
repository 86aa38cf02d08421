/*
 * Tracks open task detail pages in the shared AppConstants.taskUrlList. Each creation bumps
 * taskStartTime and appends this page's url.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;

import com.bratelin.config.AppConstants;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.tools.LogUtil;

import org.json.JSONObject;

public class ExWebTaskDetailActivity extends ExWebTaskActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConstants.taskStartTime++;
		AppConstants.taskUrlList.add(url);
		LogUtil.d(TAG, "OnBindData: taskUrl = " + AppConstants.taskUrlList);
	}

	@Override
	public void onBroadCastReceived(JSONObject param) {
		if (AppConstants.taskUrlList.size() > 1) {
			// For the list [A, B], page B receiving the broadcast removes the first B and skips
			// handling it, while page A handles it normally.
			if (AppConstants.taskUrlList.get(1).equals(url)) {
				AppConstants.taskUrlList.remove(url);
			} else {
				super.onBroadCastReceived(param);
			}
		} else {
			super.onBroadCastReceived(param);
		}
	}

	@Override
	public void onActionReceived(ExWebView webView, BridgeAction action, JSONObject paramsJSONObject) {
		super.onActionReceived(webView, action, paramsJSONObject);
	}

}
