package com.bratelin.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The icons and colours a table icon can take. An icon stores the glyph code without "&#xe" and
 * the colour's name (APP_COLOR_MAPS), which Config._getIconColor turns back into a colour.
 */
public class AppIconConfig {

	public static final String[] APP_ICON = { "&#xe600", "&#xe601", "&#xe602", "&#xe603", "&#xe604", "&#xe605",
			"&#xe606", "&#xe607", "&#xe608", "&#xe609", "&#xe60a", "&#xe60b", "&#xe60c", "&#xe60d", "&#xe60e",
			"&#xe60f", "&#xe610", "&#xe611", "&#xe612", "&#xe613", "&#xe614" };

	public static final String[] APP_COLORS = { "#2DAF5A", "#157EFB", "#FE3824", "#FF9500", "#8E6CEF", "#607FA6" };

	public static final Map<String, String> APP_COLOR_MAPS = new HashMap<String, String>();

	static {
		for (int i = 0; i < APP_COLORS.length; i++) {
			APP_COLOR_MAPS.put(APP_COLORS[i], String.valueOf((char) ('a' + i)));
		}
	}
}
