/*
 * Tests the notification centre tab. A second account, driven through the server's web API,
 * invites the signed-in user to a space and makes them owner of an item in a two-field table;
 * these actions produce the notifications the pages list. Helpers flatten the visible texts of a
 * view tree, reach a page's list through the ViewPager, and tap a row by its text. The tests
 * compare what is shown with the server's unread count and check what tapping each kind of
 * notification opens or changes. Before each test, the fragment's static page list is reset by
 * reflection.
 */
package com.bratelin.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.Web;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationGroupFragmentTest {

	/** The centre keeps its pages in static fields, which a shell an earlier test left open would lend to this one. */
	@Before
	public void dropThePagesOfEarlierShells() throws ReflectiveOperationException {
		// The field is static, so it is read from the class and set with a null receiver.
		java.lang.reflect.Field pages = NotificationGroupFragment.class.getDeclaredField("mFragmentList");
		pages.setAccessible(true);
		pages.set(null, null);
	}

	/**
	 * Walks the tree depth-first and includes only VISIBLE views. A hidden group hides its whole
	 * subtree. Each TextView's text is followed by '|', so a visible row holding TextViews "A"
	 * then "B" yields "A|B|".
	 */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				out.append(((TextView) v).getText()).append('|');
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.append(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}

	/** The list of the notification centre's page (0 all, 1 unread, 2 transactions) once it shows rows. */
	static ListView page(MainActivity main, int index) {
		// A one-element array lets the polling lambda hand the list out, because captured locals
		// must be effectively final.
		ListView[] list = new ListView[1];
		Host.await("page " + index, () -> {
			for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof NotificationGroupFragment && f.getView() != null) {
					ViewPager pager = (ViewPager) f.getView().findViewById(R.id.view_pager);
					// The current item is set again on each poll, so the pager keeps the wanted
					// page selected while its fragment is created.
					pager.setCurrentItem(index);
					View tab = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
					// The page's view stays null until its fragment is created; a null list keeps
					// the wait going.
					list[0] = tab == null ? null : (ListView) tab.findViewById(android.R.id.list);
				}
			}
			// The page is ready only once the list has laid-out child views. An adapter with rows
			// but no children does not yet count.
			return list[0] != null && list[0].getChildCount() > 0;
		});
		return list[0];
	}

	/** A user whom another one added to a space "Sales" and named as owner of the deal "Big deal"; the centre of the first. */
	static MainActivity centre(String phone, String other) {
		// The choreographer is paused before the shell is built, and any earlier session is logged
		// out so the sign-in below is the only one.
		ShadowChoreographer.setPaused(true);
		com.bratelin.manager.AuthorizationManager.getInstance().logout();
		Intent intent = Host.signIn(phone, "secret");
		ApiServer.get().register(other, "secret", "Lee");
		Web lee = new Web(other, "secret");
		// The other account creates the space, so the invite sent next comes from that account.
		long space = lee.id("v2/space", "{'name':'Sales'}", "space_id");
		lee.call("POST", "v2/space/" + space + "/member/invite", "{'account':'" + phone + "'}");
		com.google.gson.JsonObject deals = lee.post("v2/table/space/" + space, "{'name':'Deals','icon':{'id':'601','color':'blue'},"
				+ "'fields':[{'type':'text','name':'Title'},{'type':'user','name':'Owner'}]}");
		// The response lists the fields in the order they were declared: index 0 is the text field
		// and index 1 is the user field.
		String title = deals.getAsJsonArray("fields").get(0).getAsJsonObject().get("field_id").getAsString();
		String owner = deals.getAsJsonArray("fields").get(1).getAsJsonObject().get("field_id").getAsString();
		// The user field holds the signed-in user's id, which the server looks up from a token of
		// a fresh session for that phone.
		lee.post("v2/item/table/" + deals.get("table_id"), "{'fields':{'" + title + "':'Big deal','" + owner + "':["
				+ ApiServer.get().userOf(new Web(phone, "secret").token()) + "]}}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The tab is opened only after all server state exists, so its first load lists both
		// notifications.
		main.findViewById(R.id.main_tab_notification).performClick();
		return main;
	}

	@Test
	public void showsReadsAndReadsAllTheNotifications() {
		MainActivity main = centre("13900005601", "13900005602");
		Web me = new Web("13900005601", "secret");
		ListView all = page(main, 0);
		String shown = texts(all);
		// (?s) lets .* run across line breaks. The invite row's text and the text of its button
		// are expected joined by a newline and closed by '|'. The flattened text is passed as the
		// failure message.
		assertTrue(shown, shown.matches("(?s).*Lee\\|.*将你添加为 Big deal 的 Owner\\|.*Deals\\|.*") && shown.contains("将你加入 Sales 工作区\n接受邀请|"));
		// Both notifications start unread. getChildCount counts the rows laid out, not the
		// adapter's rows.
		assertEquals(2, page(main, 1).getChildCount());
		String trans = texts(page(main, 2));
		// The transactions page lists the item notification but not the space invite.
		assertTrue(trans, trans.contains("Big deal") && !trans.contains("Sales 工作区"));
		assertEquals(2, me.call("GET", "v2/notification/count", null).getAsJsonObject().get("unread_count").getAsInt());

		tap(page(main, 0), "Big deal");
		// The wait is up to 2000; the tapped item notification must start ItemActivity.
		Intent item = Host.nextStartedActivity(2000);
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
		// The server's unread count drops from 2 to 1 after a single tap.
		Host.await("one read", () -> me.call("GET", "v2/notification/count", null).getAsJsonObject().get("unread_count").getAsInt() == 1);

		shadowOf(main).clickMenuItem(R.id.menu_notification_group_all_read);
		// After the menu action, the count must reach 0 while the all page still shows rows.
		Host.await("all read", () -> me.call("GET", "v2/notification/count", null).getAsJsonObject().get("unread_count").getAsInt() == 0);
		assertFalse(texts(page(main, 0)).isEmpty());

		ListView unread = page(main, 1);
		// The empty view is looked up two parents above the list, in the page's layout. The
		// refresh below reloads the pages.
		View empty = ((View) unread.getParent().getParent()).findViewById(android.R.id.empty);
		((NotificationGroupFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
		Host.await("no unread left", () -> empty.getVisibility() == View.VISIBLE && texts(empty).contains(main.getString(R.string.no_unread_message)));
		// No unread row is left in the adapter, and the list's texts serve as the failure message.
		assertEquals(texts(unread), 0, unread.getAdapter().getCount());
	}

	/** The row of the list whose texts hold the given text, shown on screen or not. */
	static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter with a null convertView, so rows not laid out on
			// screen are found too.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				// The position is passed as both position and id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		// The failure names the text sought and everything the list shows.
		throw new AssertionError(text + " not in " + texts(list));
	}

	@Test
	public void aTappedNotificationAcceptsOpensOrShowsWhatItTells() {
		// The centre starts with the invite and item notifications. A third account then creates a
		// company and adds the signed-in user's phone as a member.
		MainActivity main = centre("13900005703", "13900005705");
		ApiServer.get().register("13900005704", "secret", "Kim");
		long acme = ApiServer.get().addCompany("13900005704", "Acme");
		new Web("13900005704", "secret").post("v2/company_member/company/" + acme, "{'name':'Me','phone':'13900005703'}");
		Web me = new Web("13900005703", "secret");
		// Turning the daily paper on for this user leads to the daily-paper notification awaited
		// below.
		me.call("PUT", "v2/user?send_daily_paper=true", null);
		main.findViewById(R.id.main_tab_workspace).performClick();
		main.findViewById(R.id.main_tab_notification).performClick();
		((NotificationGroupFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
		// Its arrival is awaited after the tab switch and the refresh.
		Host.await("the daily paper", () -> texts(page(main, 0)).contains("表格日报"));

		tap(page(main, 0), "Acme");
		// Tapping the company notification selects the work-space tab, and the company then
		// appears in the user's company list on the server.
		Host.await("the company's work space", () -> main.findViewById(R.id.main_tab_workspace).isSelected());
		assertTrue(me.call("GET", "v2/companies", null).toString().contains("Acme"));

		main.findViewById(R.id.main_tab_notification).performClick();
		tap(page(main, 0), "表格日报");
		Intent paper = Host.nextStartedActivity(2000);
		assertEquals(com.bratelin.ui.activity.DailyPaperActivity.class.getName(), paper.getComponent().getClassName());
		// The date extra must equal today formatted as yyyy-MM-dd in the JVM's default time zone.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), paper.getStringExtra("EXTRA_KEY_DATE"));

		tap(page(main, 0), "Sales 工作区");
		assertTrue(main.findViewById(R.id.main_tab_workspace).isSelected());
		// Tapping the space invite selects the work-space tab and stores the joined space's id,
		// which is the first entry of the joined list, as the default space.
		assertEquals(String.valueOf(me.call("GET", "v2/spaces/joined", null).getAsJsonArray().get(0).getAsJsonObject().get("space_id").getAsLong()),
				com.bratelin.base.App.getInstance().getSettings().DEDAULT_SPACE.getValue());

		long mine = me.id("v2/space", "{'name':'Mine'}", "space_id");
		// Starting a sync on a space of the user's own produces a sync-finished notification.
		// Tapping it makes that space the default.
		me.call("POST", "v2/table/space/" + mine + "/sync_from", null);
		main.findViewById(R.id.main_tab_notification).performClick();
		((NotificationGroupFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
		Host.await("the finished sync", () -> texts(page(main, 0)).contains("Mine 数据同步完成"));
		tap(page(main, 0), "Mine 数据同步完成");
		assertTrue(main.findViewById(R.id.main_tab_workspace).isSelected());
		assertEquals(String.valueOf(mine), com.bratelin.base.App.getInstance().getSettings().DEDAULT_SPACE.getValue());

		com.google.gson.JsonObject tasks = me.post("v2/table/space/" + mine, "{'name':'Tasks','icon':{'id':'601','color':'blue'},"
				+ "'fields':[{'type':'text','name':'Title'},{'type':'date','name':'Due'}]}");
		String due = tasks.getAsJsonArray("fields").get(1).getAsJsonObject().get("field_id").getAsString();
		long call = me.id("v2/item/table/" + tasks.get("table_id"), "{'fields':{'" + tasks.getAsJsonArray("fields").get(0).getAsJsonObject()
				.get("field_id").getAsString() + "':'Call Kim','" + due + "':'2026-12-20'}}", "item_id");
		// An app reminder on the due field gives a row that shows the title, a newline and the
		// field name with its value.
		ApiServer.get().remind("13900005703", call, due, "app");
		main.findViewById(R.id.main_tab_notification).performClick();
		((NotificationGroupFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
		Host.await("the reminder", () -> texts(page(main, 0)).contains("Call Kim\nDue : 2026-12-20|"));
		tap(page(main, 0), "Call Kim");
		Intent table = Host.nextStartedActivity(2000);
		assertEquals(com.bratelin.ui.activity.ItemListActivity.class.getName(), table.getComponent().getClassName());
		// The table id is an int extra; 0 is only the default used when the extra is missing.
		assertEquals(tasks.get("table_id").getAsInt(), table.getIntExtra("tableId", 0));
	}
}
