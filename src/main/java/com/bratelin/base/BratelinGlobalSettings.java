package com.bratelin.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the installation, kept whoever is signed in. Each field reads and writes one key.
 */
public class BratelinGlobalSettings {

	public final IntPreference MARKET_VERSION;
	public final StringPreference LASTEST_MARKET_DOWN_URL;
	public final StringPreference SHORTCUT_INSTALL_IDS;
	public final BooleanPreference IS_NEW_MARKET;

	public BratelinGlobalSettings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("bratelin_global_settings", Context.MODE_PRIVATE);
		MARKET_VERSION = new IntPreference(prefs, "market_version");
		LASTEST_MARKET_DOWN_URL = new StringPreference(prefs, "lastest_market_down_url");
		SHORTCUT_INSTALL_IDS = new StringPreference(prefs, "shortcut_install_ids");
		// A new install starts from the market pages bundled in the app.
		IS_NEW_MARKET = new BooleanPreference(prefs, "is_new_market", true);
	}

	/** One key of a preferences file. */
	static class Preference {
		protected final SharedPreferences mPrefs;
		protected final String mKey;

		Preference(SharedPreferences prefs, String key) {
			mPrefs = prefs;
			mKey = key;
		}
	}

	public static class BooleanPreference extends Preference {
		private final boolean mDefault;

		public BooleanPreference(SharedPreferences prefs, String key, boolean defaultValue) {
			super(prefs, key);
			mDefault = defaultValue;
		}

		public boolean getValue() {
			return mPrefs.getBoolean(mKey, mDefault);
		}

		public void setValue(boolean value) {
			mPrefs.edit().putBoolean(mKey, value).apply();
		}
	}

	/** Unset reads as null. */
	public static class StringPreference extends Preference {
		public StringPreference(SharedPreferences prefs, String key) {
			super(prefs, key);
		}

		public String getValue() {
			return mPrefs.getString(mKey, null);
		}

		public void setValue(String value) {
			mPrefs.edit().putString(mKey, value).apply();
		}
	}

	/** Unset reads as 0. */
	public static class IntPreference extends Preference {
		public IntPreference(SharedPreferences prefs, String key) {
			super(prefs, key);
		}

		public int getValue() {
			return mPrefs.getInt(mKey, 0);
		}

		public void setValue(int value) {
			mPrefs.edit().putInt(mKey, value).apply();
		}
	}
}
