/*
 * Runs the inherited barcode scanner and hands a decoded result back to the launcher as an
 * activity result. start passes a need-result flag and a callback string, and onCreate keeps the
 * callback. When the parent reports a barcode, the text and that callback return with RESULT_OK
 * and the screen closes.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JSScanActivity extends ScanActivity {
    public static final int REQ_CODE_JS_SCAN = 18;
    public static final String EXTRA_KEY_NEED_RESULT = "EXTRA_KEY_NEED_RESULT";
    public static final String EXTRA_KEY_RESULT = "EXTRA_KEY_RESULT";
    public static final String EXTRA_KEY_CALLBACK = "EXTRA_KEY_CALLBACK";
    private String callback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = getIntent().getStringExtra(EXTRA_KEY_CALLBACK);
    }

    @Override protected void onBarcodeResultCallBack(String result) {
        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_RESULT, result);
        data.putExtra(EXTRA_KEY_CALLBACK, callback);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * context must be an Activity, as the cast before startActivityForResult requires.
     */
    public static void start(Context context, boolean needResult, String callback) {
        Intent intent = new Intent(context, JSScanActivity.class);
        intent.putExtra(EXTRA_KEY_NEED_RESULT, needResult);
        intent.putExtra(EXTRA_KEY_CALLBACK, callback);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_JS_SCAN);
    }
}
