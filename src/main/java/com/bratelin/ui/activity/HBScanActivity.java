/*
 * Routes the scanner's barcode result by the request type read in onCreate. Open and search both
 * return the text under EXTRA_KEY_RESULT; open first passes it to ScanHelper. Field edit returns
 * the TextField under "fieldUpdate", holding only the scanned code. The static starters launch the
 * activity for a result with REQ_CODE_BRATELIN_SCAN.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratelin.tools.ScanHelper;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.value.TextValue;

/**
 * 处理扫一扫功能,需在onCreate()方法中获取请求类型,类型包括:appDrawer上的扫一扫,搜索,textfield的扫一扫
 * 
 */
public class HBScanActivity extends ScanActivity {
	
	
	public static final String EXTRA_KEY_REQ_TYPE = "EXTRA_KEY_REQ_TYPE";
	public static final String EXTRA_KEY_RESULT = "EXTRA_KEY_RESULT";
	public static final String EXTRA_TEXTFIELD = "EXTRA_TEXTFIELD";
	public static final String EXTRA_IS_TEXTFIELD_EDIT = "EXTRA_IS_TEXTFIELD_EDIT";
	
	
	public static final int REQ_CODE_BRATELIN_SCAN = 110;
	//REQUEST TYPE
	public static final int REQ_TYPE_OPEN = 0;
	public static final int REQ_TYPE_SEARCH = 1;
	public static final int REQ_TYPE_FIELD_EDIT = 2;
	
	public static final String ACTION_FROM_SCAN = "com.bratelin.intent.action.SCAN";
	
	/**
	 * Stays REQ_TYPE_OPEN when the intent or its extra is absent.
	 */
	private int mReqType = REQ_TYPE_OPEN;
	
	private TextField mTextField;
	
	private boolean mIsTextFieldEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			mReqType = getIntent().getIntExtra(EXTRA_KEY_REQ_TYPE, REQ_TYPE_OPEN);
			if (mReqType == REQ_TYPE_FIELD_EDIT) {
				// Only field-edit requests read the TextField. For other types it stays null, and
				// only the field-edit branch uses it.
				mTextField = (TextField) getIntent().getSerializableExtra(EXTRA_TEXTFIELD);
			}
		}
	}

	@Override
	protected void onBarcodeResultCallBack(String result) {
		// An unknown request type leaves the activity open with no result set.
		switch (mReqType) {
		case REQ_TYPE_OPEN:
			// ScanHelper handles the code in place, and the caller still receives it as the
			// result.
			ScanHelper.getInstance().init(this).handle(result);
			finishWithResult(result);
			break;
		case REQ_TYPE_SEARCH:
			finishWithResult(result);
			break;
		case REQ_TYPE_FIELD_EDIT:
			finishWithResultByField(result);
			break;
		default:
			break;
		}
	}

	private void finishWithResultByField(String code) {
		// Old values are cleared so the field ends with exactly one value, the scanned code.
		mTextField.clearValues();
		TextValue textValue = new TextValue(code);
		mTextField.addValue(textValue);
		Intent intent = new Intent();
	    intent.putExtra("fieldUpdate", mTextField);
	    setResult(Activity.RESULT_OK, intent);
	    finish();
	}
	private void finishWithResult(String result) {
		Intent data = new Intent();
		data.putExtra(EXTRA_KEY_RESULT, result);
		setResult(RESULT_OK, data);
		finish();
	}                        


	/**
	 * The context must be an Activity, because it is cast in order to start for a result with
	 * REQ_CODE_BRATELIN_SCAN.
	 */
	public static void startForOpen(Context context) {
		Intent intent = new Intent(context, HBScanActivity.class);
		intent.putExtra(EXTRA_KEY_REQ_TYPE, REQ_TYPE_OPEN);
		((Activity) context).startActivityForResult(intent,
				REQ_CODE_BRATELIN_SCAN);
	}

	/**
	 * Same launch as startForOpen, but the result is only returned to the caller and is not passed
	 * to ScanHelper.
	 */
	public static void startForSearch(Context context) {
		Intent intent = new Intent(context, HBScanActivity.class);
		intent.putExtra(EXTRA_KEY_REQ_TYPE, REQ_TYPE_SEARCH);
		((Activity) context).startActivityForResult(intent,
				REQ_CODE_BRATELIN_SCAN);
	}

}
