package com.bratelin.tools;

import android.app.Activity;

import java.util.LinkedHashMap;

/**
 * The open main screens by name, so that signing out can close them all.
 */
public class HBActivityManager {

	private static HBActivityManager sInstance;

	private final LinkedHashMap<String, Activity> mActivities = new LinkedHashMap<String, Activity>();

	public static HBActivityManager getInstance() {
		if (sInstance == null) {
			sInstance = new HBActivityManager();
		}
		return sInstance;
	}

	/** Registers a screen; a later one under the same name takes its place and becomes the top. */
	public void putActivity(String name, Activity activity) {
		mActivities.remove(name);
		mActivities.put(name, activity);
	}

	/** The screen registered last, or null. */
	public Activity getTopActivity() {
		Activity top = null;
		for (Activity activity : mActivities.values()) {
			top = activity;
		}
		return top;
	}

	public void closeAllActivity() {
		for (Activity activity : mActivities.values()) {
			activity.finish();
		}
		mActivities.clear();
	}
}
