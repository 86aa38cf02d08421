/*
 * Tests installs started from the market tab's web page. Nothing is rendered: each test feeds the
 * web view's chrome client the prompt the page's buttons would send. It then follows the app
 * through the space or table chooser and back to the work-space tab, and checks the resulting
 * spaces and tables on the test server. Every test signs in a fresh account, builds MainActivity
 * and selects the market tab in @Before. @After ends the animations that the paused choreographer
 * left pending.
 */
package com.bratelin.fragments.main;

import static com.bratelin.ui.activity.account.register.RegisterActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import apiserver.ApiServer;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.creater.table.Tables;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceTable;
import com.bratelin.ui.activity.MainActivity;
import com.jalsalio.sdk.Podio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Installing from the market tab's page: templates (packages) and applications, back to the work space tab. */
@RunWith(RobolectricTestRunner.class)
public class MarketFragmentTest {

	private MainActivity main;

	@Before
	public void openTheMarketTab() {
		// frames run as the clock advances: a feed ticker started by an answer arriving late lets the looper idle
		ShadowChoreographer.setPaused(true);
		// Logging out first means the shell built below starts from this test's sign-in only.
		AuthorizationManager.getInstance().logout();
		// the market pages of shells earlier tests left open stop listening
		JSMessageHandler.getInstance().clearAll();
		// The number is "131" followed by nanoTime modulo 10^8, with no zero padding. For example,
		// nanoTime 123456789012 gives "13156789012".
		Intent intent = Host.signIn("131" + (System.nanoTime() % 100000000L), "abc123");
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.main_tab_market).performClick();
	}

	@After
	public void stopTheFeedTicker() {
		Host.endAnimations(main);
	}

	/** What the market page's install buttons send: a prompt the web view hands to the app. */
	private void pageSends(String action, String params) throws Exception {
		WebView page = (WebView) main.findViewById(R.id.exwebView_market);
		// The params are URL-encoded so that the JSON's braces, quotes and colons stay one query
		// value inside the scheme URL.
		String message = "bratelin://hybrid?action=" + action + "&params=" + URLEncoder.encode(params, "UTF-8");
		// The prompt is delivered straight to the chrome client, with the market's local path as
		// the page URL. The JsPromptResult callback does nothing, so the result is not examined.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, MarketFragment.MARKET_LOCAL_PATH, message, "", new JsPromptResult(r -> { }));
	}

	private static List<String> tablesOf(long spaceId) {
		List<String> names = new ArrayList<>();
		// Tables.ofSpace takes an int, so the long space id is narrowed.
		for (SpaceTable table : Tables.ofSpace((int) spaceId)) {
			names.add(table.getName());
		}
		return names;
	}

	/** The space or table chooser sheet the install opened. */
	private static Dialog chooser() {
		// A dialog only counts once it is showing and holds the chooser list. A showing dialog
		// without lv_spaces keeps the wait going.
		Host.await("the chooser", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_spaces) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the row of the chooser's list; answers the rows' count. */
	private static int tapRow(Dialog chooser, int position) {
		RecyclerView rows = (RecyclerView) chooser.findViewById(R.id.lv_spaces);
		// The test waits until the adapter holds more than position rows, so the requested row
		// exists.
		Host.await("the rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > position);
		// The RecyclerView is measured and laid out at 480x800 by hand. Until it is laid out,
		// findViewHolderForAdapterPosition answers null for every position.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		rows.findViewHolderForAdapterPosition(position).itemView.performClick();
		// The count is read after the click. With two spaces, for example, it answers 2.
		return rows.getAdapter().getItemCount();
	}

	/** The work space tab is shown again, on the space the install went into. */
	private long backOnTheWorkSpace() {
		Host.await("the work space tab", () -> main.findViewById(R.id.main_tab_workspace).isSelected());
		// The setting field is used under its own name, DEDAULT_SPACE. It stores the chosen space
		// id as a string, which is parsed back into a long.
		return Long.parseLong(App.getInstance().getSettings().DEDAULT_SPACE.getValue());
	}

	@Test
	public void aTemplateInstalledWithoutAWorkSpaceGoesIntoANewOneShownInTheWorkSpaceTab() throws Exception {
		long template = ApiServer.get().publishPackage("客户管理", "客户", "跟进记录");
		pageSends("installPackage", "{\"package_id\":\"" + template + "\"}");
		// With no work space, no chooser opens: the install creates a space, and the next line
		// expects it to carry the default work-space name.
		long space = backOnTheWorkSpace();
		assertEquals(main.getString(R.string.default_workspace_name), call(Podio.space.getSpace((int) space)).getName());
		// The template's table names come back in the order they were published.
		assertEquals(List.of("客户", "跟进记录"), tablesOf(space));
	}

	@Test
	public void withSeveralWorkSpacesTheTemplateGoesIntoTheOneChosen() throws Exception {
		Space first = call(Podio.space.create("销售部"));
		Space second = call(Podio.space.create("市场部"));
		long template = ApiServer.get().publishPackage("活动", "活动报名");
		pageSends("installPackage", "{\"package_id\":\"" + template + "\"}");
		Dialog chooser = chooser();
		// Two spaces give two rows. The test relies on row 1 being the space created second, which
		// the next assertions confirm by checking where the tables went.
		assertEquals(2, tapRow(chooser, 1));
		chooser.findViewById(R.id.tv_install).performClick();
		assertEquals(second.getSpaceId(), backOnTheWorkSpace());
		assertEquals(List.of("活动报名"), tablesOf(second.getSpaceId()));
		// The space that was not chosen must stay empty.
		assertTrue(tablesOf(first.getSpaceId()).isEmpty());
	}

	@Test
	public void anApplicationGoesIntoTheTableChosenOrANewTableNamedAfterIt() throws Exception {
		// One space holding one table is the setup. For an application, the chooser lists two rows
		// here.
		int space = Tables.space("研发部");
		int table = Tables.create(space, "需求");
		long kanban = ApiServer.get().publishApplication("{\"name\":\"看板\",\"install_type\":\"all\"}");
		pageSends("installApplication", "{\"application_id\":\"" + kanban + "\"}");
		Dialog chooser = chooser();
		// Row 1 puts the application into the existing table. The assertion on the app list of
		// that table checks this.
		assertEquals(2, tapRow(chooser, 1));
		chooser.findViewById(R.id.tv_install).performClick();
		assertEquals(space, backOnTheWorkSpace());
		assertEquals(kanban, Tables.apps(table).get(0).getApplication_id());

		// The market tab is reselected before the second install because the first install left
		// the work-space tab selected.
		main.findViewById(R.id.main_tab_market).performClick();
		pageSends("installApplication", "{\"application_id\":\"" + kanban + "\"}");
		chooser = chooser();
		// Row 0 makes a new table named after the application, which is then listed after the
		// existing one.
		tapRow(chooser, 0);
		chooser.findViewById(R.id.tv_install).performClick();
		backOnTheWorkSpace();
		assertEquals(List.of("需求", "看板"), tablesOf(space));
		// the tables page the home shows once its loads have come lists it
		Host.await("the home's loads", Host::answered);
		Spaces.rows((RecyclerView) main.findViewById(R.id.recycler_view), "看板");
	}

	@Test
	public void anApplicationTheMarketDoesNotHoldIsReported() throws Exception {
		// An id the test server does not hold is answered with an error whose text becomes the
		// toast, and the market tab stays selected.
		pageSends("installApplication", "{\"application_id\":\"999999\"}");
		Host.await("the error", () -> "应用不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(main.findViewById(R.id.main_tab_market).isSelected());
	}
}
