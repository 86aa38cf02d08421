package com.bratelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** A web page given by its address under "webUrl". */
public class WebActivity extends ExWebActivity {

	public static final String EXTRA_KEY_URL = "webUrl";

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_KEY_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(PARAM_KEY_URL, getIntent().getStringExtra(EXTRA_KEY_URL));
		super.onCreate(savedInstanceState);
	}
}
