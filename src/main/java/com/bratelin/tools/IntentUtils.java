/*
 * Launches activity class cls from a context, either filling a caller's intent and waiting for a
 * result or building a fresh intent from a bundle.
 */
package com.bratelin.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {

	/** Starts cls with the intent's extras; context must be an Activity. */
	public static void jumpToActivityForResult(Context context, Class<?> cls, int requestCode, Intent intent) {
		// Overwrites any component the caller's intent already names.
		intent.setClass(context, cls);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void jumpToActivityWithData(Context context, Class<?> cls, Bundle data) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(data);
		context.startActivity(intent);
	}
}
