package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListView;

import apiserver.ApiServer;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.creater.table.Tables;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model3.MarketInstallObject;
import com.bratelin.ui.activity.dialog.ChoseSpaceDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/** The market for one table, as the table's apps screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityNewTest {

	private int space;
	private int table;
	private ManageAppActivity apps;
	private Intent opened;

	@Before
	public void openTheTablesMarket() {
		AuthorizationManager.getInstance().logout();
		// the market pages of screens earlier tests left open stop listening
		JSMessageHandler.getInstance().clearAll();
		// The number is 130 followed by the clock's nanoseconds modulo 10^8, for example 12345678
		// gives 13012345678, so each test signs in as a new user whose only space is the one
		// created next.
		Host.signIn("130" + (System.nanoTime() % 100000000L), "abc123");
		space = Tables.space("运营部");
		table = Tables.create(space, "订单");
		ManageTableActivity hub = ManageTableActivityTest.hub(Tables.table(table), Tables.apps(table), 0, false, true);
		hub.findViewById(R.id.single_container_manage_app).performClick();
		// The hub's intent goes through a parcel before the apps screen is built, as it would on a
		// device.
		apps = Robolectric.buildActivity(ManageAppActivity.class, parcelled(shadowOf(hub).getNextStartedActivity())).setup().get();
		apps.findViewById(R.id.rl_more_app).performClick();
		opened = shadowOf(apps).getNextStartedActivityForResult().intent;
		assertEquals(MarketActivityNew.class.getName(), opened.getComponent().getClassName());
	}

	/** The intent as a device delivers it: its extras went through a parcel (a list comes back an ArrayList). */
	private static Intent parcelled(Intent sent) {
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// Rewinds the parcel, because otherwise createFromParcel would start reading at the end of
		// what was just written.
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return delivered;
	}

	private static void pageSends(MarketActivityNew market, String action, String params) throws Exception {
		WebView page = (WebView) market.findViewById(R.id.mWebView);
		// The params JSON is URL-encoded so that its quotes and braces survive as a single query
		// value.
		String message = "bratelin://hybrid?action=" + action + "&params=" + URLEncoder.encode(params, "UTF-8");
		// The prompt result gets a callback that does nothing.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), message, "", new JsPromptResult(r -> { }));
	}

	private static long publish(String name, String installType) {
		// Publishes an app on the test server and returns its id; the tests below show that
		// install type "all" adds the app to the table, while "new" gives it a table of its own.
		return ApiServer.get().publishApplication("{\"name\":\"" + name + "\",\"install_type\":\"" + installType
				+ "\",\"icon\":\"http://apps.test/" + name + ".png\"}");
	}

	@Test
	public void anApplicationInstalledFromTheTablesMarketJoinsTheTableAndTheAppsListReloads() throws Exception {
		MarketActivityNew market = Robolectric.buildActivity(MarketActivityNew.class, opened).setup().get();
		String page = shadowOf((WebView) market.findViewById(R.id.mWebView)).getLastLoadedUrl();
		// The page URL carries the session token and the table id.
		assertTrue(page, page.endsWith("Market/index.html?token=" + com.jalsalio.sdk.Session.accessToken() + "&table_id=" + table));
		long kanban = publish("看板", "all");
		pageSends(market, "installApplication", "{\"application_id\":" + kanban + "}");
		Host.await("the install", market::isFinishing);
		assertEquals(MarketActivityNew.RESULT_CODE_INSTALL_APP_SUCCEED, shadowOf(market).getResultCode());
		// The app joins the table, and the apps screen then lists two entries, the fixed first one
		// and the app.
		assertEquals(kanban, Tables.apps(table).get(0).getApplication_id());

		shadowOf(apps).receiveResult(opened, shadowOf(market).getResultCode(), shadowOf(market).getResultIntent());
		ListView list = (ListView) apps.findViewById(R.id.mListView);
		Host.await("the app listed", () -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void aNewTableApplicationGetsItsOwnTableAndATemplateComesBackAsTheResult() throws Exception {
		MarketActivityNew market = Robolectric.buildActivity(MarketActivityNew.class, opened).setup().get();
		long calendar = publish("日历", "new");
		pageSends(market, "installApplication", "{\"application_id\":" + calendar + "}");
		Host.await("the install", market::isFinishing);
		// A "new" app leaves this table without apps and creates a second table in the space,
		// named after the app and holding it.
		assertTrue(Tables.apps(table).isEmpty());
		SpaceTable created = Tables.ofSpace(space).get(1);
		assertEquals("日历", created.getName());
		assertEquals(calendar, Tables.apps(created.getTableId()).get(0).getApplication_id());

		// Builds a fresh market from the same intent, because the first one has finished.
		market = Robolectric.buildActivity(MarketActivityNew.class, opened).setup().get();
		long template = ApiServer.get().publishPackage("采购", "采购单");
		// The package id travels as a string in the message; the template adds a third table, and
		// the result carries the space's id.
		pageSends(market, "installPackage", "{\"package_id\":\"" + template + "\"}");
		Host.await("the install", market::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(market).getResultCode());
		MarketInstallObject result = (MarketInstallObject) shadowOf(market).getResultIntent()
				.getSerializableExtra(MarketActivityNew.EXTRA_KEY_INSTALL_RESULT);
		assertEquals(space, result.getSpaceId());
		assertEquals("采购单", Tables.ofSpace(space).get(2).getName());
	}

	@Test
	public void theSpaceChooserListsTheManagedSpacesAndReturnsThePickedOne() {
		ChoseSpaceDialogActivity chooser = Robolectric.buildActivity(ChoseSpaceDialogActivity.class).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.lv_spaces);
		// Waits for the spaces request to answer; the new user manages exactly one space, the one
		// from setup.
		Host.await("the spaces' answer", Host::answered);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_check).performClick();
		chooser.findViewById(R.id.iv_ok).performClick();
		assertEquals(space, shadowOf(chooser).getResultIntent().getLongExtra(ChoseSpaceDialogActivity.KEY_CHOSEN_SPACE_ID, 0));
	}

	@Test
	public void leavingByBackReportsNoInstallButThePagesCloseDoes() throws Exception {
		ActivityController<MarketActivityNew> market = Robolectric.buildActivity(MarketActivityNew.class, opened).setup();
		market.get().onBackPressed();
		// Even after the full teardown, back alone leaves the result at RESULT_CANCELED.
		market.pause().stop().destroy();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(market.get()).getResultCode());

		MarketActivityNew closed = Robolectric.buildActivity(MarketActivityNew.class, opened).setup().get();
		// The page's closeWebPage message finishes the market at once, with RESULT_OK.
		pageSends(closed, "closeWebPage", "{}");
		assertTrue(closed.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());
	}
}
