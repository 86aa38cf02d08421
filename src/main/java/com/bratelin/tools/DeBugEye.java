/*
 * Sends debug messages as a "send.floating.message" broadcast through the App instance, carrying
 * the text and a type code.
 */
package com.bratelin.tools;

import android.content.Intent;

import com.bratelin.base.App;

public class DeBugEye {
	private static DeBugEye instance = null;

	public static final int MSG_TYPE_I = 1;
	public static final int MSG_TYPE_D = 2;
	public static final int MSG_TYPE_V = 3;
	public static final int MSG_TYPE_E = 4;
	public static final int MSG_TYPE_O = 5;

	/**
	 * Created lazily on first use; the instance holds no state.
	 */
	public static DeBugEye getInstance() {
		if (instance == null) {
			instance = new DeBugEye();
		}
		return instance;
	}

	public void broadcast(String msg, int type) {
		Intent intentTo = new Intent("send.floating.message");
		intentTo.putExtra("msg", msg);
		intentTo.putExtra("type", type);
		App.getInstance().sendBroadcast(intentTo);
	}
}
