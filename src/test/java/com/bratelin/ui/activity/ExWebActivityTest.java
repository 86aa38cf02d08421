/*
 * Tests the web screen's JavaScript bridge. Page.call plays the page calling a named native method
 * with a callback id and JSON arguments, and Page.script reads the last script the native side
 * sent back. The tests cover loading and title, how openWebPage picks a screen by URL path,
 * closing with a result, the landscape nav bar, sharing, a shared image finishing after close, the
 * progress timer after destroy, date, time and user pickers answering through HB.bridgeCallback,
 * and a table app's context reaching pages it opens. open builds a screen from title and URL
 * extras; opened checks that the started screen received the URL.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.creater.table.Tables;
import com.bratelin.dashboard.fragment.TableAppFragment;
import com.bratelin.jsbridge.Page;
import com.bratelin.model3.App;
import com.bratelin.jsbridge.core.ExWebView;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ExWebActivityTest {

	private static ExWebActivity open(Class<? extends ExWebActivity> screen, String url, String title) {
		Activity caller = Robolectric.setupActivity(Activity.class);
		Intent intent = new Intent(caller, screen);
		intent.putExtra("PARAM_KEY_TITLE", title);
		intent.putExtra("PARAM_KEY_URL", url);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent opened(ExWebActivity web, String url) {
		// No callback id: openWebPage answers by starting a screen, not with a script.
		Page.call(web.getWebView(), "openWebPage", null, "{\"url\":\"" + url + "\",\"title\":\"T\"}");
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(url, next.getStringExtra("PARAM_KEY_URL"));
		return next;
	}

	@Test
	public void aWebPageLoadsAndUsesTheNativeHelpers() {
		ExWebActivity web = open(ExWebActivity.class, "https://apps.example.org/report?id=4", "Weekly report");
		ExWebView page = web.getWebView();
		assertEquals("https://apps.example.org/report?id=4", shadowOf(page).getLastLoadedUrl());
		assertEquals("Weekly report", ((android.support.v7.widget.Toolbar) web.findViewById(com.bratelin.R.id.toolbar_actionbar)).getTitle().toString());

		Page.call(page, "setTitle", null, "{\"title\":\"Q3 report\"}");
		assertEquals("Q3 report", ((android.support.v7.widget.Toolbar) web.findViewById(com.bratelin.R.id.toolbar_actionbar)).getTitle().toString());

		// Paths decide the screen: project gives the task screen, item the task detail, chart the
		// chart screen and any other path the plain web screen.
		assertEquals(ExWebTaskActivity.class.getName(), opened(web, "https://apps.example.org/project/8").getComponent().getClassName());
		assertEquals(ExWebTaskDetailActivity.class.getName(), opened(web, "https://apps.example.org/item/9").getComponent().getClassName());
		assertEquals(ExWebChartActivity.class.getName(), opened(web, "https://apps.example.org/chart/3").getComponent().getClassName());
		assertEquals(ExWebActivity.class.getName(), opened(web, "https://apps.example.org/help").getComponent().getClassName());

		Page.call(page, "closeWebPage", null, "{}");
		assertTrue(web.isFinishing());
		// Closing from the page finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
	}

	@Test
	@Config(qualifiers = "land")
	public void aLandscapePageSetsWhetherItsNavigationBarShows() {
		ExWebActivity web = open(ExWebActivity.class, "https://apps.example.org/board", "Board");
		View bar = web.findViewById(R.id.toolbar_actionbar);
		Page.call(web.getWebView(), "setPageConfig", null, "{\"nav_bar\":false}");
		// nav_bar false sets the toolbar GONE and true sets it VISIBLE again.
		assertEquals(View.GONE, bar.getVisibility());
		Page.call(web.getWebView(), "setPageConfig", null, "{\"nav_bar\":true}");
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void thePageSharesItsLinkThroughTheShareBoard() {
		ExWebActivity web = open(ExWebActivity.class, "https://apps.example.org/report", "Report");
		Page.call(web.getWebView(), "openShare", "cb_share", "{\"url\":\"https://apps.example.org/r/5\",\"title\":\"Q3\",\"content\":\"Sales\"}");
		GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_shared_app);
		// The board entry at position 3 copies the link, as the clipboard check shows.
		apps.performItemClick(apps.getChildAt(3), 3, 3);
		assertEquals("https://apps.example.org/r/5", ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		String script = Page.script(web.getWebView());
		// The share result is emitted with bridgeEmit under the page's callback id and names copy.
		assertTrue(script, script.startsWith("javascript:HB.bridgeEmit({\"callback\":\"cb_share\"") && script.contains("copy"));
	}

	@Test
	public void aSharedImageDownloadedAfterThePageClosedOpensNoShareBoard() {
		ApiServer.get().register("13800001952", "abc123", "Sharer");
		// The server holds the image response until the returned Runnable is run.
		Runnable image = ApiServer.get().hold("*/avatar.png");
		ExWebActivity web = open(ExWebActivity.class, "https://apps.example.org/report", "Report");
		Page.call(web.getWebView(), "openShare", "cb_share", "{\"type\":\"image\",\"url\":\"" + ApiServer.get().url + "/file/avatar.png\"}");
		Dialog preparing = ShadowDialog.getLatestDialog();
		File pictures = new File(com.bratelin.config.Config.SDCARD_PICTURE_PATH);
		// Files already saved, so that only the new image is counted.
		int saved = pictures.list().length;
		Page.call(web.getWebView(), "closeWebPage", null, "{}");
		// Releases the image only after the page has closed.
		image.run();
		Host.await("the shared image saved", () -> pictures.list().length > saved);
		// waitFor returning false means no dialog replaced the preparing one within 250, so no
		// share board opened.
		assertFalse(Host.waitFor(250, () -> ShadowDialog.getLatestDialog() != preparing));
	}

	@Test
	public void aPageClosedWhileLoadingStopsItsProgressTimer() {
		ActivityController<ExWebActivity> screen = Robolectric.buildActivity(ExWebActivity.class, new Intent().putExtra("PARAM_KEY_URL", "https://apps.example.org/slow")).setup();
		ExWebView page = screen.get().getWebView();
		// Calling onPageStarted directly starts the loading progress timer before the screen is
		// destroyed.
		page.getWebViewClient_2().onPageStarted(page, "https://apps.example.org/slow", null);
		screen.pause().stop().destroy();
		// The progress bar is the web view's first child.
		ProgressBar bar = (ProgressBar) page.getChildAt(0);
		// Runs whatever is queued on the main looper, then takes the progress as the baseline.
		shadowOf(Looper.getMainLooper()).idle();
		int shown = bar.getProgress();
		// Progress must not grow over the next 100 once the screen is gone.
		assertFalse(Host.waitFor(100, () -> bar.getProgress() > shown));
	}

	@Test
	public void thePageGetsTheDateAndUsersPicked() {
		ExWebActivity web = open(ExWebActivity.class, "https://apps.example.org/task/new", "New task");
		ExWebView page = web.getWebView();

		Page.call(page, "openDatePicker", "cb_date", "{\"type\":\"date\",\"value\":\"2026-03-01\"}");
		View picker = web.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER").getView();
		((DatePicker) find(picker, DatePicker.class, null)).updateDate(2026, 2, 15);
		// The OK button is found by its label.
		find(picker, Button.class, web.getString(android.R.string.ok)).performClick();
		assertEquals("javascript:HB.bridgeCallback({\"callback\":\"cb_date\",\"error\":\"\",\"result\":{\"date\":\"2026-03-15\"}});", Page.script(page));

		Page.call(page, "openUserPicker", "cb_users", "{\"values\":[7],\"multi\":true}");
		Intent pick = shadowOf(web).getNextStartedActivity();
		assertEquals(ItemUserActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("cb_users", pick.getStringExtra("EXTRA_KEY_CALLBACK"));
		// The page's value 7 arrives preselected in the user_field extra.
		assertEquals(7, ((UserField) pick.getSerializableExtra("user_field")).getValue(0).getUserId());
		// The returned field carries user 12 and goes back with the callback id, as the picker
		// screen would send it.
		UserField picked = new UserField("-1");
		UserValue user = new UserValue();
		user.setUserId(12);
		picked.addValue(user);
		shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("fieldUpdate", picked).putExtra("EXTRA_KEY_CALLBACK", "cb_users"));
		String script = Page.script(page);
		assertTrue(script, script.startsWith("javascript:HB.bridgeCallback({\"callback\":\"cb_users\"") && script.contains("12"));
	}

	@Test
	public void aPickedTimeKeepsTwoMinuteDigits() {
		ExWebActivity web = open(ExWebActivity.class, "https://apps.example.org/task/new", "New task");
		Page.call(web.getWebView(), "openDatePicker", "cb_time", "{\"type\":\"time\",\"value\":\"10:30\"}");
		View picker = web.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER").getView();
		TimePicker time = (TimePicker) find(picker, TimePicker.class, null);
		// Hour 10 and minute 5 must come back as "10:05", the minute padded to two digits.
		time.setHour(10);
		time.setMinute(5);
		find(picker, Button.class, web.getString(android.R.string.ok)).performClick();
		assertEquals("javascript:HB.bridgeCallback({\"callback\":\"cb_time\",\"error\":\"\",\"result\":{\"time\":\"10:05\"}});", Page.script(web.getWebView()));
	}

	@Test
	public void aSecondUserPickerPreselectsOnlyTheNewValues() {
		ExWebActivity web = open(ExWebActivity.class, "https://apps.example.org/task/new", "New task");
		Page.call(web.getWebView(), "openUserPicker", "cb_users", "{\"values\":[7],\"multi\":true}");
		// The first picker start is consumed; the second must carry only 8, not 7 as well.
		shadowOf(web).getNextStartedActivity();
		Page.call(web.getWebView(), "openUserPicker", "cb_users", "{\"values\":[8],\"multi\":true}");
		UserField preselected = (UserField) shadowOf(web).getNextStartedActivity().getSerializableExtra("user_field");
		assertEquals(1, preselected.valuesCount());
		assertEquals(8, preselected.getValue(0).getUserId());
	}

	@Test
	public void aPageOpenedFromATableAppGetsTheAppsTableUserAndTicket() throws Exception {
		Host.signIn("13800001951", "abc123");
		int space = Tables.space("Ops");
		int table = Tables.create(space, "Tasks");
		App app = Tables.install(space, table, "Planner");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TableAppFragment fragment = TableAppFragment.newInstance(table, app.getApp_id());
		// commitNow makes the fragment's view available on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ExWebView appPage = (ExWebView) fragment.getView().findViewById(R.id.ex_webview);
		// Waits until the fragment loads the installed app's page.
		Host.await("the app's page", () -> "http://apps.test/Planner".equals(shadowOf(appPage).getLastLoadedUrl()));
		// The app page is initialised before it opens a sub page.
		Page.call(appPage, "init", "cb_app", "{}");
		Host.await("the app page's init", () -> Page.script(appPage).contains("cb_app"));

		Page.call(appPage, "openWebPage", null, "{\"url\":\"http://apps.test/Planner/project/7\",\"title\":\"Sprint\"}");
		// The fragment starts the sub page through its host activity.
		Intent sub = shadowOf(host).getNextStartedActivity();
		ExWebView page = Robolectric.buildActivity(ExWebTaskActivity.class, sub).setup().get().getWebView();
		Page.call(page, "init", "cb_sub", "{}");
		Host.await("the page's init", () -> Page.script(page).contains("cb_sub"));
		String script = Page.script(page);
		// Drops the javascript:HB.bridgeCallback( prefix and the trailing ); so that the rest
		// parses as JSON, then takes its result.
		JSONObject init = new JSONObject(script.substring("javascript:HB.bridgeCallback(".length(), script.length() - 2)).getJSONObject("result");
		assertEquals(table, init.getJSONObject("table").getInt("table_id"));
		assertEquals("User 13800001951", init.getJSONObject("user").getString("name"));
		// Only the ticket's length is checked: it must be longer than 8 characters.
		assertTrue(init.getString("ticket").length() > 8);
	}

	/** The first view of the type under root, with the text if one is given. */
	static View find(View root, Class<? extends View> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((android.widget.TextView) root).getText().toString()))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
