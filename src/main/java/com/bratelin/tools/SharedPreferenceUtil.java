package com.bratelin.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratelin.base.App;

/**
 * The app's key-value store. Missing keys read as "", false or 0 (callers trim a stored string unchecked).
 */
public class SharedPreferenceUtil {

	private static SharedPreferenceUtil sInstance;

	private final SharedPreferences mPrefs;

	public static SharedPreferenceUtil getInstance() {
		if (sInstance == null) {
			sInstance = new SharedPreferenceUtil();
		}
		return sInstance;
	}

	public SharedPreferenceUtil() {
		this("bratelin_preference");
	}

	protected SharedPreferenceUtil(String name) {
		mPrefs = App.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key) {
		return mPrefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		mPrefs.edit().remove(key).apply();
	}

	public void clear() {
		mPrefs.edit().clear().apply();
	}
}
