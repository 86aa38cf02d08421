package com.bratelin.jsbridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A web page's script in tests: it calls the app as the page does, through prompt(), and reads what the app ran in it. */
public final class Page {

	private Page() {
	}

	/** prompt("bratelin://hybrid?action=...&callback=...&params=..."), which the WebView hands to onJsPrompt. */
	public static void call(WebView page, String action, String callback, String params) {
		try {
			String message = "bratelin://hybrid?action=" + action + (callback == null ? "" : "&callback=" + callback)
					+ (params == null ? "" : "&params=" + URLEncoder.encode(params, "UTF-8"));
			shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), message, "", new JsPromptResult(r -> {
			}));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The script the app ran in the page last. */
	public static String script(WebView page) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page).getLastLoadedUrl();
	}
}
