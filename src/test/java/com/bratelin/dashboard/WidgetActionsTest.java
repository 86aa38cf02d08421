/*
 * Exercises the interactive parts of dashboard widgets under Robolectric. Each test builds a fresh
 * signed-in space through Dashboards, adds widgets as JSON (Dashboards fills in the TABLE, TITLE,
 * REGION, AMOUNT and DAY placeholders), shows the dashboard fragment, then clicks, types or calls
 * the chart bridge. Results are read from started intents, from the text of visible views via
 * texts, from the calendar adapter's data, or from the last script the chart WebView ran.
 * Host.await polls a condition until the UI catches up, so checks that follow a tap either wait
 * this way or read a started intent.
 */
package com.bratelin.dashboard;

import static com.bratelin.dashboard.Dashboards.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.dashboard.activity.QuickFilterActivity;
import com.bratelin.dashboard.activity.WidgetFullScreenActivity;
import com.bratelin.dashboard.fragment.DashboardFragment;
import com.bratelin.dashboard.widgets.chartview.ChartJsInterceptor;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.post.Filter;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.ItemListFilterActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.view.AutoPathHorizontalScrollView;
import com.jalsalio.sdk.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetActionsTest {

	/**
	 * The widget's view is found by the widget id the server returned and may not exist right
	 * after show(), so this polls for it before returning it.
	 */
	private static View shown(DashboardFragment fragment, int widgetId) {
		Host.await("widget " + widgetId, () -> fragment.getView().findViewById(widgetId) != null);
		return fragment.getView().findViewById(widgetId);
	}

	/** A calendar of the orders' days whose quick filter "North" keeps the northern orders. */
	private static final String NORTH_CALENDAR = "{'type':'calendar','name':'Calendar','options':[{'table_id':TABLE,'field_id':'DAY',"
			+ "'quick_filter':{'type':'user_defined','config':[{'name':'North','filter':{'and':[{'field':'REGION','query':{'in':[1]}}]}}]}}]}";

	/** Picks the widget's first quick filter in the quick filter screen its filter icon opens. */
	private static void pickFirstQuickFilter(View widget) {
		// The filter icon starts QuickFilterActivity rather than showing it inline, so the started
		// intent is taken and the activity is built from it. Row 0 is the widget's first
		// configured quick filter, and the header's right button confirms the pick back to the
		// widget.
		widget.findViewById(R.id.common_icon_filter).performClick();
		QuickFilterActivity quick = Robolectric.buildActivity(QuickFilterActivity.class, Host.nextStartedActivity(1000)).setup().get();
		RecyclerView rows = Dashboards.find(quick.findViewById(R.id.fragment_container), RecyclerView.class);
		rows.getChildAt(0).performClick();
		quick.findViewById(R.id.dialog_header_right).performClick();
	}

	/** The titles of the calendar's day list, shown or scrolled away. */
	private static String dayList(View widget) {
		StringBuilder out = new StringBuilder();
		// Walks the adapter's item list rather than the child views and appends each item's title.
		// The cast ties this helper to calendar widgets whose recycler view uses that adapter.
		for (com.bratelin.model2.Item item : ((com.bratelin.dashboard.adapter.SingleLineCalendarItemListAdapter) ((RecyclerView) widget.findViewById(R.id.recycler_view)).getAdapter()).getData()) {
			out.append(item.getTitle()).append('|');
		}
		return out.toString();
	}

	@Test
	public void quickFilterNarrowsTheList() {
		Dashboards d = new Dashboards();
		// A title list with one user_defined quick filter, North, which keeps REGION option 1.
		int list = d.widget("{'type':'title_list','name':'Latest','options':[{'table_id':TABLE,'layout_field_ids':['title','AMOUNT','0'],"
				+ "'quick_filter':{'type':'user_defined','config':[{'name':'North','filter':{'and':[{'field':'REGION','query':{'in':[1]}}]}}]}}]}");
		DashboardFragment fragment = d.show();
		View widget = shown(fragment, list);
		widget.findViewById(R.id.common_icon_filter).performClick();
		Intent pick = Host.nextStartedActivity(1000);
		assertEquals(QuickFilterActivity.class.getName(), pick.getComponent().getClassName());
		QuickFilterActivity quick = Robolectric.buildActivity(QuickFilterActivity.class, pick).setup().get();
		RecyclerView rows = Dashboards.find(quick.findViewById(R.id.fragment_container), RecyclerView.class);
		// The first row of the quick filter screen carries the name of the one configured filter.
		assertTrue(texts(rows.getChildAt(0)).contains("North|"));
		rows.getChildAt(0).performClick();
		quick.findViewById(R.id.dialog_header_right).performClick();
		// Dashboards gave option 1 (North) to Apples and Pears, so Plums, option 2, must drop out.
		// The text is read from the widget on the dashboard, so the confirm button must have
		// handed the choice back to it.
		Host.await("the list of North", () -> texts(widget).contains("Apples|25|Pears|15|") && !texts(widget).contains("Plums"));
	}

	@Test
	public void aFieldQuickFilterOpensTheTablesFilterOnItsFields() {
		Dashboards d = new Dashboards();
		// A quick filter of type field names a table field, REGION here, instead of listing
		// predefined filters; the icon then opens the table's filter screen in widget mode.
		int list = d.widget("{'type':'title_list','name':'Latest','options':[{'table_id':TABLE,'layout_field_ids':['title','AMOUNT','0'],"
				+ "'quick_filter':{'type':'field','config':[{'field_id':'REGION'}]}}]}");
		// the space page that shows the dashboard tab keeps its space as the default one
		com.bratelin.base.App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(d.space));
		DashboardFragment fragment = d.show();
		shown(fragment, list).findViewById(R.id.common_icon_filter).performClick();
		Intent filter = Host.nextStartedActivity(1000);
		assertEquals(ItemListFilterActivity.class.getName(), filter.getComponent().getClassName());
		assertEquals(ItemListFilterActivity.ACTION_WIDGET_MODE, filter.getAction());
		// The table and space ids travel as int extras and are compared with the long ids, so they
		// match only while the ids fit in an int. 0 is the default when an extra is missing.
		assertEquals(d.table, filter.getIntExtra("intentAppIdKey", 0));
		assertEquals(d.space, filter.getIntExtra("intentSpaceIdKey", 0));
		// The quick filter config list goes as a Serializable extra, and its first entry must
		// carry the REGION field id.
		assertEquals(d.region, ((java.util.List<QuickFilter.Config>) filter.getSerializableExtra("INTENT_KEY_QUICK_FILTER")).get(0).getFieldId());
	}

	@Test
	public void fullScreenSearchesTheServer() {
		Dashboards d = new Dashboards();
		// The widget is made with display_search set, and its full-screen copy below is searched
		// through the search icon.
		int list = d.widget("{'type':'title_list','name':'Latest','options':[{'table_id':TABLE,'display_search':true,'layout_field_ids':['title','AMOUNT','0']}]}");
		DashboardFragment fragment = d.show();
		shown(fragment, list).findViewById(R.id.ll_full_screen).performClick();
		Intent full = Host.nextStartedActivity(1000);
		assertEquals(WidgetFullScreenActivity.class.getName(), full.getComponent().getClassName());
		WidgetFullScreenActivity screen = Robolectric.buildActivity(WidgetFullScreenActivity.class, full).setup().get();
		// The full-screen activity renders its own copy of the widget in fl_widget_container, and
		// all three orders show before any search.
		View widget = screen.findViewById(R.id.fl_widget_container);
		assertTrue(texts(widget).contains("Apples|25|Pears|15|Plums|20|"));
		widget.findViewById(R.id.common_icon_search).performClick();
		((EditText) widget.findViewById(R.id.et_input_search)).setText("Plu");
		Host.await("the search result", () -> texts(widget).contains("Plums|20|") && !texts(widget).contains("Apples"));
	}

	@Test
	public void shortcutsGroupsAndRowsOpenTheirTableOrItem() {
		Dashboards d = new Dashboards();
		// Four widgets: a create shortcut, a table shortcut, a subtotal grouped by REGION, and a
		// title list. Each block below clicks one of them and checks the intent it starts.
		int create = d.widget("{'type':'single_shortcut','name':'Add','options':[{'type':'table','name':{'value':'New order'},'config':{'type':'create','table_id':TABLE}}]}");
		int open = d.widget("{'type':'multi_shortcuts','name':'Go','options':[{'type':'table','name':{'value':'All orders'},'config':{'table_id':TABLE}}]}");
		int groups = d.widget("{'type':'subtotal','name':'By region','options':[{'table_id':TABLE,'field_id':REGION}]}");
		int titles = d.widget("{'type':'title_list','name':'Latest','options':[{'table_id':TABLE,'layout_field_ids':['title','AMOUNT','0']}]}");
		DashboardFragment fragment = d.show();
		RecyclerView latest = shown(fragment, titles).findViewById(R.id.recycler_view);
		Host.await("the titles", () -> texts(latest).contains("Plums|"));
		// Position 2 holds the third order posted, Plums, so the item intent must carry d.plums,
		// the id Dashboards kept from the last item it created.
		Dashboards.tap(latest, 2);
		Intent item = Host.nextStartedActivity(1000);
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(d.plums, item.getIntExtra("EXTRA_ITEM_ID", 0));

		// A single shortcut whose config type is create opens the item editor for its table.
		shown(fragment, create).findViewById(R.id.title).performClick();
		Intent add = Host.nextStartedActivity(1000);
		assertEquals(ItemEditActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(d.table, add.getIntExtra(ItemEditActivity.EXTRA_APP_ID, 0));

		// The multi-shortcut widget lays its shortcuts out in a FlowLayout, and child 0 is its
		// only shortcut, All orders.
		View all = Dashboards.find(shown(fragment, open), org.apmem.tools.layouts.FlowLayout.class).getChildAt(0);
		all.performClick();
		Intent table = Host.nextStartedActivity(1000);
		assertEquals(ItemListActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(d.table, table.getIntExtra(ItemListActivity.PARAM_KEY_TABLE_ID, 0));

		ListView rows = shown(fragment, groups).findViewById(R.id.list_view);
		// With no aggregation in its options, the subtotal shows 2 for North (Apples, Pears) and 1
		// for South (Plums).
		assertTrue(texts(rows).contains("North|2|South|1|"));
		// Row 1 is South. The started list is filtered by an in query on the REGION field, with
		// the option id turned into the string "2".
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent south = Host.nextStartedActivity(1000);
		assertEquals(ItemListActivity.ACTION_OPEN_TABLE_BY_FILTER, south.getAction());
		Filter filter = (Filter) south.getSerializableExtra(ItemListActivity.PARAM_KEY_FILTER);
		assertEquals("{\"and\":[{\"field\":\"" + d.region + "\",\"query\":{\"in\":[\"2\"]}}]}", JsonParser.toJson(filter.getWhere()));
	}

	@Test
	public void filterWidgetFiltersTheWidgetsItNames() {
		Dashboards d = new Dashboards();
		// Summing AMOUNT per REGION gives North 25 + 15 = 40 and South 20.
		int groups = d.widget("{'type':'subtotal','name':'By region','options':[{'table_id':TABLE,'aggregation':'sum','field_id':REGION,'dependent_field_id':AMOUNT}]}");
		// The filter widget lists the subtotal in widget_ids and gives, for that widget, the table
		// and field its choice filters on.
		int filter = d.widget("{'type':'filter','name':'Region','options':[{'field_type':'category','filter_options':{},'relation_widgets':"
				+ "{'widget_ids':[" + groups + "],'widget_table_fields':[{'widget_id':" + groups + ",'table_relation':[{'table_id':TABLE,'field_id':REGION}]}]}}]}");
		DashboardFragment fragment = d.show();
		// tv_down opens the choices in a dialog. The latest dialog's content view holds both the
		// option list and the confirm button.
		shown(fragment, filter).findViewById(R.id.tv_down).performClick();
		View sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		RecyclerView choices = Dashboards.find(sheet, RecyclerView.class);
		// Position 1 is South, since the check below requires North to be listed before South.
		Dashboards.tap(choices, 1);
		assertTrue(texts(choices).matches("North\\|.*South\\|.*"));
		sheet.findViewById(R.id.tv_confirm).performClick();
		View widget = fragment.getView().findViewById(groups);
		Host.await("the South subtotal", () -> !texts(widget).contains("North"));
		// With only South kept, the sum is Plums' 20, and the filter widget's text box shows the
		// chosen option's name.
		assertTrue(texts(widget).contains("By region|20|South|20|"));
		assertEquals("South", ((EditText) fragment.getView().findViewById(filter).findViewById(R.id.et_search_text)).getText().toString());
	}

	@Test
	public void textAndNumberFilterWidgetsNarrowTheListTheyName() {
		Dashboards d = new Dashboards();
		int list = d.widget("{'type':'title_list','name':'Latest','options':[{'table_id':TABLE,'layout_field_ids':['title','AMOUNT','0']}]}");
		// Shared start of a relation_widgets block that points at the list. Each filter below
		// appends its own field and the closing brackets.
		String relation = "'relation_widgets':{'widget_ids':[" + list + "],'widget_table_fields':[{'widget_id':" + list + ",'table_relation':[{'table_id':TABLE,'field_id':";
		int text = d.widget("{'type':'filter','name':'Title','options':[{'field_type':'text','filter_options':{}," + relation + "TITLE}]}]}}]}");
		int number = d.widget("{'type':'filter','name':'Amount','options':[{'field_type':'number','filter_options':{}," + relation + "AMOUNT}]}]}}]}");
		DashboardFragment fragment = d.show();
		View widget = shown(fragment, list);
		Host.await("the list", () -> texts(widget).contains("Plums|"));
		((EditText) shown(fragment, number).findViewById(R.id.et_number1)).setText("16");
		((EditText) shown(fragment, number).findViewById(R.id.et_number1)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		Host.await("16 and more", () -> !texts(widget).contains("Pears"));
		assertTrue(texts(widget), texts(widget).contains("Apples|25|") && texts(widget).contains("Plums|20|"));
		// The text filter adds Pl on top of the number filter, so only Plums, which passes both,
		// remains.
		EditText search = shown(fragment, text).findViewById(R.id.et_search);
		search.setText("Pl");
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		Host.await("Pl of 16 and more", () -> !texts(widget).contains("Apples"));
		assertTrue(texts(widget), texts(widget).contains("Plums|20|"));
	}

	@Test
	public void aLoneMinusInANumberFilterWidgetLeavesTheListAsItIs() {
		Dashboards d = new Dashboards();
		int list = d.widget("{'type':'title_list','name':'Latest','options':[{'table_id':TABLE,'layout_field_ids':['title','AMOUNT','0']}]}");
		int number = d.widget("{'type':'filter','name':'Amount','options':[{'field_type':'number','filter_options':{},'relation_widgets':{'widget_ids':[" + list
				+ "],'widget_table_fields':[{'widget_id':" + list + ",'table_relation':[{'table_id':TABLE,'field_id':AMOUNT}]}]}}]}");
		DashboardFragment fragment = d.show();
		View widget = shown(fragment, list);
		Host.await("the list", () -> texts(widget).contains("Plums|"));
		EditText min = shown(fragment, number).findViewById(R.id.et_number1);
		// A lone minus does not parse as a number. The list is checked straight after done, with
		// no await, and must still hold Apples and Pears.
		min.setText("-");
		min.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertTrue(texts(widget), texts(widget).contains("Apples|25|") && texts(widget).contains("Pears|15|"));
	}

	@Test
	public void aUserFilterWidgetFindsTheSpacesMembersAndNarrowsTheList() {
		Dashboards d = new Dashboards();
		// Kim is registered directly on the API server and invited to the space, so the user
		// filter can find them as a member. The returned user id fills the Owner field of Big
		// deal.
		long kim = apiserver.ApiServer.get().register("13900005199", "secret", "Kim");
		d.web.call("POST", "v2/space/" + d.space + "/member/invite", "{'account':'13900005199'}");
		com.google.gson.JsonObject deals = d.web.post("v2/table/space/" + d.space, "{'name':'Deals','fields':[{'type':'text','name':'Title'},{'type':'user','name':'Owner'}]}");
		String title = deals.getAsJsonArray("fields").get(0).getAsJsonObject().get("field_id").getAsString();
		String owner = deals.getAsJsonArray("fields").get(1).getAsJsonObject().get("field_id").getAsString();
		d.web.post("v2/item/table/" + deals.get("table_id"), "{'fields':{'" + title + "':'Big deal','" + owner + "':[" + kim + "]}}");
		// Small deal is owned by the signed-in user, whose id the server looks up from the web
		// token.
		d.web.post("v2/item/table/" + deals.get("table_id"), "{'fields':{'" + title + "':'Small deal','" + owner + "':["
				+ apiserver.ApiServer.get().userOf(d.web.token()) + "]}}");
		int list = d.widget("{'type':'title_list','name':'Deals','options':[{'table_id':" + deals.get("table_id") + ",'layout_field_ids':['title','0','0']}]}");
		int filter = d.widget("{'type':'filter','name':'Owner','options':[{'field_type':'user','filter_options':{},'relation_widgets':{'widget_ids':[" + list
				+ "],'widget_table_fields':[{'widget_id':" + list + ",'table_relation':[{'table_id':" + deals.get("table_id") + ",'field_id':" + owner + "}]}]}}]}");
		com.bratelin.base.App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(d.space));
		DashboardFragment fragment = d.show();
		View widget = shown(fragment, list);
		Host.await("the deals", () -> texts(widget).contains("Small deal|"));
		shown(fragment, filter).findViewById(R.id.tv_down).performClick();
		View sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((android.support.v7.widget.SearchView) sheet.findViewById(R.id.searchView)).setQuery("Kim", false);
		RecyclerView people = Dashboards.find(sheet, RecyclerView.class);
		Host.await("the members found", () -> texts(people).contains("Kim|"));
		Dashboards.tap(people, 0);
		sheet.findViewById(R.id.tv_confirm).performClick();
		// Picking Kim must keep only Big deal, the one item whose Owner is Kim.
		Host.await("Kim's deals", () -> !texts(widget).contains("Small deal"));
		assertTrue(texts(widget), texts(widget).contains("Big deal|"));
	}

	@Test
	public void drillShowsTheChosenBarByAnotherField() {
		Dashboards d = new Dashboards();
		// A free-drill bar chart with REGION on the x axis and the sum of AMOUNT on the y axis, so
		// its script holds the data 40 and 20.
		int chart = d.widget("{'type':'chart','name':'Chart','options':[{'table_id':TABLE,'chart_type':'bar','drill_type':'free','is_drill':1,"
				+ "'chart':{'x_axis':{'r':{'field_id':REGION,'field_name':'Region','field_type':'category'}},'y_axis':{'a':{'field_id':AMOUNT,'aggregation':'sum','name':'Amount'}}}}]}");
		// The drill record uses the chart as both source and target and offers TITLE as the field
		// to drill into.
		d.web.post("v2/dashboard/widget/drill", "{'type':'free','source_widget_id':" + chart + ",'target_widget_id':" + chart
				+ ",'config':[{'field_id':" + d.title + ",'field_name':'Title','field_type':'text'}]}");
		DashboardFragment fragment = d.show();
		View widget = shown(fragment, chart);
		WebView page = Dashboards.find(widget, WebView.class);
		assertTrue(Dashboards.chartScript(widget).contains("\"data\":[40,20]"));
		widget.findViewById(R.id.icon_drill).performClick();
		// The bar click reaches the widget through the JavaScript interface the page registered as
		// bratelin. The test calls onDrillClick itself with the widget id, index 1 and the bar
		// name South.
		ChartJsInterceptor bridge = (ChartJsInterceptor) shadowOf(page).getJavascriptInterface("bratelin");
		bridge.onDrillClick(chart, 1, "South", 0, 0);
		Host.await("the drill choices", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).contains("Title|"));
		ListView fields = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Choosing Title redraws South's orders by title, so the update script holds only Plums
		// and its 20.
		fields.performItemClick(fields.getChildAt(0), 0, 0);
		Host.await("the drilled chart", () -> shadowOf(page).getLastEvaluatedJavascript().startsWith("Widgets.updateEChartByWidget("));
		String drilled = shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(drilled, drilled.contains("\"name\":\"Plums\"") && drilled.contains("\"data\":[20]") && !drilled.contains("Apples"));
		// After the drill the path bar lists Title after its first entry, and clicking its first
		// radio button empties the path.
		AutoPathHorizontalScrollView path = Dashboards.find(widget, AutoPathHorizontalScrollView.class);
		assertEquals("\u5f00\u59cb|Title|", texts(path));
		Dashboards.find(path, RadioButton.class).performClick();
		assertEquals("", texts(path));
	}

	@Test
	public void aFreeDrillWithNoDrillsSaysThereIsNothingToDrillInto() {
		Dashboards d = new Dashboards();
		int chart = d.widget("{'type':'chart','name':'Chart','options':[{'table_id':TABLE,'chart_type':'bar','drill_type':'free','is_drill':1,"
				+ "'chart':{'x_axis':{'r':{'field_id':REGION,'field_name':'Region','field_type':'category'}},'y_axis':{'a':{'field_id':AMOUNT,'aggregation':'sum','name':'Amount'}}}}]}");
		DashboardFragment fragment = d.show();
		View widget = shown(fragment, chart);
		WebView page = Dashboards.find(widget, WebView.class);
		// No drill record is saved for this chart, so the dialog shows its empty view with the
		// no-data message instead of a field list.
		widget.findViewById(R.id.icon_drill).performClick();
		((ChartJsInterceptor) shadowOf(page).getJavascriptInterface("bratelin")).onDrillClick(chart, 1, "South", 0, 0);
		Host.await("the empty drill choices", () -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().findViewById(R.id.empty_view_id)).contains("No data to drill into|"));
	}

	@Test
	public void pathDrillFiltersTheTargetTableByItsOwnField() {
		Dashboards d = new Dashboards();
		// A second table, Shipments, whose Area uses the same option ids as Region. Ferry and
		// Train are in South (2) and Truck is in North (1).
		com.google.gson.JsonObject ships = d.web.post("v2/table/space/" + d.space, "{'name':'Shipments','fields':[{'type':'text','name':'Carrier'},"
				+ "{'type':'category','name':'Area','config':{'options':[{'id':1,'name':'North'},{'id':2,'name':'South'}]}}]}");
		String carrier = ships.getAsJsonArray("fields").get(0).getAsJsonObject().get("field_id").getAsString();
		String area = ships.getAsJsonArray("fields").get(1).getAsJsonObject().get("field_id").getAsString();
		for (String[] s : new String[][]{{"Ferry", "2"}, {"Truck", "1"}, {"Train", "2"}}) {
			d.web.post("v2/item/table/" + ships.get("table_id"), "{'fields':{'" + carrier + "':'" + s[0] + "','" + area + "':" + s[1] + "}}");
		}
		int source = d.widget("{'type':'chart','name':'Chart','options':[{'table_id':TABLE,'chart_type':'bar','drill_type':'path','is_drill':1,"
				+ "'chart':{'x_axis':{'r':{'field_id':REGION}}}}]}");
		// The target chart groups Shipments by carrier and is made with is_display 0.
		int target = d.widget("{'type':'chart','name':'Carriers','is_display':0,'options':[{'table_id':" + ships.get("table_id")
				+ ",'chart_type':'bar','chart':{'x_axis':{'c':{'field_id':" + carrier + "}}}}]}");
		// The path drill maps the source chart's group value, taken from its x axis key r, onto
		// Area in the target table.
		d.web.post("v2/dashboard/widget/drill", "{'type':'path','source_widget_id':" + source + ",'target_widget_id':" + target
				+ ",'config':{'name':'By carrier','fields':[{'from':'group','source_field':'r','target_field_id':" + area + "}]}}");
		DashboardFragment fragment = d.show();
		View widget = shown(fragment, source);
		WebView page = Dashboards.find(widget, WebView.class);
		// The returned script is ignored. The call only makes the page report that it finished
		// loading before the bar click is sent.
		Dashboards.chartScript(widget);
		widget.findViewById(R.id.icon_drill).performClick();
		((ChartJsInterceptor) shadowOf(page).getJavascriptInterface("bratelin")).onDrillClick(source, 1, "South", 0, 0);
		Host.await("the drill paths", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).contains("By carrier|"));
		ListView paths = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Picking By carrier redraws the page with the target chart filtered to Area South: Ferry
		// and Train, but not Truck.
		paths.performItemClick(paths.getChildAt(0), 0, 0);
		Host.await("the drilled chart", () -> shadowOf(page).getLastEvaluatedJavascript().startsWith("Widgets.updateEChartByWidget("));
		String drilled = shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(drilled, drilled.contains("\"name\":\"Ferry\"") && drilled.contains("\"name\":\"Train\"") && !drilled.contains("Truck"));
	}

	@Test
	public void calendarSeeAllOpensTheTableByTheWidgetsFilter() {
		Dashboards d = new Dashboards();
		// The calendar's own filter keeps REGION option 1. See all must pass that filter on to the
		// table list, with the id serialized as the string "1".
		int calendar = d.widget("{'type':'calendar','name':'Calendar','options':[{'table_id':TABLE,'field_id':'DAY',"
				+ "'filter':{'and':[{'field':'REGION','query':{'in':['1']}}]}}]}");
		DashboardFragment fragment = d.show();
		shown(fragment, calendar).findViewById(R.id.tv_see_all).performClick();
		Intent table = Host.nextStartedActivity(1000);
		Filter filter = (Filter) table.getSerializableExtra(ItemListActivity.PARAM_KEY_FILTER);
		assertEquals("{\"and\":[{\"field\":\"" + d.region + "\",\"query\":{\"in\":[\"1\"]}}]}", JsonParser.toJson(filter.getWhere()));
	}

	@Test
	public void aCalendarWhoseFilteredListFailsToLoadSaysSo() {
		Dashboards d = new Dashboards();
		int calendar = d.widget(NORTH_CALENDAR);
		View widget = shown(d.show(), calendar);
		Host.await("the day's items", () -> dayList(widget).equals("Apples|Pears|Plums|"));
		// Deleting the space on the server makes the next request fail, and the await waits for
		// its answer before the error message is checked.
		d.web.call("DELETE", "v2/space/" + d.space, null);
		pickFirstQuickFilter(widget);
		Host.await("the filtered list's answer", Host::answered);
		assertTrue(texts(widget), texts(widget).contains(widget.getResources().getString(R.string.message_loading_error)));
	}

	@Test
	public void aCalendarReloadedAfterAnItemChangeKeepsItsQuickFilter() {
		Dashboards d = new Dashboards();
		int calendar = d.widget(NORTH_CALENDAR);
		View widget = shown(d.show(), calendar);
		Host.await("the day's items", () -> dayList(widget).equals("Apples|Pears|Plums|"));
		pickFirstQuickFilter(widget);
		Host.await("the list of North", () -> dayList(widget).equals("Apples|Pears|"));
		// Row 0 of the North list opens ItemActivity. After the change notice below, the reload
		// must keep the quick filter, so the list still holds only Apples and Pears.
		Dashboards.tap(widget.findViewById(R.id.recycler_view), 0);
		assertEquals(ItemActivity.class.getName(), Host.nextStartedActivity(1000).getComponent().getClassName());
		// as the item screen reports the item once it is saved
		com.bratelin.dashboard.widgets.helper.WidgetDataChange.getInstance().notifyUpdate(new com.bratelin.model2.Item());
		Host.await("the reloaded list", Host::answered);
		assertEquals("Apples|Pears|", dayList(widget));
	}
}
