/*
 * Drives a space's dashboard list through its UI. Each test builds a signed-in user's space with
 * Dashboards, adds data through the web API and shows a DashboardListFragment for a space id via
 * TabHost. It then waits on the text of the visible views. One test taps a row and follows the
 * started intent into a DashboardActivity. The other checks the empty-list message for a space
 * that has no dashboards.
 */
package com.bratelin.dashboard;

import static com.bratelin.dashboard.Dashboards.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.TabHost;
import com.bratelin.dashboard.fragment.DashboardListFragment;
import com.bratelin.ui.activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardListFragmentTest {

	/**
	 * The fragment takes its space id as a string, so the numeric id from the server is converted
	 * before the fragment is shown.
	 */
	private static DashboardListFragment list(long spaceId) {
		DashboardListFragment fragment = new DashboardListFragment();
		fragment.setSpaceId(String.valueOf(spaceId));
		return TabHost.show(fragment);
	}

	@Test
	public void opensTheChosenDashboard() {
		Dashboards d = new Dashboards();
		long bi = d.web.id("v2/dashboard/space/" + d.space, "{'name':'Sales BI','category':'bi'}", "dashboard_id");
		int widget = (int) d.web.id("v2/dashboard/" + bi + "/widget", "{'type':'single_stat','name':'Orders','options':[{'table_id':" + d.table + "}]}", "widget_id");
		DashboardListFragment fragment = list(d.space);
		RecyclerView rows = fragment.getView().findViewById(R.id.recycler_view);
		// The list shows Overview, which the Dashboards constructor made, before Sales BI, so
		// position 1, tapped next, is Sales BI.
		Host.await("the dashboards", () -> texts(rows).contains("Overview|Sales BI|"));
		Dashboards.tap(rows, 1);
		Intent open = Host.nextStartedActivity(1000);
		assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
		DashboardActivity screen = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
		assertEquals("Sales BI", screen.getSupportActionBar().getTitle());
		Host.await("the widget", () -> screen.findViewById(widget) != null);
		// The widget has no field options, and the 3 shown after its name matches the three orders
		// that Dashboards put in the table.
		assertTrue(texts(screen.findViewById(widget)).endsWith("Orders|3||"));
	}

	@Test
	public void saysWhenASpaceHasNoDashboards() {
		Dashboards d = new Dashboards();
		long other = d.web.id("v2/space", "{'name':'Empty'}", "space_id");
		DashboardListFragment fragment = list(other);
		String none = fragment.getString(R.string.alert_dashboard_empty);
		Host.await("the empty list", () -> texts(fragment.getView()).contains(none));
	}
}
