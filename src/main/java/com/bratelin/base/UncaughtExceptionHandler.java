package com.bratelin.base;

import android.app.Activity;
import android.content.Intent;

import com.bratelin.ui.activity.WelcomeActivity;

/**
 * On a crash, starts the app again at WelcomeActivity, which reports the throwable, and ends the
 * failed process.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	public static final String INTENT_THROWABLE = "intent_throwable";

	private final Activity mActivity;

	public UncaughtExceptionHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Intent intent = new Intent(mActivity, WelcomeActivity.class);
		intent.putExtra(INTENT_THROWABLE, ex);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mActivity.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
