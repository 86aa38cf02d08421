/*
 * Tests the hybrid bridge of TableAppFragment. installed signs in and installs an app on a new
 * table. open hosts the fragment in a bare FragmentActivity and waits until its ExWebView has
 * loaded the app's Android URL. init sends an init call through JSBridge.callJava and parses the
 * javascript: URL that the bridge loads as its answer. The tests check the init result's fields
 * and how TicketManager keeps, renews or fails to renew the app's ticket.
 */
package com.bratelin.dashboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.Tables;
import com.bratelin.jsbridge.cache.TicketManager;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.core.JSBridge;
import com.bratelin.model2.Ticket;
import com.bratelin.model3.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TableAppFragmentTest {

	/**
	 * The prefix of the URL the bridge loads to answer the page, and it is stripped before the
	 * JSON is parsed.
	 */
	private static final String ANSWER = "javascript:HB.bridgeCallback(";

	/** The page asks for its init data; returns the bridge's answer. */
	private static JSONObject init(ExWebView page, String callback) throws Exception {
		JSBridge.callJava(page, "bratelin://hybrid?action=init&callback=" + callback + "&params={}");
		// Matching the quoted callback name keeps an earlier call's answer, still the last loaded
		// URL, from being read.
		Host.await("the answer to the page's init", () -> shadowOf(page).getLastLoadedUrl().contains("\"" + callback + "\""));
		String url = shadowOf(page).getLastLoadedUrl();
		// Drops the prefix and the last two characters, leaving the JSON object passed to the
		// callback.
		return new JSONObject(url.substring(ANSWER.length(), url.length() - 2));
	}

	private static ExWebView open(int tableId, App app) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TableAppFragment fragment = TableAppFragment.newInstance(tableId, app.getApp_id());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ExWebView page = (ExWebView) fragment.getView().findViewById(R.id.ex_webview);
		Host.await("the app's page", () -> app.getApplication().getUrls().getAndroid().equals(shadowOf(page).getLastLoadedUrl()));
		return page;
	}

	/** A signed-in user's table with an app installed. */
	private static App installed(String phone, String application) {
		Host.signIn(phone, "abc123");
		int spaceId = Tables.space("Ops");
		return Tables.install(spaceId, Tables.create(spaceId, "Shifts"), application);
	}

	@Test
	public void theAppsPageLoadsAndItsInitGetsTheTableTheUserAndATicket() throws Exception {
		App app = installed("13800150310", "Roster");
		int tableId = app.getTable_id();
		JSONObject answer = init(open(tableId, app), "cb1");
		assertEquals("", answer.getString("error"));
		assertEquals("cb1", answer.getString("callback"));
		JSONObject init = answer.getJSONObject("result");
		assertEquals(tableId, init.getJSONObject("table").getInt("table_id"));
		assertEquals("User 13800150310", init.getJSONObject("user").getString("name"));
		assertEquals(app.getApp_id(), init.getInt("app_id"));
		// Checks only that a ticket of some length was handed out.
		assertTrue(init.getString("ticket").length() > 8);
	}

	@Test
	public void aTicketIsKeptForADayThenRenewedAndARefusedOneAnswers404() throws Exception {
		App app = installed("13800150311", "Planner");
		ExWebView page = open(app.getTable_id(), app);
		String ticket = init(page, "hb_1").getJSONObject("result").getString("ticket");
		// A second init within the day gets back the same ticket.
		assertEquals(ticket, init(page, "hb_2").getJSONObject("result").getString("ticket"));

		Ticket old = TicketManager.get(app.getApp_id());
		// 25 × 3600 × 1000 = 90,000,000 ms ago, which is more than a day, so the next init must
		// renew the ticket.
		old.expires = String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L);
		TicketManager.put(app.getApp_id(), old);
		String renewed = init(page, "hb_3").getJSONObject("result").getString("ticket");
		assertNotEquals(ticket, renewed);

		// The expired ticket is stored again, so the next init must ask for a new one, which fails
		// for a deleted app.
		TicketManager.put(app.getApp_id(), old);
		Tables.<Void>net((ok, error) -> Bratelin.appsHelper.deleteApp(app.getApp_id(), true, true, Tables.loaded(ok), error));
		assertEquals("404", init(page, "hb_4").getString("error"));
	}
}
