/*
 * Serves a chart web page and builds the data filter it asks for. A JS bridge OPEN_FILTER action
 * records the callback id, and SET_TITLE sets the activity title. When the filter screen returns
 * RESULT_FILTER_CODE, the three returned field groups are folded into one AND condition, which
 * becomes the where clause of mFilterPush. The field state is stored in BridgeDataBox for the next
 * page, and the filter is sent back to the JS callback with "where" renamed to "filters".
 * OPEN_FILTER must run before the filter result arrives, because that stored id is the one
 * answered or cancelled.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.cache.BridgeDataBox;
import com.bratelin.jsbridge.core.CallbackHandler;
import com.bratelin.jsbridge.core.CallbackResult;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model2.FilterParam;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExWebChartActivity extends ExWebActivity {

	/**
	 * Callback id from the last OPEN_FILTER; onActivityResult uses it for either the reply or the
	 * cancel.
	 */
	private String mFilterCallBack;

	/**
	 * A single Filter reused for every result; each result replaces its where clause.
	 */
	private Filter mFilterPush = new Filter();

	private ArrayList<AppValueField> mFieldValues;

	private AppValueField[] mPresetFields;

	private AppValueIsSetField[] mIsSetFields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		HBDebug.v("jeff", "onNewIntent");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.d(TAG, "onConfigurationChanged: ");
	}

	@Override
	public void onActionReceived(ExWebView webView, BridgeAction action, JSONObject param) {
		super.onActionReceived(webView, action, param);
		LogUtil.d(TAG, "onActionReceived: action = " + action);
		try {
			switch (action) {

				case OPEN_FILTER:
					// Without a "callback" key the previous id is kept, not cleared.
					if (param.has("callback")) mFilterCallBack = param.getString("callback");
					LogUtil.d(TAG, "onActionReceived: openFilter callback = " + mFilterCallBack);

					break;
				case SET_TITLE:
					if (param.has("title")) {
						final String title = param.getString("title");
						// An empty or null title is ignored, so the current title stays.
						if (!TextUtils.isEmpty(title)) setTitle(title);
					}
					break;
			}
		} catch (JSONException e) {
			// A malformed param from getString drops the action after printing the trace.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogUtil.d(TAG, "onActivityResult: resultCode=" + resultCode);
		// Any other result code is ignored, leaving the JS callback unanswered.
		if (resultCode == ItemListFilterActivity.RESULT_FILTER_CODE) {

			mFieldValues = (ArrayList<AppValueField>) data.getSerializableExtra("intentAppFilterKey");

			// Copied element by element into a typed array of the same length and order, null
			// entries included, since later loops skip nulls.
			Object[] presetData = (Object[]) data.getSerializableExtra("intentAppFilterPresetKey");
			mPresetFields = new AppValueField[presetData.length];
			for (int i = 0; i < presetData.length; i++) {
				mPresetFields[i] = (AppValueField) presetData[i];
			}

			Object[] isSetData = (Object[]) data.getSerializableExtra("intentAppFilterIsSetKey");
			mIsSetFields = new AppValueIsSetField[isSetData.length];
			for (int i = 0; i < isSetData.length; i++) {
				mIsSetFields[i] = (AppValueIsSetField) isSetData[i];
			}

			Filter.And andField = new Filter.And();

			Filter.FilterItem pushData;
			// A missing field list cancels the JS callback, and neither the where clause nor
			// BridgeDataBox is updated.
			if (mFieldValues == null) {
				CallbackHandler.getInstance().bridgeCancel(mFilterCallBack);
			} else {
				//字段
				for (int i = 0; i < mFieldValues.size(); i++) {
					//字段value的push数据
					pushData = mFieldValues.get(i).getScreeningPushData();
					if (pushData != null) {
						// For each field the screening condition is added before the selected one,
						// so the AND list follows list order with that pair order.
						HBDebug.v("jeff", "fieldValue1 " + i + ":  pushData:" + JsonParser.toJson(pushData));
						andField.addAnd(pushData);
					}

					pushData = mFieldValues.get(i).getSelectedPushData();
					//所有Field选中过后都会有一个PushData
					if (pushData != null) {
						HBDebug.v("jeff", "fieldValue2 " + i + ":  pushData:" + JsonParser.toJson(pushData));
						andField.addAnd(pushData);
					}

				}

				//系统 默认Field
				for (int i = 0; i < mPresetFields.length; i++) {
					// Null entries stand for fields with no counterpart in the app filter and add
					// nothing.
					if (mPresetFields[i] != null) {//有些Field在APP筛选里面是没有的
						pushData = mPresetFields[i].getScreeningPushData();
						if (pushData != null) {
							HBDebug.v("jeff", "preset " + i + ": " + mPresetFields[i].getType() + " pushData:" + JsonParser.toJson(pushData));
							andField.addAnd(pushData);
						}

						pushData = mPresetFields[i].getSelectedPushData();
						//所有Field选中过后都会有一个PushData
						if (pushData != null) {
							andField.addAnd(pushData);
						}
					}
				}

				//系统 isSet Field
				for (int i = 0; i < mIsSetFields.length; i++) {
					if (mIsSetFields[i] != null) {//有些Field在APP筛选里面是没有的
						pushData = mIsSetFields[i].getScreeningPushData();
						if (pushData != null) {
							andField.addAnd(pushData);
						}

						pushData = mIsSetFields[i].getSelectedPushData();
						//所有Field选中过后都会有一个PushData
						if (pushData != null) {
							andField.addAnd(pushData);
						}
					}
				}

				// Replaces any where clause from an earlier result, so conditions never pile up
				// across results.
				mFilterPush.setWhere(andField);

				//将上一页面的三种Field，回传给下一页面
				FilterParam param = new FilterParam();
				param.fieldValues = mFieldValues;
				param.mFilter = mFilterPush;
				param.mIsSetFields = mIsSetFields;
				param.mPresetFields = mPresetFields;

				// Saved so the next page can restore all three field groups and the built filter.
				BridgeDataBox.put("KEY_INIT_DATA", param);

				//返回到JS webView的数据model
				CallbackResult<Filter> callbackModel = new CallbackResult<>();
				callbackModel.callback = mFilterCallBack;
				callbackModel.result = mFilterPush;

				//将where替换成filters
				final String callbackJSON = JsonParser.toJson(callbackModel).replaceAll("\"where\"(\\s*):", "\"filters\"$1:");

				// hook ties the reply to this activity's web view before it is sent.
				CallbackHandler.getInstance().hook(mWebView).bridgeCallBack(callbackJSON);
				LogUtil.d(TAG, "onBridgeCallBack data : " + callbackJSON);
			}

		}

	}
}
