package com.bratelin.config;

import android.graphics.Color;
import android.os.Environment;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.CategoryColorConfig;
import com.bratelin.model2.FieldStats;
import com.bratelin.tools.HBUtils;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.List;
import java.util.Map;

/**
 * Device facts, sdcard folders (each ending in '/') and configuration loaded from the server.
 */
public final class Config {

	public static class DeviceInfo {
		public static float density;
		public static int screenWidth;
		public static int screenHeight;
	}

	private static final String SDCARD = Environment.getExternalStorageDirectory().getPath() + "/";
	public static final String SDCARD_PATH = SDCARD + "bratelin/";
	public static final String SDCARD_CACHE_FILE_PATH = SDCARD_PATH + "cache/";
	public static final String SDCARD_PICTURE_PATH = SDCARD_PATH + "picture/";
	public static final String SDCARD_DOWNLOAD_PATH = SDCARD_PATH + "download/";
	public static final String SDCARD_DOWNLOAD_FILE_PATH = SDCARD_DOWNLOAD_PATH + "file/";
	/** The update package is downloaded where the downloaded files are looked for. */
	public static final String SDCARD_PATH_APK = SDCARD_DOWNLOAD_FILE_PATH;
	public static final String SDCARD_FILE_LIB_PATH = SDCARD_PATH + "filelib/";
	/** Folder of the market pages under the sdcard root. */
	public static final String MARKET_DOWNLOAD_ROOT_NAME = "bratelin/market";
	public static final String SDCARD_DOWNLOAD_MARKET_PATH = SDCARD + MARKET_DOWNLOAD_ROOT_NAME + "/html/";
	/** Base of the market's relative page links. */
	public static final String MARKET_DOWN_URL_PREFIX = "file://" + SDCARD_DOWNLOAD_MARKET_PATH + "Market/";

	/** The product's web host: links to it are handled by the app. */
	public static final String HOST = "bratelin.com";

	public static boolean INIT_DATA = false;
	public static long TIME_OFFSET = 0;
	public static boolean isAppInDevelopMode = App.DEVELOPER_MODE;
	public static boolean isLoading = false;
	public static List<CategoryColorConfig.CategoryColor> categoryColorList;
	public static FieldStats fieldStats;

	/**
	 * The colour named by an icon or category: a category colour from the server, else one of the
	 * icon palette, else gray.
	 */
	public static int _getIconColor(String colorName) {
		if (categoryColorList != null) {
			for (CategoryColorConfig.CategoryColor color : categoryColorList) {
				if (color.getAlias().equals(colorName)) {
					String rgb = color.getRgb();
					return Color.parseColor(rgb.startsWith("#") ? rgb : "#" + rgb);
				}
			}
		}
		for (Map.Entry<String, String> entry : AppIconConfig.APP_COLOR_MAPS.entrySet()) {
			if (entry.getValue().equals(colorName)) {
				return Color.parseColor(entry.getKey());
			}
		}
		return Color.GRAY;
	}

	/** The paler colour used for icons inside sub-items. */
	public static int _getSubItemIconColor(String colorName) {
		return HBUtils.getLightColor(_getIconColor(colorName));
	}

	/** Initial scale (percent) that shows one CSS pixel per device-independent pixel. */
	public static int _getWebViewScale() {
		return (int) (DeviceInfo.density * 100);
	}

	/** Footer of paged lists; view_loadmore_layout holds the loading, failed and no-more views. */
	public static LoadMoreView getLoadingMoreView() {
		return new LoadMoreView() {
			@Override
			public int getLayoutId() {
				return R.layout.view_loadmore_layout;
			}

			@Override
			protected int getLoadingViewId() {
				return R.id.view_load_more_progress;
			}

			@Override
			protected int getLoadFailViewId() {
				return R.id.view_load_more_error;
			}

			@Override
			protected int getLoadEndViewId() {
				return R.id.view_load_no_more;
			}
		};
	}
}
