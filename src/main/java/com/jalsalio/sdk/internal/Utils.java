/*
 * Small static helpers for null fallbacks, empty-string checks and date text.
 */
package com.jalsalio.sdk.internal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Utils {

	private Utils() {
	}

	public static <T> T getNative(T value, T fallback) {
		return value != null ? value : fallback;
	}

	/**
	 * Only null and zero length count as empty; a string of spaces is not empty.
	 */
	public static boolean notEmpty(String string) {
		return string != null && string.length() > 0;
	}

	/**
	 * Same format as the JSON dates: yyyy-MM-dd HH:mm:ss.
	 */
	public static String formatDateTime(Date date) {
		// A new formatter per call, so no instance is shared across threads; Locale.US keeps the
		// digits ASCII, and the default time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}
}
