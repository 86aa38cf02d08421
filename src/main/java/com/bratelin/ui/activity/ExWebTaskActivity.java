/*
 * Serves task web pages by answering the web view's file-upload choosers and date-picker requests
 * over the JS bridge. The chrome client passes file callbacks in through the listener methods.
 * onActivityResult then answers the stored callback for REQ_CODE_CHOICE_USER and clears it, using
 * the Uri[] form on Android 5.0+ and the single-Uri form below that. The date picker callback
 * formats the picked date according to mCurrentDateType and sends it to mDateCallback, and a
 * cancel sends bridgeCancel instead. onResume and onPause keep JSMessageHandler in step with this
 * activity's lifecycle.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.appeaser.sublimepicker.SublimeDatePickerDialog;
import com.appeaser.sublimepicker.SublimePickerFragment;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.CallbackHandler;
import com.bratelin.jsbridge.core.CallbackResult;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.core.JSBridgeWebChromeClient;
import com.bratelin.jsbridge.model.DateCallBack;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExWebTaskActivity extends ExWebActivity implements JSBridgeWebChromeClient.OnFilePathCallBackListener {

	/**
	 * Callback id used both for the date reply and for the cancel.
	 */
	protected String mDateCallback;
	protected boolean isSingleChoice = true;

	protected ArrayList<Long> mValues = new ArrayList<>();

	/**
	 * Chooses the output format; while it is null, a picked date sends no reply at all.
	 */
	protected SublimeDatePickerDialog.Type mCurrentDateType;

	/**
	 * Request code of the file chooser; other codes never reach the file callbacks.
	 */
	public static final int REQ_CODE_CHOICE_USER = 100;

	/**
	 * <pre>
	 *  android 5.0+ FilePathCallBack
	 *  android 5.0+ : ValueCallback<Uri[]>
	 *  android 4.0 ~ 4.(n) : ValueCallback<Uri>
	 * </pre>
	 */

	protected ValueCallback<Uri[]> filePathArrayCallback;
	/**
	 * Only one of the two callbacks is used, chosen by the running API level.
	 */
	protected ValueCallback<Uri> filePathCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActionReceived(ExWebView webView, BridgeAction action, JSONObject paramsJSONObject) {
		super.onActionReceived(webView, action, paramsJSONObject);

		// Logging happens only while the page is visible; the base class still handles every
		// action.
		if (isVisible()) {

			LogUtil.d(TAG, "onActionReceived: action = " + action);
			LogUtil.d(TAG, "onActionReceived: param = " + paramsJSONObject);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == REQ_CODE_CHOICE_USER && null != filePathArrayCallback) {
				// parseResult turns the result code and intent into the Uri array the web view
				// expects.
				filePathArrayCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				// Cleared so the same chooser is never answered twice.
				filePathArrayCallback = null;
			}
		}
		else {

			if (requestCode == REQ_CODE_CHOICE_USER) {
				if (filePathCallback != null) {
					// A cancelled or empty result gives null, which tells the web view that no
					// file was chosen.
					Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
					filePathCallback.onReceiveValue(result);
					filePathCallback = null;
				}
			}
			else {
				Log.e(TAG, "onActivityResult: webview upload file error");
			}


		}
	}


	@Override
	public void onFilePathArrayCallBack(ValueCallback<Uri[]> filePathCallback) {
		// Held until the chooser activity returns to onActivityResult.
		this.filePathArrayCallback = filePathCallback;
	}

	@Override
	public void onFilePathCallBack(ValueCallback<Uri> filePathCallback) {
		this.filePathCallback = filePathCallback;
	}

	private SublimePickerFragment.Callback onDatePickerCallBack = new SublimePickerFragment.Callback() {
		@Override
		public void onCancelled() {
			CallbackHandler.getInstance().bridgeCancel(mDateCallback);
		}

		@Override
		public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
											String recurrenceRule) {

			// Stays null if the type matches no case, and is sent as null.
			String chooseValue = null;
			if (null != mCurrentDateType) {
				switch (mCurrentDateType) {
					case DATE:
						// Only the first selected date is formatted; the hourOfDay and minute
						// arguments are not read.
						chooseValue = HBUtils.convertTimeStamp(selectedDate.getFirstDate().getTimeInMillis(), "yyyy-MM-dd");
						break;
					case DATE_TIME:
						chooseValue = HBUtils.convertTimeStamp(selectedDate.getFirstDate().getTimeInMillis(), "yyyy-MM-dd HH:mm");
						break;
					case TIME:
						chooseValue = HBUtils.convertTimeStamp(selectedDate.getFirstDate().getTimeInMillis(), "HH:mm");
						break;
				}

				DateCallBack callBackModel = new DateCallBack();
				// Keyed by the type's name, so the page reads the value under that key.
				callBackModel.put(mCurrentDateType.name, chooseValue);

				CallbackResult<DateCallBack> callbackModel = new CallbackResult<>();
				callbackModel.result = callBackModel;
				callbackModel.callback = mDateCallback;
				// An empty error string marks success.
				callbackModel.error = "";
				String callbackJSON = JsonParser.toJson(callbackModel);
				LogUtil.d(TAG, "日期回传数据: callbackJSON=" + callbackJSON);
				CallbackHandler.getInstance().hook(mWebView).bridgeCallBack(callbackJSON);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		JSMessageHandler.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JSMessageHandler.getInstance().onPause(this);
	}
}
