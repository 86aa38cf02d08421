/*
 * Exercises the item detail screen. The tests cover showing a record's fields, editing a category
 * field through the picker screen, deleting, commenting with a mention, following, history with a
 * revision diff, sharing a link, and opening by id alone or after the activity is recreated. Most
 * tests call open, which sets the user by phone, creates a table from FIELDS with one item, and
 * reaches that item through its table's list as a tap would. Child screens are built from the
 * intents the item screen starts, and their results are handed back through receiveResult. The
 * static item field holds the id of the last created item, and the checks read the server's copy
 * of it through Items.call and Items.item.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class ItemActivityTest {

	/**
	 * The fields are, in order: a single-line text, a number shown with the unit 件 after the
	 * value, and a single-choice category with options 1 新 and 2 旧. open fills them with 桌子, 12
	 * and [2], so the screen shows 12件 and 旧.
	 */
	static final String FIELDS = "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},{\"type\":\"number\",\"name\":\"数量\",\"config\":{\"display_mode\":\"number\",\"unit_name\":\"件\",\"unit_position\":\"surfix\"}},"
			+ "{\"type\":\"category\",\"name\":\"状态\",\"config\":{\"type\":\"single\",\"options\":[{\"id\":1,\"name\":\"新\"},{\"id\":2,\"name\":\"旧\"}]}}]";

	/** Opens the item from its table's list, as a tap on its row does. */
	static ItemActivity openFromList(int table) {
		// A bare activity starts the list, and the intent it sent builds the list screen. Row 1 is
		// tapped once the adapter has more than one row, and that tap must start the item screen,
		// whose intent is then used to start it.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ItemListActivity.startForOpenTable(caller, table);
		ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		Host.await("the list", () -> rows.getAdapter().getCount() > 1);
		rows.performItemClick(rows.getChildAt(1), 1, rows.getAdapter().getItemId(1));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), open.getComponent().getClassName());
		return Items.start(ItemActivity.class, open);
	}

	/**
	 * Id of the item the current test created, set by open and by the tests that create their own;
	 * it is static, so each test overwrites it.
	 */
	static long item;

	static ItemActivity open(String phone) {
		Items.user(phone);
		int table = Items.table("订单", FIELDS);
		// The JSON maps each field id, looked up by position, to its value. The category takes a
		// list of option ids, so [2] selects 旧.
		item = Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":\"桌子\",\"" + Items.fieldId(table, 1) + "\":12,\"" + Items.fieldId(table, 2) + "\":[2]}");
		ItemActivity screen = openFromList(table);
		Host.await("the fields", () -> Items.shown(screen).contains("桌子"));
		return screen;
	}

	@Test
	public void showsAnItemAndEditsAFieldInPlace() {
		ItemActivity screen = open("13716000201");
		String shown = Items.shown(screen);
		assertTrue(shown, shown.contains("12件") && shown.contains("旧"));

		// Row 0 in the picker is the first option, 新. The picker's result is passed back, and the
		// server's copy of the item must then hold that option's name.
		screen.findViewById(R.id.category).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ItemCategoryActivity category = Robolectric.buildActivity(ItemCategoryActivity.class, pick).setup().get();
		ListView options = (ListView) category.findViewById(android.R.id.list);
		options.performItemClick(options.getChildAt(0), 0, 0);
		assertTrue(category.isFinishing());
		shadowOf(screen).receiveResult(pick, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		Host.await("the new option stored", () -> Items.item(item).toString().contains("\"name\":\"新\""));
		assertTrue(Items.shown(screen).contains("新"));
	}

	@Test
	public void aFieldEditTheServerRefusesShowsTheErrorAndTheSavedValue() {
		ItemActivity screen = open("13716000210");
		// The item is deleted on the server first, so the category save fails. The screen must
		// then show the server's error and keep showing 旧 rather than the picked 新.
		Items.call("DELETE", "v2/item/" + item, null);
		screen.findViewById(R.id.category).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ItemCategoryActivity category = Robolectric.buildActivity(ItemCategoryActivity.class, pick).setup().get();
		ListView options = (ListView) category.findViewById(android.R.id.list);
		options.performItemClick(options.getChildAt(0), 0, 0);
		shadowOf(screen).receiveResult(pick, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		Host.await("the failure shown", () -> "数据不存在".equals(ShadowToast.getTextOfLatestToast()));
		String shown = Items.shown(screen);
		assertTrue(shown, shown.contains("旧") && !shown.contains("新"));
	}

	@Test
	public void deletesAnItemAfterConfirming() {
		ItemActivity screen = open("13716000202");
		shadowOf(screen).clickMenuItem(R.id.action_delete);
		// The right-hand dialog button confirms the delete. The screen must then finish with
		// RESULT_DELETE, and Items.item must find nothing on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		Host.await("the item deleted", screen::isFinishing);
		assertEquals(ItemActivity.RESULT_DELETE, shadowOf(screen).getResultCode());
		assertNull(Items.item(item));
	}

	@Test
	public void commentsWithAMention() {
		ItemActivity screen = open("13716000203");
		screen.findViewById(R.id.choice_user).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ItemUserActivity users = Items.start(ItemUserActivity.class, pick);
		assertEquals("Search members", String.valueOf(((SearchView) users.findViewById(R.id.search_view)).getQueryHint()));
		ListView members = (ListView) users.findViewById(android.R.id.list);
		Host.await("the space's members", () -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
		// The first member of the space is picked, and its mention is expected to be the signed-in
		// user, as the stored comment below shows.
		members.performItemClick(members.getChildAt(0), 0, 0);
		shadowOf(users).clickMenuItem(R.id.action_confirm);
		shadowOf(screen).receiveResult(pick, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
		EditText comment = (EditText) screen.findViewById(R.id.footer_bar_comment_edit);
		assertFalse(String.valueOf(comment.getHint()), String.valueOf(comment.getHint()).contains("user://"));
		comment.append(" 请看");
		// The submit control is found by its label text inside the submit area, since find matches
		// any TextView, buttons included.
		find(screen.findViewById(R.id.submit_area), screen.getString(R.string.submit)).performClick();
		Host.await("the comment stored", () -> Items.call("GET", "v2/comments/item/" + item, null).getAsJsonArray().size() == 1);
		String content = Items.call("GET", "v2/comments/item/" + item, null).getAsJsonArray().get(0).getAsJsonObject().get("content").getAsString();
		// The stored content holds the mention as a link to the signed-in user's id, followed by
		// the typed text after a space.
		assertEquals("<a href=\"user://" + Items.me + "\">@User 13716000203</a> 请看", content);
	}

	/**
	 * Opens the followers list and waits until its header reads before, then taps follow. Once
	 * that screen finishes, its result is handed back, and the item screen's count must then read
	 * shown.
	 */
	private static void follow(ItemActivity screen, String before, String shown) {
		screen.findViewById(R.id.follower_number).performClick();
		Intent followers = shadowOf(screen).getNextStartedActivity();
		ItemFollowersActivity list = Items.start(ItemFollowersActivity.class, followers);
		Host.await("the followers", () -> ((TextView) list.findViewById(R.id.dialog_header_title)).getText().toString().equals(before));
		list.findViewById(R.id.follow).performClick();
		Host.await("the follow changed", list::isFinishing);
		shadowOf(screen).receiveResult(followers, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(shown, ((TextView) screen.findViewById(R.id.follower_number)).getText().toString());
	}

	@Test
	public void followsAndUnfollows() {
		ItemActivity screen = open("13716000204");
		// The count goes from 0 to 1 and back to 0, and the server's followed flag is checked
		// after each change.
		follow(screen, "0人关注", "1人关注");
		assertTrue(Items.item(item).get("followed").getAsBoolean());
		follow(screen, "1人关注", "0人关注");
		assertFalse(Items.item(item).get("followed").getAsBoolean());
	}

	@Test
	public void theFollowersOfAnItemDeletedMeanwhileShowTheLoadFailure() {
		ItemActivity screen = open("13716000208");
		// The item is removed before the followers screen loads, so that screen's load must fail
		// and show its failure toast.
		Items.call("DELETE", "v2/item/" + item, null);
		screen.findViewById(R.id.follower_number).performClick();
		Items.start(ItemFollowersActivity.class, shadowOf(screen).getNextStartedActivity());
		Host.await("the failure shown", () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Depth-first search of the view tree that returns the first TextView whose text contains the
	 * given text. A view is tested before its children, and the result is null when nothing
	 * matches.
	 */
	private static TextView find(android.view.View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void showsTheHistoryAndARevisionsDiff() {
		Items.user("13716000205");
		int table = Items.table("说明", "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},{\"type\":\"text\",\"name\":\"备注\",\"config\":{\"type\":\"rich\"}}]");
		String note = Items.fieldId(table, 1);
		// The item is created and then changed by a PUT to its rich-text field. This gives the
		// history both an add entry and a change entry, and gives the diff 旧话 and 新话 to compare.
		item = Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":\"甲\",\"" + note + "\":\"旧话\"}");
		Items.call("PUT", "v2/item/" + item, "{\"fields\":{\"" + note + "\":\"新话\"}}");
		ItemActivity screen = openFromList(table);
		Host.await("the item", () -> Items.shown(screen).contains("甲"));
		screen.findViewById(R.id.icon_stream).performClick();
		Host.await("the history", () -> find(screen.getWindow().getDecorView(), "查看具体修改内容") != null);
		String history = Items.shown(screen);
		// With | between the shown texts, the pattern requires the add entry, then one segment
		// with no |, then the item_create text, in that order. The (?s) flag lets .* cross line
		// breaks.
		assertTrue(history, history.contains("|User 13716000205 修改了 说明 的数据|")
				&& history.matches("(?s).*\\|User 13716000205 添加了 说明 的数据\\|[^|]*\\|" + screen.getString(R.string.item_create) + "\\|.*"));
		find(screen.getWindow().getDecorView(), "查看具体修改内容").performClick();
		Intent diff = shadowOf(screen).getNextStartedActivity();
		ItemDiffActivity page = Items.start(ItemDiffActivity.class, diff);
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webView_itemDiff);
		Host.await("the diff", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The diff page loads HTML data in which the old text must be wrapped in del and the new
		// text in ins.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<del>旧话</del><ins>新话</ins>"));
	}

	/**
	 * Opens the share dialog from the menu, waits until it shows, and taps the app cell at the
	 * given position in its grid.
	 */
	private static void shareThrough(ItemShareActivity share, int app) {
		shadowOf(share).clickMenuItem(R.id.action_share);
		Host.await("the share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_shared_app);
		apps.performItemClick(apps.getChildAt(app), app, app);
	}

	@Test
	public void sharesAnItemsLink() {
		ItemActivity screen = open("13716000206");
		shadowOf(screen).clickMenuItem(R.id.action_share);
		ItemShareActivity share = Items.start(ItemShareActivity.class, shadowOf(screen).getNextStartedActivity());
		// The test waits until the update option is enabled and the view-only option is checked,
		// then switches to view and update before sharing.
		Host.await("the share settings", () -> share.findViewById(R.id.radio_share_view_update).isEnabled()
				&& ((RadioGroup) share.findViewById(R.id.radio_group_item_share_permission)).getCheckedRadioButtonId() == R.id.radio_share_view);
		((RadioGroup) share.findViewById(R.id.radio_group_item_share_permission)).check(R.id.radio_share_view_update);
		// The toast from cell 2 is checked for that app's name, and the server's share link must
		// then carry the view_and_update permission.
		shareThrough(share, 2);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("QQ"));
		JsonObject link = Items.call("GET", "v2/item_share/item/" + item, null).getAsJsonObject();
		assertEquals("view_and_update", link.get("permission").getAsString());

		// Cell 3 copies the link, so the clipboard must hold exactly the url the server reports
		// for the item's share.
		shareThrough(share, 3);
		ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link.get("url").getAsString(), clipboard.getText().toString());
	}

	@Test
	public void opensAWarehouseItemByItsIdAlone() {
		Items.user("13716000207");
		int table = Items.table("订单", FIELDS);
		item = Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":\"桌子\"}");
		// Only the item id and a table type code of 3 are put in the intent, with no table id, so
		// the screen has to load the item from its id alone.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class)
				.putExtra(ItemActivity.EXTRA_ITEM_ID, (int) item).putExtra(ItemActivity.EXTRA_TABLE_TYPE_CODE, 3);
		ItemActivity screen = Items.start(ItemActivity.class, open);
		Host.await("the fields", () -> Items.shown(screen).contains("桌子"));
	}

	@Test
	public void aRecreatedItemShowsOneCommentPane() {
		Items.user("13716000209");
		int table = Items.table("订单", FIELDS);
		item = Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":\"桌子\"}");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class).putExtra(ItemActivity.EXTRA_ITEM_ID, (int) item);
		ActivityController<ItemActivity> controller = Robolectric.buildActivity(ItemActivity.class, open).setup();
		Host.await("the fields", () -> Items.shown(controller.get()).contains("桌子"));
		// recreate rebuilds the activity, and the fields must show again before the comment pane
		// is counted.
		ItemActivity screen = controller.recreate().get();
		Host.await("the fields again", () -> Items.shown(screen).contains("桌子"));
		// Null entries in the fragment list are skipped, and exactly one fragment may sit in the
		// fl_comment container after recreation.
		assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.getId() == R.id.fl_comment).count());
	}
}
