/*
 * Stores and reads a sort string per id in shared preferences under "sort2_" plus the id, so id 7
 * uses the key "sort2_7".
 */
package com.bratelin.tools;

public class AppDataCache {
	public static void setAppSort(int id, String sort) {
		SharedPreferenceUtil.getInstance().putString("sort2_" + String.valueOf(id), sort);
	}
	
	public static String getAppSort(int id) {
		return SharedPreferenceUtil.getInstance().getString("sort2_" + String.valueOf(id));
	}
}
