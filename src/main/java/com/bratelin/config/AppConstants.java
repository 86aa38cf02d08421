package com.bratelin.config;

import com.android.volley.NetworkResponse;
import com.bratelin.BuildConfig;
import com.bratelin.model2.Table;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Server addresses and state shared between screens.
 */
public final class AppConstants {

	/**
	 * REST base, without a trailing slash; operations such as "/file" are appended. The system
	 * property bratelin.api.url points the app at another server, e.g. http://127.0.0.1:8080/v1.
	 */
	public static final String API_URL = System.getProperty("bratelin.api.url", "https://api.bratelin.com/v1");
	/** Host of API_URL, named in the dev-server cookie. */
	public static final String HOST = URI.create(API_URL).getHost();
	/** Where file parts are uploaded: the upload host, or the server bratelin.api.url names. */
	public static final String UPLOAD_FILE_PIECE_URL = System.getProperty("bratelin.api.url") == null
			? "https://upload.bratelin.com/v2/file/part" : URI.create(API_URL).resolve("/v2/file/part").toString();
	/** Sends the dev-server cookie with each call. */
	public static final boolean IS_DEV = BuildConfig.IS_DEVELOPER_MODE;
	/** Domain of the users' chat ids (userId@XMPP_SERVER). */
	public static final String XMPP_SERVER = "bratelin.com";
	/** The WeChat app id; the product's id is not in the code. */
	public static final String WX_APP_ID = "";
	/** The market page bundled on the sdcard, filled with the access token and the table id. */
	public static final String MARKET_LOCAL_URL = Config.MARKET_DOWN_URL_PREFIX + "index.html?token=%s&table_id=%s";

	/** Set by the network layer when the server asks for an update before any other call. */
	public static boolean NEED_FORCE_UDDATE = false;
	/** The response that asked for the update; its body holds the message. */
	public static NetworkResponse FORCE_UPDATE_VOLLEY_ERROR;

	/** The table handed from one screen to the next. */
	public static Table sTable;
	/** The space on screen. */
	public static String spaceId;
	public static int taskStartTime = 0;
	public static List<String> taskUrlList = new ArrayList<String>();

	private AppConstants() {
	}
}
