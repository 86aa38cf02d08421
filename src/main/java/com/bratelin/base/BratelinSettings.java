package com.bratelin.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratelin.base.BratelinGlobalSettings.BooleanPreference;
import com.bratelin.base.BratelinGlobalSettings.StringPreference;

/**
 * Settings of the signed-in user; clearAll drops them on logout.
 */
public class BratelinSettings {

	private final SharedPreferences mPrefs;

	public final StringPreference DEDAULT_SPACE;
	public final StringPreference TICKETS;
	public final BooleanPreference IS_FILTER_SHOW;
	public final BooleanPreference IS_ADD_ITEM_SHOW;
	public final BooleanPreference IS_FIRST_EVENT_LOG_REQUEST;
	public final BooleanPreference IS_MARKET_SHOW;
	public final BooleanPreference IS_TRAFFIC_PROTECT_SHOWN;

	public BratelinSettings(Context context) {
		mPrefs = context.getSharedPreferences("bratelin_settings", Context.MODE_PRIVATE);
		DEDAULT_SPACE = new StringPreference(mPrefs, "default_space");
		TICKETS = new StringPreference(mPrefs, "tickets");
		IS_FILTER_SHOW = new BooleanPreference(mPrefs, "is_filter_show", false);
		IS_ADD_ITEM_SHOW = new BooleanPreference(mPrefs, "is_add_item_show", false);
		IS_FIRST_EVENT_LOG_REQUEST = new BooleanPreference(mPrefs, "is_first_event_log_request", false);
		IS_MARKET_SHOW = new BooleanPreference(mPrefs, "is_market_show", false);
		IS_TRAFFIC_PROTECT_SHOWN = new BooleanPreference(mPrefs, "is_traffic_protect_shown", false);
	}

	public void clearAll() {
		mPrefs.edit().clear().apply();
	}
}
