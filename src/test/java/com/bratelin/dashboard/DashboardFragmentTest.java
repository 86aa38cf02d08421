/*
 * Checks the dashboard fragments against values the test server computes from the fixture's items.
 * Each test creates widgets or tables on the server, shows a dashboard, waits for the asynchronous
 * values, and compares the joined texts of each widget's view. Widget ids returned by the fixture
 * double as view ids in the rendered dashboard. The DashboardFragment2 tests feed it a Dashboard
 * loaded beforehand through the bundle. They then check its behaviour across an activity rotation,
 * a failing server and an early removal.
 */
package com.bratelin.dashboard;

import static com.bratelin.dashboard.Dashboards.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.TabHost;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.dashboard.fragment.DashboardFragment;
import com.bratelin.dashboard.fragment.DashboardFragment2;
import com.bratelin.model2.dashboard.Dashboard;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

	@Test
	public void showsEachWidgetKindWithValuesTheServerComputes() {
		Dashboards d = new Dashboards();
		// The returned widget id is later looked up as a view id in the shown dashboard. With
		// three items the count is 3.
		int single = d.widget("{'type':'single_stat','name':'Orders','options':[{'table_id':TABLE,'aggregation':'count'}]}");
		int multi = d.widget("{'type':'multi_stats','name':'Stats','options':[{'table_id':TABLE,'name':{'value':'Count'}},"
				+ "{'table_id':TABLE,'aggregation':'sum','field_id':AMOUNT,'name':{'value':'Total'},'unit_name':'kg'}]}");
		// Summing AMOUNT per REGION gives North 40 and South 20, 60 in all. These match the item
		// amounts Apples 25, Pears 15 and Plums 20.
		int subtotal = d.widget("{'type':'subtotal','name':'By region','options':[{'table_id':TABLE,'aggregation':'sum','field_id':REGION,'dependent_field_id':AMOUNT}]}");
		// The target of 100 shows against the sum of 60 as "60 / 100".
		int progress = d.widget("{'type':'progress_bar','name':'Goal','options':[{'table_id':TABLE,'aggregation':'sum','field_id':AMOUNT,"
				+ "'target':100,'type':'num','name':{'value':'Sold','color':'green'}}]}");
		int shortcut = d.widget("{'type':'single_shortcut','name':'Add','options':[{'type':'table','name':{'value':'New order'},'config':{'type':'create','table_id':TABLE}}]}");
		int shortcuts = d.widget("{'type':'multi_shortcuts','name':'Go','options':[{'type':'table','name':{'value':'All orders'},'config':{'table_id':TABLE}}]}");
		int titles = d.widget("{'type':'title_list','name':'Latest','options':[{'table_id':TABLE,'limit':5,'layout_field_ids':['title','AMOUNT','created_by']}]}");
		// With limit 1 only the first row, Apples, is rendered, which is why Pears must be absent
		// further down.
		int table = d.widget("{'type':'table_list','name':'Table','options':[{'table_id':TABLE,'limit':1,'display_field_ids':[TITLE,AMOUNT]}]}");
		int item = d.widget("{'type':'item_info','name':'One','options':[{'table_id':TABLE,'item_id':" + d.plums + ",'title_field_id':'TITLE','content_field_id':'AMOUNT'}]}");
		int calendar = d.widget("{'type':'calendar','name':'Calendar','options':[{'table_id':TABLE,'field_id':'DAY'}]}");
		// The app widget is expected to load its view_addr with the ticket and the widget id
		// appended as query parameters.
		int app = d.widget("{'type':'app','name':'App','options':[{'table_id':TABLE,'ticket':'t1','component':{'view_addr':'" + apiserver.ApiServer.get().url + "/app'}}]}");
		int chart = d.widget("{'type':'chart','name':'Chart','options':[{'table_id':TABLE,'chart_type':'bar','chart':{'x_axis':{'r':{'field_id':REGION}},"
				+ "'y_axis':{'a':{'field_id':AMOUNT,'aggregation':'sum','name':'Amount'}}}}]}");
		// Same data as the bar chart, but chart_type 'table' loads the table asset page and a
		// Widgets.createTable script instead of createEChart.
		int grid = d.widget("{'type':'chart','name':'Grid','options':[{'table_id':TABLE,'chart_type':'table','chart':{'x_axis':{'r':{'field_id':REGION}},"
				+ "'y_axis':{'a':{'field_id':AMOUNT,'aggregation':'sum','name':'Amount'}}}}]}");
		// The filter is tied to the subtotal widget through the REGION field of the fixture's
		// table.
		int filter = d.widget("{'type':'filter','name':'Region','options':[{'field_type':'category','filter_options':{},'relation_widgets':"
				+ "{'widget_ids':[" + subtotal + "],'widget_table_fields':[{'widget_id':" + subtotal + ",'table_relation':[{'table_id':TABLE,'field_id':REGION}]}]}}]}");

		DashboardFragment fragment = d.show();
		// Waits until the filter widget's view exists before any widget's text is read.
		Host.await("the widgets", () -> fragment.getView().findViewById(filter) != null);
		View root = fragment.getView();
		// Calendar entries arrive after the widget views, so they get their own wait.
		Host.await("the day's items", () -> texts(root.findViewById(calendar)).contains("Apples|"));
		// The trailing "||" is the widget's last, empty text view after the count.
		assertTrue(texts(root.findViewById(single)).endsWith("Orders|3||"));
		assertTrue(texts(root.findViewById(multi)).contains("Count|3|Total|60kg|"));
		assertTrue(texts(root.findViewById(subtotal)).contains("By region|60|North|40|South|20|"));
		assertTrue(texts(root.findViewById(progress)).contains("Sold|60 / 100|"));
		assertTrue(texts(root.findViewById(shortcut)).contains("New order|"));
		assertTrue(texts(root.findViewById(shortcuts)).contains("All orders|"));
		assertTrue(texts(root.findViewById(titles)).contains("Apples|25|Pears|15|Plums|20|"));
		assertTrue(texts(root.findViewById(table)).contains("Title|Amount|Apples|25|"));
		assertFalse(texts(root.findViewById(table)).contains("Pears"));
		assertTrue(texts(root.findViewById(item)).contains("One|Plums|20|"));
		assertTrue(texts(root.findViewById(calendar)).contains("Apples|"));
		assertEquals(apiserver.ApiServer.get().url + "/app?ticket=t1&widget_id=" + app,
				shadowOf(Dashboards.find(root.findViewById(app), WebView.class)).getLastLoadedUrl());
		String script = Dashboards.chartScript(root.findViewById(chart));
		assertTrue(script, script.startsWith("Widgets.createEChart(") && script.contains("\"data\":[40,20]"));
		WebView gridPage = Dashboards.find(root.findViewById(grid), WebView.class);
		assertEquals("file:///android_asset/echart/index_table.html", shadowOf(gridPage).getLastLoadedUrl());
		String rows = Dashboards.chartScript(root.findViewById(grid));
		assertTrue(rows, rows.startsWith("Widgets.createTable(") && rows.contains("\"data\":[40,20]") && rows.contains("\"name\":\"South\""));
		assertTrue(texts(root.findViewById(filter)).startsWith("Region|"));
	}

	/**
	 * An empty dashboard shows the empty text. Afterwards three widgets test the display flag and
	 * a widget whose table no longer exists.
	 */
	@Test
	public void showsTheEmptyDashboardAndHidesWidgetsItCannotShow() {
		Dashboards d = new Dashboards();
		DashboardFragment empty = d.show();
		String none = empty.getString(R.string.dashboard_is_empty);
		Host.await("the empty dashboard", () -> texts(empty.getView()).contains(none));

		// The Gone table exists only so the Broken widget can point at it. It is deleted once that
		// widget is created, leaving the widget with a dangling table id.
		long gone = d.web.id("v2/table/space/" + d.space, "{'name':'Gone'}", "table_id");
		int hidden = d.widget("{'type':'single_stat','name':'Hidden','is_display':0,'options':[{'table_id':TABLE}]}");
		int broken = d.widget("{'type':'single_stat','name':'Broken','options':[{'table_id':" + gone + "}]}");
		int shown = d.widget("{'type':'single_stat','name':'Shown','options':[{'table_id':TABLE}]}");
		d.web.call("DELETE", "v2/table/" + gone, null);
		DashboardFragment fragment = d.show();
		Host.await("the widgets", () -> fragment.getView().findViewById(shown) != null);
		assertTrue(texts(fragment.getView().findViewById(shown)).endsWith("Shown|3||"));
		// A widget with is_display 0 gets no view at all, so the lookup returns null.
		assertEquals(null, fragment.getView().findViewById(hidden));
		assertTrue(texts(fragment.getView().findViewById(broken)).contains(fragment.getString(R.string.widget_config_exception)));
	}

	/** The dashboard as the server answers it. */
	private static Dashboard load(Dashboards d) {
		// Only the network callback stores the result; the cache callback and the error listener
		// do nothing. The wait therefore ends only once the server's dashboard has arrived.
		Dashboard[] loaded = new Dashboard[1];
		Bratelin.dashboardHelper.getDashboard(d.dashboard, new DataLoaderCallback<Dashboard>() {
			public void onLoadCacheFinished(Dashboard dashboard) {
			}

			public void onLoadDataFinished(Dashboard dashboard) {
				loaded[0] = dashboard;
			}
		}, e -> {
		});
		Host.await("the dashboard", () -> loaded[0] != null);
		return loaded[0];
	}

	@Test
	public void theRetainedDashboardCopyShowsItsWidgetsAgainAfterARotation() {
		Dashboards d = new Dashboards();
		d.widget("{'type':'single_stat','name':'Orders','options':[{'table_id':TABLE}]}");
		Dashboard loaded = load(d);
		DashboardFragment2 fragment = new DashboardFragment2();
		Bundle args = new Bundle();
		args.putSerializable(DashboardFragment2.DASHBOARD, loaded);
		fragment.setArguments(args);
		// commitNow adds the fragment synchronously, so its view exists before the adapter wait
		// begins.
		ActivityController<TabHost> host = Robolectric.buildActivity(TabHost.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		Host.await("the widgets", () -> ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter() != null);
		// recreate rebuilds the activity. The retained copy must then show its single widget again
		// after the pending answers arrive.
		host.recreate();
		Host.await("the widgets' values", Host::answered);
		RecyclerView rows = fragment.getView().findViewById(R.id.recycler_view);
		assertNotNull(rows.getAdapter());
		assertEquals(1, rows.getAdapter().getItemCount());
	}

	@Test
	public void theRetainedDashboardCopyShowsWhyItsWidgetsFailedToLoad() {
		Dashboards d = new Dashboards();
		d.widget("{'type':'single_stat','name':'Orders','options':[{'table_id':TABLE}]}");
		Dashboard loaded = load(d);
		// Deleting the space after loading makes the retained copy's widget requests fail. The
		// server's error text must then appear and the progress view must be hidden.
		d.web.call("DELETE", "v2/space/" + d.space, null);
		DashboardFragment2 fragment = new DashboardFragment2();
		Bundle args = new Bundle();
		args.putSerializable(DashboardFragment2.DASHBOARD, loaded);
		fragment.setArguments(args);
		TabHost.show(fragment);
		Host.await("the error shown", () -> texts(fragment.getView()).contains("空间不存在"));
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.emptyProgress).getVisibility());
	}

	@Test
	public void theRetainedDashboardCopyLeftBeforeItsEmptyResultCameStaysQuiet() {
		Dashboard loaded = load(new Dashboards());
		DashboardFragment2 fragment = new DashboardFragment2();
		Bundle args = new Bundle();
		args.putSerializable(DashboardFragment2.DASHBOARD, loaded);
		fragment.setArguments(args);
		// Answers to get_widget_value requests are held back. The fragment is therefore shown and
		// removed before its empty result arrives, and the finally block releases them even if
		// showing fails.
		Runnable values = apiserver.ApiServer.get().hold("*/get_widget_value");
		try {
			TabHost.show(fragment).getFragmentManager().beginTransaction().remove(fragment).commitNow();
		} finally {
			values.run();
		}
		// After the held answer is delivered, the fragment must still be detached, with the late
		// result arriving without error.
		Host.await("the empty result", Host::answered);
		assertFalse(fragment.isAdded());
	}

	@Test
	public void aTableListOfManyRowsAndColumnsShowsEachCategoryCellsOwnValue() {
		Dashboards d = new Dashboards();
		com.google.gson.JsonObject tags = d.web.post("v2/table/space/" + d.space, "{'name':'Many','fields':[{'type':'text','name':'Thing'},"
				+ "{'type':'category','name':'Tone','config':{'options':[{'id':1,'name':'Warm'},{'id':2,'name':'Cool'}]}}]}");
		String thing = tags.getAsJsonArray("fields").get(0).getAsJsonObject().get("field_id").getAsString();
		String tone = tags.getAsJsonArray("fields").get(1).getAsJsonObject().get("field_id").getAsString();
		// Twelve items T0 to T11, where only item 1 has Tone 2 (Cool) and the rest have Tone 1
		// (Warm).
		for (int i = 0; i < 12; i++) {
			d.web.post("v2/item/table/" + tags.get("table_id"), "{'fields':{'" + thing + "':'T" + i + "','" + tone + "':" + (i == 1 ? 2 : 1) + "}}");
		}
		// thirteen columns, Tone in columns 2 and 12: row 1, column 12 and row 11, column 2 are different cells
		String columns = thing + "," + thing + "," + tone + "," + String.join(",", java.util.Collections.nCopies(9, thing)) + "," + tone;
		int list = d.widget("{'type':'table_list','name':'Many','options':[{'table_id':" + tags.get("table_id") + ",'display_field_ids':[" + columns + "]}]}");
		DashboardFragment fragment = d.show();
		Host.await("the rows", () -> fragment.getView().findViewById(list) != null);
		android.widget.ListView rows = fragment.getView().findViewById(list).findViewById(R.id.list_view);
		// No limit is set, so all twelve items become list rows.
		assertEquals(12, rows.getAdapter().getCount());
		// Row index 1 is T1, which must show Cool in both Tone columns. Any Warm would mean a cell
		// showed another row's or column's value.
		String second = texts(rows.getAdapter().getView(1, null, rows));
		assertTrue(second, second.startsWith("T1|T1|Cool|") && second.endsWith("|Cool|") && !second.contains("Warm"));
	}

	@Test
	public void tableListChipsKeepEachValuesOwnColour() {
		Dashboards d = new Dashboards();
		// The two Tone options carry different colour codes, c for Warm and b for Cool, so a chip
		// given the wrong value's colour is caught.
		com.google.gson.JsonObject tags = d.web.post("v2/table/space/" + d.space, "{'name':'Tags','fields':[{'type':'text','name':'Thing'},"
				+ "{'type':'category','name':'Tone','config':{'colorful':true,'options':[{'id':1,'name':'Warm','color':'c'},{'id':2,'name':'Cool','color':'b'}]}}]}");
		String thing = tags.getAsJsonArray("fields").get(0).getAsJsonObject().get("field_id").getAsString();
		String tone = tags.getAsJsonArray("fields").get(1).getAsJsonObject().get("field_id").getAsString();
		d.web.post("v2/item/table/" + tags.get("table_id"), "{'fields':{'" + thing + "':'Kettle','" + tone + "':1}}");
		d.web.post("v2/item/table/" + tags.get("table_id"), "{'fields':{'" + thing + "':'Fridge','" + tone + "':2}}");
		int list = d.widget("{'type':'table_list','name':'Tags','options':[{'table_id':" + tags.get("table_id") + ",'display_field_ids':[" + thing + "," + tone + "]}]}");
		DashboardFragment fragment = d.show();
		Host.await("the chips", () -> fragment.getView().findViewById(list) != null && texts(fragment.getView().findViewById(list)).contains("Cool|"));
		ArrayList<View> warm = new ArrayList<>(), cool = new ArrayList<>();
		fragment.getView().findViewById(list).findViewsWithText(warm, "Warm", View.FIND_VIEWS_WITH_TEXT);
		fragment.getView().findViewById(list).findViewsWithText(cool, "Cool", View.FIND_VIEWS_WITH_TEXT);
		// Each chip's background fill must equal the colour Config._getIconColor returns for its
		// own option's code.
		assertEquals(Config._getIconColor("c"), ((GradientDrawable) warm.get(0).getBackground()).getColor().getDefaultColor());
		assertEquals(Config._getIconColor("b"), ((GradientDrawable) cool.get(0).getBackground()).getColor().getDefaultColor());
	}
}
