/*
 * Wraps one named SharedPreferences file behind typed get and put calls, shared through a lazily
 * created instance. Each write opens an editor and applies it, so the call returns before the
 * value reaches disk, while later reads in the same process already see the new value.
 */
package com.bratelin.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratelin.base.App;

/**
 * The app's key-value store. Missing keys read as "", false or 0 (callers trim a stored string unchecked).
 */
public class SharedPreferenceUtil {

	/**
	 * Created on the first getInstance call and kept for the process; it always uses the default
	 * file name.
	 */
	private static SharedPreferenceUtil sInstance;

	private final String mName;

	public static SharedPreferenceUtil getInstance() {
		if (sInstance == null) {
			sInstance = new SharedPreferenceUtil();
		}
		return sInstance;
	}

	public SharedPreferenceUtil() {
		this("bratelin_preference");
	}

	/**
	 * Lets a subclass point the same methods at another preference file name.
	 */
	protected SharedPreferenceUtil(String name) {
		mName = name;
	}

	/** The file, taken from the running application on each call. */
	private SharedPreferences prefs() {
		return App.getAppContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs().getString(key, "");
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public int getInt(String key) {
		return prefs().getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	public void clear() {
		prefs().edit().clear().apply();
	}
}
