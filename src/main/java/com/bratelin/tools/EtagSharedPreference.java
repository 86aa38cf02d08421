package com.bratelin.tools;

/**
 * The ETag last received for each URL, sent back as If-None-Match.
 */
public class EtagSharedPreference extends SharedPreferenceUtil {

	private static EtagSharedPreference sInstance;

	public static EtagSharedPreference getInstance() {
		if (sInstance == null) {
			sInstance = new EtagSharedPreference();
		}
		return sInstance;
	}

	private EtagSharedPreference() {
		super("bratelin_etag");
	}
}
