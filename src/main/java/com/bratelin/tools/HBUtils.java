/*
 * Stateless helpers grouped by topic: display metrics and device state, view styling, date parsing
 * and relative-time text, field ids, and loading configuration from the server. The date helpers
 * share the server pattern DATE_TIME and the device's default locale and time zone, so parsing and
 * formatting match on one device. The configuration methods start asynchronous loads whose
 * callbacks store JSON in the shared preferences. Some callbacks also update Config's static
 * fields, and reads such as getNotice depend on those stored values.
 */
package com.bratelin.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.enums.TimeStyle;
import com.bratelin.model2.CategoryColorConfig;
import com.bratelin.model2.FieldStats;
import com.bratelin.model2.Item;
import com.bratelin.model2.Notice;
import com.bratelin.model2.SystemFieldEnum;
import com.bratelin.model2.config.ItemFieldConfig;
import com.bratelin.ui.activity.WelcomeActivity;
import com.jalsalio.sdk.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Helpers for dates, sizes, device facts and the configuration loaded at start.
 */
public final class HBUtils {

	/** The server's date-time format. */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Static methods only; the class is never instantiated.
	 */
	private HBUtils() {
	}

	// ////////////////////// device ////////////////////////

	public static void initDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Copies the density and pixel size into Config.DeviceInfo; these stay as read until this
		// is called again, for example after rotation.
		Config.DeviceInfo.density = dm.density;
		Config.DeviceInfo.screenWidth = dm.widthPixels;
		Config.DeviceInfo.screenHeight = dm.heightPixels;
	}

	public static int dipToPx(float dip) {
		// Adding 0.5 before the int cast rounds positive values to the nearest whole number. 10dip
		// at density 1.5 gives 15.5, so 15; at 2.75 it gives 28. The system resources are used,
		// not an activity's.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToDip(int px) {
		// Inverse rounding: 45px at density 3 gives 15.5, so 15.
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// scaledDensity includes the user's font scale, so the result grows with the system
		// text-size setting.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** The screen's density in dpi, e.g. DisplayMetrics.DENSITY_HIGH. */
	public static int getDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusbarHeight(Activity activity) {
		// Looks up the platform's own dimen by name; an id of 0 means it was not found, and the
		// height is then 0.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void setActivityFullScreen(Activity activity, boolean fullScreen) {
		if (fullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static boolean hasFroyo() {
		// Froyo is API level 8.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) App.getAppContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no network, and that case counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only the network type is checked here, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so the checked exception is just rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** True on the first call after installing, false afterwards. */
	public static boolean isFirstLauncher() {
		SharedPreferenceUtil preference = SharedPreferenceUtil.getInstance();
		// The flag is written on the first call, so any later call, even in the same run, returns
		// false.
		boolean launched = preference.getBoolean("isLaunched");
		if (!launched) {
			preference.putBoolean("isLaunched", true);
		}
		return !launched;
	}

	/** Asks the launcher for a shortcut that opens the app. */
	public static void addShortcutToDesktop(Activity activity) {
		// ShortcutInfo is an inner class, so creating one needs an outer instance.
		ShortcutHelper.ShortcutInfo info = ShortcutHelper.getInstance().new ShortcutInfo();
		info.name = activity.getString(R.string.app_name);
		info.icon = R.drawable.ic_launcher;
		// ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut open the app as the launcher icon
		// does.
		info.intent = new Intent(activity, WelcomeActivity.class).setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER);
		ShortcutHelper.addShortcut(activity, info);
	}

	// ////////////////////// views ////////////////////////

	public static AlertDialog.Builder getDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	public static void changeMenuItemTextColor(MenuItem item, String title, int color) {
		SpannableString text = new SpannableString(title);
		text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		item.setTitle(text);
	}

	public static void changeSearchViewTextColor(SearchView searchView, int color) {
		// The search text field is found by the support library's own view id.
		TextView text = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		text.setTextColor(color);
	}

	/** The text with each occurrence of key (ignoring case) in the given colour. */
	public static SpannableStringBuilder getHighlightBuilder(String text, String key, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (TextUtils.isEmpty(key)) {
			return builder;
		}
		// Matching on lower-cased copies makes it case-insensitive: key "ab" in "AbcAB" colours
		// positions 0–2 and 3–5 of the original text.
		String lowerText = text.toLowerCase(Locale.getDefault());
		String lowerKey = key.toLowerCase(Locale.getDefault());
		// Each search starts after the previous match, so overlapping matches are skipped: "aa" in
		// "aaa" colours only the first two letters.
		for (int i = lowerText.indexOf(lowerKey); i >= 0; i = lowerText.indexOf(lowerKey, i + lowerKey.length())) {
			builder.setSpan(new ForegroundColorSpan(color), i, i + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/** The colour four fifths of the way to white. */
	public static int getLightColor(int color) {
		return Color.rgb(lighten(Color.red(color)), lighten(Color.green(color)), lighten(Color.blue(color)));
	}

	private static int lighten(int channel) {
		// Integer arithmetic: channel 0 gives 204, 100 gives 100 + 155*4/5 = 224, and 255 stays
		// 255.
		return channel + (255 - channel) * 4 / 5;
	}

	public static boolean isFragmentVisible(DatePickerDialog dialog) {
		return dialog != null && dialog.isVisible();
	}

	// ////////////////////// dates ////////////////////////

	/** Milliseconds of a server date-time; 0 for an empty or unreadable one. */
	public static long conertTimeToTimeStamp(String time) {
		// Text not in the server format also gives 0, which cannot be told apart from the epoch.
		return conertTimeToTimeStamp(time, DATE_TIME);
	}

	public static long conertTimeToTimeStamp(String time, String pattern) {
		Date date = toDate(time, pattern);
		return date == null ? 0 : date.getTime();
	}

	public static long conertToTimeStamp(String time) {
		return conertTimeToTimeStamp(time);
	}

	/** The date in the pattern, or null when it is empty or does not match. */
	public static Date toDate(String time, String pattern) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made on each call because instances are not thread-safe.
			// The text is read in the device's time zone, and parse accepts a matching prefix, so
			// trailing text is ignored.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String convertTimeStamp(long time, String pattern) {
		// Formats in the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** Milliseconds back to the server's date-time text. */
	public static String convertTimeStampToDate(long time) {
		return convertTimeStamp(time, DATE_TIME);
	}

	public static String convertTimeStampToDateTime(long time) {
		return convertTimeStamp(time, "yyyy-MM-dd HH:mm");
	}

	public static String getRightNowTime(String pattern) {
		return convertTimeStamp(System.currentTimeMillis(), pattern);
	}

	/** Offset of the device's time zone from UTC, in milliseconds. */
	public static long timeOffset() {
		// Includes any daylight saving in effect right now; UTC+8 gives 28800000.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	public static String getDateSub(long time) {
		return getDateSub(time, TimeStyle.TIMEA);
	}

	/**
	 * How long ago the time was: "刚刚", "5分钟前", "今天 09:30", "昨天 09:30", then the date.
	 * TIMEC and TIMED always give the full date and time.
	 */
	public static String getDateSub(long time, TimeStyle style) {
		// These styles skip the relative wording entirely.
		if (style == TimeStyle.TIMEC || style == TimeStyle.TIMED) {
			return convertTimeStampToDateTime(time);
		}
		long now = System.currentTimeMillis();
		long diff = now - time;
		// diff >= 0 keeps future times out of the relative wording, and they fall through to the
		// day checks. 59 s ago gives "刚刚", and 150 s gives "2分钟前" by integer division.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		// Midnight at the start of today, in the device's time zone.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		// From one hour ago back to midnight, e.g. 09:30 earlier today, shows "今天 09:30".
		if (time >= startOfToday && time < startOfToday + 24 * 60 * 60 * 1000L) {
			return "今天 " + convertTimeStamp(time, "HH:mm");
		}
		// The 24 hours before today's midnight.
		if (time >= startOfToday - 24 * 60 * 60 * 1000L && time < startOfToday) {
			return "昨天 " + convertTimeStamp(time, "HH:mm");
		}
		// Reuses the midnight calendar to get 1 January of this year. Times from this year show
		// month, day and time; older ones show the full date without a time.
		today.set(Calendar.DAY_OF_YEAR, 1);
		return convertTimeStamp(time, time >= today.getTimeInMillis() ? "MM-dd HH:mm" : "yyyy-MM-dd");
	}

	// ////////////////////// strings and fields ////////////////////////

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNumeric(String str) {
		// An optional minus, digits, then an optional fraction: "-12.5" passes, but ".5", "1." and
		// "+3" do not.
		return !TextUtils.isEmpty(str) && str.matches("-?\\d+(\\.\\d+)?");
	}

	/** User names are kept trimmed and in lower case, so an account matches however it was typed. */
	public static String convertString(String str) {
		// Locale.US keeps lower-casing independent of the device language, such as the Turkish
		// dotless i.
		return str == null ? null : str.trim().toLowerCase(Locale.US);
	}

	public static String stringToMD5(String str) {
		try {
			// The 16-byte digest becomes 32 lowercase hex characters; b & 0xff makes negative
			// bytes print as two digits.
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these only wrap checked
			// exceptions.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new unique id, e.g. for a file made on this device. */
	public static String mucJID() {
		// A random (version 4) UUID in its 36-character text form.
		return UUID.randomUUID().toString();
	}

	/**
	 * A field id from a layout list: numbers (parsed as Double from JSON) become their integer text,
	 * system field ids such as "created_on" stay as they are.
	 */
	public static String getFieldIdFromObject(Object object) {
		if (object instanceof Number) {
			// 12.0 becomes "12"; longValue drops any fraction, so 12.7 also becomes "12".
			return String.valueOf(((Number) object).longValue());
		}
		// A null object gives the text "null".
		return String.valueOf(object);
	}

	/**
	 * Always returns a new list, empty for a null input, with every element turned into a String.
	 */
	public static List<Object> convertFieldIdFromObject(List<Object> ids) {
		List<Object> result = new ArrayList<Object>();
		if (ids != null) {
			for (Object id : ids) {
				result.add(getFieldIdFromObject(id));
			}
		}
		return result;
	}

	public static long getFieldNumberIdFromString(String fieldId) {
		// Throws NumberFormatException for system field ids such as "created_on", so check
		// isSystemField first.
		return Long.parseLong(fieldId);
	}

	/**
	 * Linear scan over all SystemFieldEnum values.
	 */
	public static boolean isSystemField(String fieldId) {
		for (SystemFieldEnum field : SystemFieldEnum.values()) {
			if (field.getId().equals(fieldId)) {
				return true;
			}
		}
		return false;
	}

	/** The display name of a system field. */
	public static String getSystemField(Context context, String fieldId) {
		// An unknown id is returned unchanged as its own name.
		for (SystemFieldEnum field : SystemFieldEnum.values()) {
			if (field.getId().equals(fieldId)) {
				return field.getName();
			}
		}
		return fieldId;
	}

	public static String getSystemFieldValue(String fieldId, Item item) {
		// Dates are returned as the item holds them, unformatted. The user fields give the user's
		// name, or null when no user is set, and any other id gives null.
		if (SystemFieldEnum.CREATED_ON.getId().equals(fieldId)) {
			return item.getCreatedOn();
		} else if (SystemFieldEnum.CREATED_BY.getId().equals(fieldId)) {
			return item.getCreatedBy() == null ? null : item.getCreatedBy().getName();
		} else if (SystemFieldEnum.UPDATED_ON.getId().equals(fieldId)) {
			return item.getUpdatedOn();
		} else if (SystemFieldEnum.UPDATED_BY.getId().equals(fieldId)) {
			return item.getUpdatedBy() == null ? null : item.getUpdatedBy().getName();
		} else if (SystemFieldEnum.LAST_ACTIVITY_ON.getId().equals(fieldId)) {
			return item.getLastActivityOn();
		}
		return null;
	}

	// ////////////////////// configuration from the server ////////////////////////

	/** Loads the notice shown above the table list; getNotice returns it until it is read. */
	public static void requestNotice() {
		// Asynchronous: the preference is written only when the load finishes, so getNotice called
		// right after this still returns the old value.
		Bratelin.noticeHelper.getAll(new NetDataLoaderCallback<Notice>() {
			@Override
			public void onLoadDataFinished(Notice notice) {
				SharedPreferenceUtil.getInstance().putString("notice", notice == null ? null : JsonParser.toJson(notice));
			}
		});
	}

	public static Notice getNotice() {
		String notice = SharedPreferenceUtil.getInstance().getString("notice");
		// A missing or empty entry gives null without parsing.
		return TextUtils.isEmpty(notice) ? null : JsonParser.fromJson(notice, Notice.class);
	}

	/**
	 * Loads the field presets, the category colours and the field statistics. Each is cached under
	 * its key ("itemFieldLayout", "categoryColor", "fieldStats"); an unchanged answer (null) keeps
	 * what is there.
	 */
	public static void requestConfigData() {
		final SharedPreferenceUtil preference = SharedPreferenceUtil.getInstance();
		// Failures of all three loads are dropped, so the cached values stay as they were.
		ErrorListener ignore = new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
			}
		};
		// The three requests are independent and may finish in any order; each callback writes
		// only its own key.
		Bratelin.configHelper.getItemFieldConfig(new NetDataLoaderCallback<ItemFieldConfig>() {
			@Override
			public void onLoadDataFinished(ItemFieldConfig config) {
				if (config != null) {
					preference.putString("itemFieldLayout", JsonParser.toJson(config));
				}
			}
		}, ignore);
		Bratelin.configHelper.getCategoryColorConfig(new NetDataLoaderCallback<CategoryColorConfig>() {
			@Override
			public void onLoadDataFinished(CategoryColorConfig config) {
				if (config != null) {
					preference.putString("categoryColor", JsonParser.toJson(config));
					// Besides the cached JSON, the live Config field is updated so that readers
					// see the new colours without parsing again.
					Config.categoryColorList = config.getMap();
				}
			}
		}, ignore);
		Bratelin.configHelper.getFieldStatsConfig(new NetDataLoaderCallback<FieldStats>() {
			@Override
			public void onLoadDataFinished(FieldStats stats) {
				if (stats != null) {
					preference.putString("fieldStats", JsonParser.toJson(stats));
					// The statistics likewise go straight into Config as well as into the cache.
					Config.fieldStats = stats;
				}
			}
		}, ignore);
	}
}
