/*
 * Robolectric test of a table's app management: the list of apps opened from the table hub, the
 * detail screen's default and enable switches and its delete, and adding an app from the market
 * page. The screens are chained by hand. Each started intent is read from the shadow activity and
 * built, and its result is fed back with receiveResult, because Robolectric does not deliver
 * results between activities on its own.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.creater.table.Tables;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.model3.App;
import com.bratelin.view.DialogShow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ManageAppActivityTest {

	/**
	 * Reads the adapter's models rather than the row views; in every list expected below, the
	 * first entry is the fixed 表格 entry and the installed apps follow.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((App) list.getAdapter().getItem(i)).getApplication().getName());
		}
		return names;
	}

	@Test
	public void theTablesAppsAreSwitchedMadeDefaultDeletedAndAddedFromTheMarket() throws Exception {
		Host.signIn("13800150300", "abc123");
		int spaceId = Tables.space("Shop");
		int tableId = Tables.create(spaceId, "Sales");
		int clock = Tables.install(spaceId, tableId, "Clock").getApp_id();
		Tables.install(spaceId, tableId, "Board");
		// Opens the hub with both installed apps, type code 0, outside an app and with full
		// rights, which keeps the manage-apps row visible.
		ManageTableActivity hub = ManageTableActivityTest.hub(Tables.table(tableId), Tables.apps(tableId), 0, false, true);
		hub.findViewById(R.id.single_container_manage_app).performClick();
		ManageAppActivity manage = Robolectric.buildActivity(ManageAppActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.mListView);
		assertEquals(java.util.Arrays.asList("表格", "Clock", "Board"), names(list));

		// Position 1 is Clock, the first installed app after the fixed first entry.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowActivity.IntentForResult open = shadowOf(manage).getNextStartedActivityForResult();
		ManageAppDetailActivity detail = Robolectric.buildActivity(ManageAppDetailActivity.class, open.intent).setup().get();
		((CompoundButton) detail.findViewById(R.id.switch_default_app)).setChecked(true);
		// The new default is checked against the server's copy of the table, polling until the
		// asynchronous update lands.
		Host.await("the default app", () -> Tables.table(tableId).getDefault_app_id() == clock);
		((CompoundButton) detail.findViewById(R.id.switch_app)).setChecked(false);
		// Index 0 of the table's apps is Clock, because it was installed first.
		Host.await("the app switched off", () -> App.STATUS_DISABLE.equals(Tables.apps(tableId).get(0).getStatus()));
		detail.findViewById(R.id.rl_delete_app).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		Host.await("the app deleted", detail::isFinishing);
		// Deleting the default app also resets the table's default app id to 0.
		assertEquals(0, Tables.table(tableId).getDefault_app_id());
		// Hands the detail screen's result back by hand so that the list reloads without the
		// deleted app.
		shadowOf(manage).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		Host.await("the list without it", () -> names(list).equals(java.util.Arrays.asList("表格", "Board")));

		manage.findViewById(R.id.rl_more_app).performClick();
		ShadowActivity.IntentForResult market = shadowOf(manage).getNextStartedActivityForResult();
		assertEquals(MarketActivityNew.class.getName(), market.intent.getComponent().getClassName());
		MarketActivityNew page = Robolectric.buildActivity(MarketActivityNew.class, market.intent).setup().get();
		// Publishes a new app on the test server, and its id goes into the bridge message below.
		long map = ApiServer.get().publishApplication("{\"name\":\"Map\",\"version\":\"2\",\"install_type\":\"old\",\"icon\":\"http://apps.test/m.png\"}");
		// the page's message straight to this page: activities earlier tests left resumed also hear the bridge
		DialogShow.closeDialog();
		// Calls this page's bridge handler directly instead of sending a message through the web
		// view.
		page.onActionReceived((ExWebView) page.findViewById(R.id.mWebView), BridgeAction.INSTALL_APPLICATION,
				new JSONObject("{\"application_id\":" + map + "}"));
		Host.await("the install from the market", page::isFinishing);
		// Passing the market's result code back makes the list reload, with Map now last.
		shadowOf(manage).receiveResult(market.intent, shadowOf(page).getResultCode(), null);
		Host.await("the installed app in the list", () -> names(list).equals(java.util.Arrays.asList("表格", "Board", "Map")));
	}
}
