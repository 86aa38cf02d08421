/*
 * Robolectric tests of a table's item list and of the screens it opens for sorting, counting,
 * filtering, searching, deleting, saved views, app tabs, sub-tables and a space tab. Each test
 * signs in a user of its own and builds its tables, items and views through Items.call and the
 * Items helpers. It then drives the views and waits on conditions with Host.await. Started
 * activities are not run by Robolectric, so a test takes the started intent, builds the target
 * itself and, where the list must react, passes the result back with receiveResult. The helpers
 * showing, choose and editView find rows by their shown text, which ties them to the labels the
 * layouts display.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.adapter.ItemListAdapter;
import com.bratelin.model2.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

	/**
	 * Reads titles through the ItemListAdapter wrapped inside the list's HeaderViewListAdapter and
	 * stops at getListCount, so rows that the wrapper adds are not read.
	 */
	private static List<String> titles(ItemListActivity list) {
		ItemListAdapter adapter = (ItemListAdapter) ((android.widget.HeaderViewListAdapter) ((ListView) list.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getListCount(); i++) {
			out.add(adapter.getItem(i).getTitle());
		}
		return out;
	}

	/**
	 * A viewId of 0 opens the whole table, and any other value opens that saved view. The intent
	 * comes from a plain caller activity and is then built and set up directly.
	 */
	private static ItemListActivity open(int tableId, int viewId) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		if (viewId == 0) {
			ItemListActivity.startForOpenTable(caller, tableId);
		} else {
			ItemListActivity.startByViewId(caller, tableId, viewId);
		}
		Intent intent = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
	}

	@Test
	public void browsesTheItemsOfATable() {
		Items.user("13716000111");
		// 名称 at index 0 and 数量 at index 1, with a unit on 数量.
		int table = Items.table("客户", "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},{\"type\":\"number\",\"name\":\"数量\",\"config\":{\"display_mode\":\"number\",\"unit_name\":\"件\",\"unit_position\":\"surfix\"}}]");
		String name = Items.fieldId(table, 0), count = Items.fieldId(table, 1);
		Items.item(table, "{\"" + name + "\":\"甲\",\"" + count + "\":3}");
		Items.item(table, "{\"" + name + "\":\"乙\",\"" + count + "\":5}");
		ItemListActivity list = open(table, 0);
		Host.await("the items", () -> titles(list).size() == 2);
		assertEquals(Arrays.asList("甲", "乙"), titles(list));

		// The view keeps items whose 数量 is at least 4: 乙 (5) passes and 甲 (3) does not, so the
		// view's list holds 乙 alone.
		int view = Items.call("POST", "v2/view/table/" + table, "{\"name\":\"多\",\"permission\":\"private\",\"filter\":{\"and\":[{\"field\":\""
				+ count + "\",\"query\":{\"gte\":4}}]}}").getAsJsonObject().get("view_id").getAsInt();
		ItemListActivity byView = open(table, view);
		Host.await("the view's items", () -> titles(byView).equals(Arrays.asList("乙")));
	}

	/** A list of three items (甲 3, 乙 5, 丙 1) shown for a new user. */
	private static ItemListActivity three(String phone) {
		ItemListActivity list = open(threeItems(phone), 0);
		Host.await("the items", () -> titles(list).size() == 3);
		return list;
	}

	/** The table of those three items; a view "多" (数量 at least 4) of its owner's is saved. */
	private static int threeItems(String phone) {
		Items.user(phone);
		// Same two fields as above, so group and child positions in the sort, count and filter
		// screens match across the tests that use this table.
		int table = Items.table("客户", "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},"
				+ "{\"type\":\"number\",\"name\":\"数量\",\"config\":{\"display_mode\":\"number\"}}]");
		String name = Items.fieldId(table, 0), count = Items.fieldId(table, 1);
		Items.item(table, "{\"" + name + "\":\"甲\",\"" + count + "\":3}");
		Items.item(table, "{\"" + name + "\":\"乙\",\"" + count + "\":5}");
		Items.item(table, "{\"" + name + "\":\"丙\",\"" + count + "\":1}");
		// Filter 数量 ≥ 4 keeps only 乙 (5) of 甲 3, 乙 5 and 丙 1; tests that choose 多 wait for the
		// list to become [乙].
		Items.call("POST", "v2/view/table/" + table, "{\"name\":\"多\",\"permission\":\"private\",\"filter\":{\"and\":[{\"field\":\""
				+ count + "\",\"query\":{\"gte\":4}}]}}");
		return table;
	}

	private static void clickChild(ExpandableListView groups, int group, int child) {
		// The child has a flat list position only while its group is expanded, so the group is
		// expanded before the position is computed and clicked.
		groups.expandGroup(group);
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		groups.performItemClick(null, flat, 0);
	}

	/**
	 * Opens the sort screen from the list, waits for exactly four groups, and clicks child 1 of
	 * group 3. Tests expect 乙, 甲, 丙 after this, which is 数量 from high to low (5, 3, 1).
	 */
	private static void sortByTheFourthGroupsSecondChoice(ItemListActivity list) {
		list.findViewById(R.id.tv_item_list_order).performClick();
		Intent order = shadowOf(list).getNextStartedActivity();
		ItemListSortActivity sort = Items.start(ItemListSortActivity.class, order);
		ExpandableListView fields = (ExpandableListView) sort.findViewById(R.id.listView);
		Host.await("the sort fields", () -> fields.getExpandableListAdapter() != null && fields.getExpandableListAdapter().getGroupCount() == 4);
		clickChild(fields, 3, 1);
		// The list only sees the chosen order through this result.
		shadowOf(list).receiveResult(order, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
	}

	@Test
	public void sortsByAField() {
		ItemListActivity list = three("13716000112");
		sortByTheFourthGroupsSecondChoice(list);
		Host.await("the sorted list", () -> titles(list).equals(Arrays.asList("乙", "甲", "丙")));
	}

	@Test
	public void sortsByAFieldThatFollowsALocationField() {
		Items.user("13716000121");
		int table = Items.table("客户", "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},"
				+ "{\"type\":\"location\",\"name\":\"地点\",\"config\":{\"show_map\":false}},"
				+ "{\"type\":\"number\",\"name\":\"数量\",\"config\":{\"display_mode\":\"number\"}}]");
		String name = Items.fieldId(table, 0), count = Items.fieldId(table, 2);
		Items.item(table, "{\"" + name + "\":\"甲\",\"" + count + "\":3}");
		Items.item(table, "{\"" + name + "\":\"乙\",\"" + count + "\":5}");
		Items.item(table, "{\"" + name + "\":\"丙\",\"" + count + "\":1}");
		ItemListActivity list = open(table, 0);
		Host.await("the items", () -> titles(list).size() == 3);
		sortByTheFourthGroupsSecondChoice(list);
		Host.await("the sorted list", () -> titles(list).equals(Arrays.asList("乙", "甲", "丙")));
	}

	@Test
	public void countsANumberFieldAndKeepsTheChoice() {
		ItemListActivity list = three("13716000113");
		// The first pass picks child 1 of the one number group; the second pass picks nothing and
		// still expects the sum, so the choice must have been kept. The sum is 3 + 5 + 1 = 9.
		for (int time = 0; time < 2; time++) {
			list.findViewById(R.id.tv_item_list_count).performClick();
			ItemListCountActivity count = Items.start(ItemListCountActivity.class, shadowOf(list).getNextStartedActivity());
			ExpandableListView fields = (ExpandableListView) count.findViewById(R.id.listView);
			Host.await("the number fields", () -> fields.getExpandableListAdapter() != null && fields.getExpandableListAdapter().getGroupCount() == 1);
			if (time == 0) {
				clickChild(fields, 0, 1);
			}
			fields.expandGroup(0);
			Host.await("the sum", () -> Items.shown(count).contains("9"));
		}
	}

	@Test
	public void countsTheChosenViewAfterAnotherTableWasOpened() {
		ItemListActivity list = three("13716000122");
		// Choosing 多 leaves the list with 乙 alone, so the count title expects one item.
		choose(list, "多", "乙");
		int supplier = Items.table("供应商", "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}}]");
		Items.item(supplier, "{\"" + Items.fieldId(supplier, 0) + "\":\"丁\"}");
		ItemListActivity other = open(supplier, 0);
		Host.await("the other table's items", () -> titles(other).size() == 1);
		// Opening another table and its views menu comes between choosing 多 and opening the count
		// screen; the title must still name 多 with its one item.
		other.findViewById(R.id.rl_item_list_filter_menu).performClick();
		Host.await("the other table's views", () -> showing(other.getWindow().getDecorView(), "全部") != null);
		list.findViewById(R.id.tv_item_list_count).performClick();
		ItemListCountActivity count = Items.start(ItemListCountActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("多 (共1条)", ((android.widget.TextView) count.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void deletesSelectedItems() {
		ItemListActivity list = three("13716000114");
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// A long press on position 1 starts selection and a click on position 3 adds a row. Since
		// 乙 is what remains, those positions are 甲 and 丙, one past their indexes in titles.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		rows.performItemClick(rows.getChildAt(3), 3, 0);
		shadowOf(list).clickMenuItem(R.id.menu_delete);
		// The right button of the confirmation dialog confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		Host.await("the rest", () -> titles(list).equals(Arrays.asList("乙")));
	}

	@Test
	public void searchesItems() {
		ItemListActivity list = three("13716000115");
		shadowOf(list).clickMenuItem(R.id.menu_search);
		SearchActivity search = Items.start(SearchActivity.class, shadowOf(list).getNextStartedActivity());
		EditText keyword = (EditText) search.findViewById(R.id.et_input_search);
		ListView found = (ListView) search.findViewById(android.R.id.list);
		keyword.setText("乙");
		// A search runs on the editor's search action, not on text change, so each keyword is
		// followed by this call.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.await("the match", () -> found.getAdapter().getCount() == 1);
		assertEquals("乙", ((Item) found.getAdapter().getItem(0)).getTitle());
		// The matched 名称 is not in the list's layout (the creator and creation time), yet its row shows its value.
		assertEquals("乙", ((android.widget.TextView) found.getChildAt(0).findViewById(R.id.field_container0).findViewById(R.id.tv_content)).getText().toString());
		// Tapping the match starts ItemActivity from the search screen.
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertEquals(ItemActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// 丁 matches none of 甲, 乙 and 丙, so the empty view must show and the adapter must hold no
		// rows.
		keyword.setText("丁");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.await("no match", () -> search.findViewById(R.id.tv_search_empty).isShown());
		assertEquals(0, found.getAdapter().getCount());
	}

	@Test
	public void aSearchRowSlotShowsItsValueWhereTheLastSearchShowedACategory() {
		Items.user("13716000123");
		int table = Items.table("客户", "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},"
				+ "{\"type\":\"category\",\"name\":\"标签\",\"config\":{\"type\":\"single\",\"options\":[{\"id\":1,\"name\":\"红\"}]}},"
				+ "{\"type\":\"number\",\"name\":\"数量\",\"config\":{\"display_mode\":\"number\"}}]");
		String name = Items.fieldId(table, 0), tag = Items.fieldId(table, 1), count = Items.fieldId(table, 2);
		// The mobile layout orders the fields as 标签, 名称, 数量.
		Items.call("PUT", "v2/mobile_table_layout/table/" + table, "{\"layout\":[[" + tag + "," + name + "," + count + "]]}");
		Items.item(table, "{\"" + name + "\":\"甲\",\"" + tag + "\":[1],\"" + count + "\":3}");
		// 乙5 has no 标签 and carries 5 in its title, so the search for "5" finds it alone; 数量 3 on 甲
		// holds no 5.
		Items.item(table, "{\"" + name + "\":\"乙5\",\"" + count + "\":5}");
		ItemListActivity list = open(table, 0);
		Host.await("the items", () -> titles(list).size() == 2);
		shadowOf(list).clickMenuItem(R.id.menu_search);
		SearchActivity search = Items.start(SearchActivity.class, shadowOf(list).getNextStartedActivity());
		EditText keyword = (EditText) search.findViewById(R.id.et_input_search);
		ListView found = (ListView) search.findViewById(android.R.id.list);
		keyword.setText("甲");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// After the 甲 search, the row's slot 1 shows a category view.
		Host.await("the tag in the second slot", () -> found.getChildCount() == 1
				&& found.getChildAt(0).findViewById(R.id.field_container1).findViewById(R.id.category_container).isShown());
		keyword.setText("5");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.await("the match", () -> found.getChildCount() == 1 && "乙5".equals(((Item) found.getAdapter().getItem(0)).getTitle()));
		// After the next search the match has no category, so slot 1 must show its text view
		// instead.
		assertEquals(true, found.getChildAt(0).findViewById(R.id.field_container1).findViewById(R.id.tv_content).isShown());
	}

	/** The first shown text view under root with this text; null if none. */
	static android.widget.TextView showing(android.view.View root, String text) {
		// contentEquals compares the CharSequence of the TextView by content, so styled text
		// matches plain text with the same characters.
		if (root instanceof android.widget.TextView && root.isShown() && text.contentEquals(((android.widget.TextView) root).getText())) {
			return (android.widget.TextView) root;
		}
		// Searches children depth first in child order and returns the first hit; for a view that
		// is not a ViewGroup the loop does not run, so the result is null.
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			android.widget.TextView found = showing(((android.view.ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void switchesToASavedViewFromTheMenuAndToAnAppFromTheTabs() {
		int table = threeItems("13716000116");
		// Installs an app named 地图 on the table in the signed-in user's space, which is what puts
		// 地图 beside 表格 in the bottom tabs.
		com.bratelin.creater.table.Tables.install((int) Items.spaceId, table, "地图");
		ItemListActivity list = open(table, 0);
		Host.await("the items", () -> titles(list).size() == 3);

		choose(list, "多", "乙");

		Host.await("the app tabs", () -> showing(list.findViewById(R.id.mBottomAppsTabLayout), "地图") != null);
		showing(list.findViewById(R.id.mBottomAppsTabLayout), "地图").performClick();
		// The app tab loads a page into the WebView that is the container's first child; the wait
		// ends once that WebView has a last loaded URL.
		Host.await("the app's page", () -> shadowOf((android.webkit.WebView) ((android.view.ViewGroup) list.findViewById(R.id.fl_exWebView_container)).getChildAt(0)).getLastLoadedUrl() != null);
		// While the app's page shows, the whole item-list area is gone, and it is visible again
		// once 表格 is tapped.
		assertEquals(android.view.View.GONE, list.findViewById(R.id.rl_item_list_whole).getVisibility());
		showing(list.findViewById(R.id.mBottomAppsTabLayout), "表格").performClick();
		assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.rl_item_list_whole).getVisibility());
	}

	@Test
	public void filtersByANumberRangeAndSavesTheFilterAsAView() {
		ItemListActivity list = three("13716000117");
		list.findViewById(R.id.tv_item_list_filter).performClick();
		Intent filter = shadowOf(list).getNextStartedActivity();
		ItemListFilterActivity screen = Items.start(ItemListFilterActivity.class, filter);
		ExpandableListView fields = (ExpandableListView) screen.findViewById(R.id.listView);
		// The filter screen for this table has seven groups, and group 6 holds 数量.
		Host.await("the fields", () -> fields.getExpandableListAdapter().getGroupCount() == 7);
		// Selecting group 6 first brings it into the list's shown views, so showing can find 数量
		// before it is clicked.
		fields.setSelectedGroup(6);
		Host.await("the number field", () -> showing(fields, "数量") != null);
		fields.performItemClick(showing(fields, "数量"), fields.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(6)), 0);
		Host.await("the number's range", () -> screen.findViewById(R.id.view_filter_number_min) != null);
		EditText min = (EditText) screen.findViewById(R.id.view_filter_number_min);
		min.setText("5");
		((EditText) screen.findViewById(R.id.view_filter_number_max)).setText("4");
		screen.findViewById(R.id.dialog_header_right).performClick();
		assertEquals(screen.getString(R.string.error_filter_condition), ShadowToast.getTextOfLatestToast());
		assertEquals(false, screen.isFinishing());
		// The range 2 to 4 is accepted; of 3, 5 and 1 only 甲 (3) lies inside it.
		min.setText("2");
		screen.findViewById(R.id.dialog_header_right).performClick();
		assertEquals(true, screen.isFinishing());
		shadowOf(list).receiveResult(filter, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.await("the filtered items", () -> titles(list).equals(Arrays.asList("甲")));

		list.findViewById(R.id.rl_item_list_filter_menu).performClick();
		Host.await("the filter's save button", () -> showing(list.getWindow().getDecorView(), "保存") != null);
		showing(list.getWindow().getDecorView(), "保存").performClick();
		android.app.Dialog save = ShadowDialog.getLatestDialog();
		// Saving with an empty name shows the empty-title toast; a name is then typed and saved
		// again.
		save.findViewById(R.id.dialog_save).performClick();
		assertEquals(list.getString(R.string.filter_dialog_title_is_empter), ShadowToast.getTextOfLatestToast());
		((EditText) save.findViewById(R.id.dialog_edit_name)).setText("少");
		save.findViewById(R.id.dialog_save).performClick();
		int table = list.getIntent().getIntExtra(ItemListActivity.PARAM_KEY_TABLE_ID, 0);
		Host.await("the saved view", () -> Items.call("GET", "v2/views/table/" + table + "/private", null).toString().contains("少"));
		// Index 1 is the new view 少, because index 0 is 多, saved when the table was made.
		com.google.gson.JsonObject view = Items.call("GET", "v2/views/table/" + table + "/private", null).getAsJsonArray().get(1).getAsJsonObject();
		assertEquals("少", view.get("name").getAsString());
		// Opening the saved view by its id must give the same filtered list, 甲 alone.
		ItemListActivity byView = open(table, view.get("view_id").getAsInt());
		Host.await("the saved view's items", () -> titles(byView).equals(Arrays.asList("甲")));
	}

	@Test
	public void aTextFilterShowsInItsOwnGroupWhileALaterGroupIsSelected() {
		ItemListActivity list = three("13716000124");
		list.findViewById(R.id.tv_item_list_filter).performClick();
		ItemListFilterActivity screen = Items.start(ItemListFilterActivity.class, shadowOf(list).getNextStartedActivity());
		ExpandableListView fields = (ExpandableListView) screen.findViewById(R.id.listView);
		Host.await("the fields", () -> fields.getExpandableListAdapter().getGroupCount() == 7);
		// Group 6 is selected, yet the click goes to group 5, 名称, so the text filter row is a
		// group before the selected one.
		fields.setSelectedGroup(6);
		Host.await("the name field", () -> showing(fields, "名称") != null);
		fields.performItemClick(showing(fields, "名称"), fields.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5)), 0);
		Host.await("the name's box", () -> screen.findViewById(R.id.view_filter_text_content) != null);
		((EditText) screen.findViewById(R.id.view_filter_text_content)).setText("甲");
		android.widget.TextView name = ((android.view.View) showing(fields, "名称").getParent()).findViewById(R.id.filter_content);
		android.widget.TextView count = ((android.view.View) showing(fields, "数量").getParent()).findViewById(R.id.filter_content);
		// The 名称 row shows its value as " (甲)", while the 数量 row, with no condition, shows none.
		assertEquals(" (甲)", name.getText().toString());
		assertEquals(false, count.isShown());
	}

	/** The filter of a new user's table of two date calculations, groups 5 and 6: preset 0, start 1, end 2. */
	private static ExpandableListView twoDateCalculations(String phone) {
		Items.user(phone);
		// The preference written below is put in place only after the sign-in's requests have been
		// answered.
		Host.await("the presets the sign-in asked for", Host::answered);
		// one date preset, as the real server offers (the stand-in none), so date calculations get their start and end rows
		StringBuilder layout = new StringBuilder("{\"date\":{\"preset\":[{\"title\":\"今天\",\"filter\":{\"query\":{\"eq\":\"today\"}}}],\"em\":[]}");
		// Each other type gets an empty preset list, so only date-kind fields pick up the one date
		// preset.
		for (String type : new String[]{"system_user", "system_date", "text", "number", "category", "user", "image", "relation", "calculation", "file"}) {
			layout.append(",\"").append(type).append("\":{\"preset\":[],\"em\":[]}");
		}
		// The layout is written under the itemFieldLayout key that the filter screen reads for
		// presets; the date entry is what gives a date calculation its preset row 0 and its start
		// and end rows 1 and 2.
		com.bratelin.tools.SharedPreferenceUtil.getInstance().putString("itemFieldLayout", layout.append("}").toString());
		int table = Items.table("日程", "[{\"type\":\"calculation\",\"name\":\"开始\",\"config\":{\"display_mode\":\"datetime\"}},"
				+ "{\"type\":\"calculation\",\"name\":\"结束\",\"config\":{\"display_mode\":\"datetime\"}}]");
		ItemListActivity list = open(table, 0);
		// Waits for the table's requests to be answered before the filter is opened.
		Host.await("the table", Host::answered);
		list.findViewById(R.id.tv_item_list_filter).performClick();
		ItemListFilterActivity screen = Items.start(ItemListFilterActivity.class, shadowOf(list).getNextStartedActivity());
		ExpandableListView fields = (ExpandableListView) screen.findViewById(R.id.listView);
		Host.await("the fields", () -> fields.getExpandableListAdapter() != null && fields.getExpandableListAdapter().getGroupCount() == 7);
		return fields;
	}

	/** Picks a date in a date calculation's start (child 1) or end (child 2) row; the date the row shows after. */
	private static String pickDate(ExpandableListView fields, int group, int child, int year, int month, int day) {
		// The adapter builds the group view and then the child view with a null convertView, so
		// the row is built off-screen and is not one of the list's attached children.
		fields.getExpandableListAdapter().getGroupView(group, true, null, fields);
		android.view.View row = fields.getExpandableListAdapter().getChildView(group, child, false, null, fields);
		row.findViewById(R.id.view_filter_create_date_date).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so (2030, 0, 10) is 10 January 2030, shown as
		// 2030-01-10.
		picker.updateDate(year, month, day);
		// Calls the dialog's positive-button handler directly, as a tap on OK would.
		picker.onClick(picker, android.content.DialogInterface.BUTTON_POSITIVE);
		return ((android.widget.TextView) row.findViewById(R.id.view_filter_create_date_date)).getText().toString();
	}

	@Test
	public void aDateCalculationsEndIsCheckedAgainstItsOwnStartOnly() {
		ExpandableListView fields = twoDateCalculations("13716000125");
		// Start 2030-01-10 in group 5 (开始).
		assertEquals("2030-01-10", pickDate(fields, 5, 1, 2030, 0, 10));
		// End 2020-01-01 in group 6 (结束) is earlier than group 5's start, yet it is kept, so group
		// 6's end is checked only against group 6's own start, which is unset.
		assertEquals("2020-01-01", pickDate(fields, 6, 2, 2020, 0, 1));
	}

	@Test
	public void aClearedDateCalculationStartNoLongerBoundsItsEnd() {
		ExpandableListView fields = twoDateCalculations("13716000126");
		assertEquals("2030-01-10", pickDate(fields, 5, 1, 2030, 0, 10));
		// Clearing group 5's start is followed by an end in the same group that is earlier than
		// the cleared date, and the end is still kept.
		fields.getExpandableListAdapter().getChildView(5, 1, false, null, fields).findViewById(R.id.view_filter_date_clear).performClick();
		assertEquals("2020-01-01", pickDate(fields, 5, 2, 2020, 0, 1));
	}

	@Test
	public void listsAnItemsSubTableItems() {
		Items.user("13716000118");
		// 订单 holds orders and 明细 holds lines that point to one order through the relation field at
		// index 1.
		int orders = Items.table("订单", "[{\"type\":\"text\",\"name\":\"单号\",\"config\":{\"type\":\"single\"}}]");
		int lines = Items.table("明细", "[{\"type\":\"text\",\"name\":\"品名\",\"config\":{\"type\":\"single\"}},"
				+ "{\"type\":\"relation\",\"name\":\"订单\",\"config\":{\"table_id\":" + orders + ",\"type\":\"single\"}}]");
		String order = Items.fieldId(orders, 0), name = Items.fieldId(lines, 0), relation = Items.fieldId(lines, 1);
		long a = Items.item(orders, "{\"" + order + "\":\"A1\"}"), b = Items.item(orders, "{\"" + order + "\":\"B2\"}");
		// Order A1 gets lines 笔 and 纸, and B2 gets 墨, so A1's sub-table must show two lines and
		// not 墨.
		Items.item(lines, "{\"" + name + "\":\"笔\",\"" + relation + "\":[" + a + "]}");
		Items.item(lines, "{\"" + name + "\":\"纸\",\"" + relation + "\":[" + a + "]}");
		Items.item(lines, "{\"" + name + "\":\"墨\",\"" + relation + "\":[" + b + "]}");
		// A sub_table layout field on 订单 that lists 明细 rows through the relation field and shows
		// 品名.
		Items.call("PUT", "v2/table/" + orders, "{\"layout_fields\":[{\"layout_field_id\":\"77\",\"type\":\"sub_table\",\"name\":\"明细\","
				+ "\"config\":{\"table_id\":" + lines + ",\"field_id\":" + relation + ",\"display_fields\":[\"" + name + "\"]}}]}");
		// The activity is opened directly with the layout field from the orders table, order A1's
		// id and title, and a filter number of 0.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubTableActivity.class)
				.putExtra(SubTableActivity.EXTAR_LAYOUT_FIELD, com.bratelin.creater.table.Tables.table(orders).getLayoutFields().get(0))
				.putExtra(SubTableActivity.EXTAR_FILTER_NUMBER, 0).putExtra(SubTableActivity.EXTAR_ITEM_ID, a)
				.putExtra(SubTableActivity.EXTAR_ITEM_TITLE, "A1").putExtra(SubTableActivity.EXTAR_PARENT_TABLE_ID, orders);
		SubTableActivity sub = Items.start(SubTableActivity.class, intent);
		Host.await("the order's lines", () -> Items.shown(sub).contains("笔") && Items.shown(sub).contains("纸"));
		assertEquals(false, Items.shown(sub).contains("墨"));
		// The default space is set to the test's space before the sub-table's filter is opened.
		com.bratelin.base.App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(Items.spaceId));
		sub.findViewById(R.id.tv_item_list_filter).performClick();
		Intent filter = shadowOf(sub).getNextStartedActivity();
		assertEquals(ItemListFilterActivity.class.getName(), filter.getComponent().getClassName());
		// The filter screen is opened for the lines table 明细 and not for the orders table.
		assertEquals(lines, filter.getIntExtra("intentAppIdKey", 0));
		sub.onBackPressed();
		// On back, the result carries 2 as the filter number, the same as A1's two lines.
		assertEquals(2, shadowOf(sub).getResultIntent().getIntExtra(SubTableActivity.EXTAR_FILTER_NUMBER, 0));
	}

	@Test
	public void aSubTableRowOfManyColumnsShowsItsOwnCategoryInEachCategoryCell() {
		Items.user("13716000127");
		int orders = Items.table("订单", "[{\"type\":\"text\",\"name\":\"单号\",\"config\":{\"type\":\"single\"}}]");
		int lines = Items.table("明细", "[{\"type\":\"text\",\"name\":\"品名\",\"config\":{\"type\":\"single\"}},{\"type\":\"category\",\"name\":\"色\",\"config\":{\"type\":\"single\","
				+ "\"colorful\":true,\"options\":[{\"id\":1,\"name\":\"暖\",\"color\":\"c\"},{\"id\":2,\"name\":\"冷\",\"color\":\"b\"}]}},"
				+ "{\"type\":\"relation\",\"name\":\"订单\",\"config\":{\"table_id\":" + orders + ",\"type\":\"single\"}}]");
		String name = Items.fieldId(lines, 0), tone = Items.fieldId(lines, 1), relation = Items.fieldId(lines, 2);
		long a = Items.item(orders, "{\"" + Items.fieldId(orders, 0) + "\":\"A1\"}");
		for (int i = 0; i < 12; i++) {
			// Twelve lines T0 to T11 all belong to A1; only T1 has option 2 (冷), and every other
			// line has option 1 (暖).
			Items.item(lines, "{\"" + name + "\":\"T" + i + "\",\"" + tone + "\":[" + (i == 1 ? 2 : 1) + "],\"" + relation + "\":[" + a + "]}");
		}
		// thirteen columns, 色 in columns 2 and 12: row 1, column 12 and row 11, column 2 are different cells
		List<String> columns = new ArrayList<>(java.util.Collections.nCopies(13, name));
		// Column 0 and every column other than 2 and 12 show 品名; columns 2 and 12 show 色.
		columns.set(2, tone); columns.set(12, tone);
		Items.call("PUT", "v2/table/" + orders, "{\"layout_fields\":[{\"layout_field_id\":\"78\",\"type\":\"sub_table\",\"name\":\"明细\","
				+ "\"config\":{\"table_id\":" + lines + ",\"field_id\":" + relation + ",\"display_fields\":[\"" + String.join("\",\"", columns) + "\"]}}]}");
		SubTableActivity sub = Items.start(SubTableActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubTableActivity.class)
				.putExtra(SubTableActivity.EXTAR_LAYOUT_FIELD, com.bratelin.creater.table.Tables.table(orders).getLayoutFields().get(0))
				.putExtra(SubTableActivity.EXTAR_ITEM_ID, a).putExtra(SubTableActivity.EXTAR_ITEM_TITLE, "A1").putExtra(SubTableActivity.EXTAR_PARENT_TABLE_ID, orders));
		ListView rows = (ListView) sub.findViewById(android.R.id.list);
		Host.await("the order's lines", () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 12);
		// Builds the view at adapter position 1 without a convertView and collects its texts.
		String second = com.bratelin.dashboard.Dashboards.texts(rows.getAdapter().getView(1, null, rows));
		// The row for T1 opens with 2, then T1 twice, then 冷 for column 2, and it ends with 冷 for
		// column 12; any 暖 would be another row's category in one of its cells.
		assertTrue(second, second.startsWith("2|T1|T1|冷|") && second.endsWith("|冷|") && !second.contains("暖"));
	}

	@Test
	public void showsATablesItemsAsASpaceTab() {
		// Pauses Robolectric's Choreographer, so frame callbacks are not run by themselves during
		// this test.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		int table = threeItems("13716000119");
		// A navigation entry of type table for this space makes the table the second page of the
		// home view pager.
		apiserver.ApiServer.get().addNavigation(Items.spaceId, "客户", "table", "{\"table_id\":" + table + ",\"app_id\":0}");
		MainActivity main = com.bratelin.fragments.main.Spaces.main();
		Host.await("the table's tab", () -> com.bratelin.fragments.main.Spaces.pages(main) != null && com.bratelin.fragments.main.Spaces.pages(main).getCount() == 2);
		((android.support.v4.view.ViewPager) com.bratelin.fragments.main.Spaces.home(main).getView().findViewById(R.id.view_pager)).setCurrentItem(1);
		android.view.View tab = com.bratelin.fragments.main.Spaces.pages(main).getItem(1).getView();
		// The tab's page shows the count of three items and the titles 甲 and 乙.
		Host.await("the tab's items", () -> showing(tab, "(3 items)") != null && showing(tab, "甲") != null && showing(tab, "乙") != null);
	}

	/** Chooses the saved view from the list's views menu; the list then shows these items. */
	private static void choose(ItemListActivity list, String view, String... items) {
		android.view.View root = list.getWindow().getDecorView();
		list.findViewById(R.id.rl_item_list_filter_menu).performClick();
		Host.await("the views menu", () -> showing(root, view) != null);
		android.view.View row = showing(root, view);
		// Climbs from the matching TextView to the row whose parent is the menu's ListView and
		// clicks that row.
		while (!(row.getParent() instanceof ListView)) {
			row = (android.view.View) row.getParent();
		}
		row.performClick();
		Host.await("the view's items", () -> titles(list).equals(Arrays.asList(items)));
	}

	/** Chooses the saved view and opens its filter for editing. */
	private static ItemListFilterActivity editView(ItemListActivity list, String view, String... items) {
		choose(list, view, items);
		android.view.View root = list.getWindow().getDecorView();
		// The views menu is opened a second time, after the choice, so that it offers 编辑 for the
		// chosen view.
		list.findViewById(R.id.rl_item_list_filter_menu).performClick();
		Host.await("the view's edit button", () -> showing(root, "编辑") != null);
		showing(root, "编辑").performClick();
		ItemListFilterActivity screen = Items.start(ItemListFilterActivity.class, shadowOf(list).getNextStartedActivity());
		// The delete button on the filter screen marks it as editing a saved view and not a fresh
		// filter.
		Host.await("the view's filter", () -> screen.findViewById(R.id.view_filter_custom_delete) != null);
		return screen;
	}

	@Test
	public void editsASavedViewsFilterAndDeletesTheView() {
		ItemListActivity list = three("13716000120");
		int table = list.getIntent().getIntExtra(ItemListActivity.PARAM_KEY_TABLE_ID, 0);
		ItemListFilterActivity screen = editView(list, "多", "乙");
		ExpandableListView fields = (ExpandableListView) screen.findViewById(R.id.listView);
		Host.await("the fields", () -> fields.getExpandableListAdapter() != null && fields.getExpandableListAdapter().getGroupCount() == 7);
		fields.setSelectedGroup(6);
		Host.await("the number field", () -> showing(fields, "数量") != null);
		fields.performItemClick(showing(fields, "数量"), fields.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(6)), 0);
		Host.await("the number's range", () -> screen.findViewById(R.id.view_filter_number_min) != null);
		((EditText) screen.findViewById(R.id.view_filter_number_min)).setText("1");
		((EditText) screen.findViewById(R.id.view_filter_number_max)).setText("3");
		screen.findViewById(R.id.dialog_header_right).performClick();
		// OK on an edited view asks for a name in a dialog; saving renames 多 to 少.
		android.app.Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.dialog_edit_name)).setText("少");
		name.findViewById(R.id.dialog_save).performClick();
		Host.await("the renamed view", () -> Items.call("GET", "v2/views/table/" + table + "/private", null).toString().contains("少"));
		// Index 0 here: the table's one private view, renamed.
		int view = Items.call("GET", "v2/views/table/" + table + "/private", null).getAsJsonArray().get(0).getAsJsonObject().get("view_id").getAsInt();
		ItemListActivity byView = open(table, view);
		Host.await("the view's new items", () -> titles(byView).equals(Arrays.asList("甲", "丙")));

		// Opens a fresh list on the whole table, chooses 少 through the menu, and deletes the view
		// from its filter screen.
		editView(open(table, 0), "少", "甲", "丙").findViewById(R.id.view_filter_custom_delete).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmation, the table has no private views left.
		Host.await("the view deleted", () -> Items.call("GET", "v2/views/table/" + table + "/private", null).getAsJsonArray().size() == 0);
	}
}
