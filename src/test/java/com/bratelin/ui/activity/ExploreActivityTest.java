/*
 * Checks that the discovery web page opens in two ways: from the main screen's explore tab after a
 * sign-in, and from the stand-alone explore screen. Each load must carry the signed-in user's
 * access token and user id as cookies for the loaded URL. One shared helper does both checks,
 * reading the web view's last loaded URL from its Robolectric shadow.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.manager.AuthorizationManager;
import com.jalsalio.sdk.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discovery page, as the discover tab and the settings' explore row show it. */
@RunWith(RobolectricTestRunner.class)
public class ExploreActivityTest {

	/**
	 * Fails unless the last URL ends in the discovery path and the cookies stored for that URL
	 * contain both the session token and the user id. The URL or cookie string is each assertion's
	 * message, so a failure shows what was actually loaded.
	 */
	private static void assertShowsTheDiscoveryPageAsTheUser(WebView page) {
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/discovery/"));
		String cookies = CookieManager.getInstance().getCookie(url);
		assertTrue(cookies, cookies.contains("token=" + Session.accessToken()));
		assertTrue(cookies, cookies.contains("user_id=" + AuthorizationManager.getInstance().getUserId()));
	}

	@Test
	public void theDiscoverTabAndTheExplorePageLoadTheDiscoveryPageWithTheUsersTokenCookies() {
		AuthorizationManager.getInstance().logout();
		// The nanoTime suffix gives each run a different phone number after the 134 prefix, so
		// repeated runs don't sign in to an account an earlier run left behind.
		Intent intent = Host.signIn("134" + (System.nanoTime() % 100000000L), "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.main_tab_explore).performClick();
		assertShowsTheDiscoveryPageAsTheUser((WebView) main.findViewById(R.id.webview));

		// Cookies are cleared first, so the second check can pass only if the explore screen sets
		// them itself rather than reusing the ones the tab left.
		CookieManager.getInstance().removeAllCookies(null);
		ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
		assertEquals(explore.getString(R.string.tabitem_explore), explore.getTitle().toString());
		assertShowsTheDiscoveryPageAsTheUser((WebView) explore.findViewById(R.id.webview));
	}
}
