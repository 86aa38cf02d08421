/*
 * Tests for the main screen's tables page, driven end to end under Robolectric. Each test signs
 * in, creates a space and its tables through the Tables and Spaces helpers, opens MainActivity and
 * finds the page's RecyclerView with tables(). It then acts through clicks, activity results or
 * synthetic MotionEvents, and checks the started intents, dialogs, views and the tables that
 * Tables.ofSpace reports. touch and pause move the app's clock forward by polling through
 * Host.await, and answersLand waits for outstanding answers after every test so that none reaches
 * the next test's app.
 */
package com.bratelin.dashboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.adapter.recyclertablelist.RecyclerTableListAdapter;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.CreateTableActivity;
import com.bratelin.creater.table.Tables;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.model2.Notice;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceTable;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.ManageTableActivity;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.SpaceFeedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpaceTablesFragmentTest {

	/**
	 * Polls until recycler_view is in the activity's view tree, then returns it, so callers never
	 * get null from a page that is still being built.
	 */
	private static RecyclerView tables(MainActivity main) {
		Host.await("the tables page", () -> main.findViewById(R.id.recycler_view) != null);
		return (RecyclerView) main.findViewById(R.id.recycler_view);
	}

	/**
	 * Keeps the order Tables.ofSpace returns, so indexOf gives a table's position and contains
	 * tells whether it still exists.
	 */
	private static List<String> names(int spaceId) {
		List<String> names = new ArrayList<>();
		for (SpaceTable t : Tables.ofSpace(spaceId)) {
			names.add(t.getName());
		}
		return names;
	}

	/**
	 * Down time and event time are both the current uptime, so each call sends its own gesture
	 * step, and the 50 ms pause lets the looper handle that step and its timers before the next
	 * one.
	 */
	private static void touch(RecyclerView list, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		pause(50);
	}

	/** Runs the main looper through millis of the app's clock. */
	private static void pause(long millis) {
		long until = SystemClock.uptimeMillis() + millis;
		Host.await("the app's clock", () -> SystemClock.uptimeMillis() >= until);
	}

	/** Answers still on their way land in this test, not in the next one's app. */
	@After
	public void answersLand() {
		Host.await("the app's answers", Host::answered);
	}

	/**
	 * Publishing the notice before sign-in lets the page's header show it, and Spaces.rows waits
	 * until a row with that text appears.
	 */
	@Test
	public void thePageShowsTheNoticeTheFeedLineAndTheTables() {
		ApiServer.get().publishNotice("表格市场上新了", "新功能", "www.app.example/market");
		Spaces.signIn();
		int space = Tables.space("项目部");
		Tables.create(space, "客户");
		int orders = Tables.create(space, "订单");
		MainActivity main = Spaces.main();
		RecyclerView list = tables(main);
		Spaces.rows(list, "表格市场上新了");
		TextView line = (TextView) list.findViewById(R.id.tv_content_one);
		// the line ticks through the feed every 4.8 s of the app's clock: the latest entry is back within three ticks
		assertTrue(Host.waitFor(60000, () -> line.isShown() && String.valueOf(line.getText()).endsWith("创建了表格 订单")));
		// the next line slides in where the line slides out
		assertEquals(list.findViewById(R.id.layout_feed_one).getTop(), list.findViewById(R.id.layout_feed_two).getTop());
		// back from the + button's new table while the line slides: the page reloads, its stored feed answers empty first
		main.findViewById(R.id.add_app_fab).performClick();
		// Takes the intent the + button started; it is answered by hand later, because Robolectric
		// does not run the started screen.
		Intent create = Host.nextStartedActivity(2000);
		// The table is created directly while the form is notionally open, so the reload after
		// RESULT_OK must list it.
		Tables.create(space, "发票");
		View one = list.findViewById(R.id.layout_feed_one);
		// Strictly between 0 and minus the height means the line is partway through its slide, not
		// at rest at either end.
		Host.await("the line sliding", () -> one.getTranslationY() < 0 && one.getTranslationY() > -one.getHeight());
		// Delivers the form's result in the middle of the slide, which makes the page reload while
		// the animation runs.
		shadowOf(main).receiveResult(create, Activity.RESULT_OK, null);
		Spaces.rows(list, "发票");

		Spaces.rows(list, "订单").get(0).performClick();
		Intent table = Host.nextStartedActivity(2000);
		assertEquals(ItemListActivity.class.getName(), table.getComponent().getClassName());
		// 0 is the default when the extra is missing, so the assertion checks that the row passed
		// the real id of 订单.
		assertEquals(orders, table.getIntExtra("tableId", 0));

		list.findViewById(R.id.feed_more).performClick();
		Intent feed = Host.nextStartedActivity(2000);
		assertEquals(SpaceFeedActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals(space, feed.getIntExtra("intentSpaceId", 0));

		list.findViewById(R.id.close).performClick();
		assertTrue(!list.findViewById(R.id.header_container_notice).isShown());
		// Fetches the notices through Tables.net and polls until the answer is null, the state
		// this test expects once the notice is read.
		Host.await("the notice read", () -> Tables.<Notice>net((ok, error) -> Bratelin.noticeHelper.getAll(ok)) == null);

		// opened again while the app's copy of the spaces is being rewritten: the server answers "not modified"
		DBManager.getInstance().deleteAllSpace();
		// A fresh MainActivity must still list 订单 after the local spaces are deleted.
		Spaces.rows(tables(Spaces.main()), "订单");
	}

	/** Opens the table from the page and its settings from the table's menu; asked gets the page's and the table's intents. */
	private static void settings(MainActivity main, String name, ItemListActivity[] table, ManageTableActivity[] hub, Intent[] asked) {
		Spaces.rows(tables(main), name).get(0).performClick();
		asked[0] = Host.nextStartedActivity(2000);
		// Builds the table screen from the recorded intent, because a started activity is only
		// recorded under Robolectric.
		table[0] = Robolectric.buildActivity(ItemListActivity.class, asked[0]).setup().get();
		// the menu shows Manage table once the table has loaded (and is the one the settings screen takes)
		Host.await("the table's menu", () -> shadowOf(table[0]).getOptionsMenu() != null
				&& shadowOf(table[0]).getOptionsMenu().findItem(R.id.menu_table_manage).isVisible());
		shadowOf(table[0]).clickMenuItem(R.id.menu_table_manage);
		// asked[1] holds the settings intent, which the table screen later receives its result
		// for.
		asked[1] = shadowOf(table[0]).getNextStartedActivity();
		hub[0] = Robolectric.buildActivity(ManageTableActivity.class, asked[1]).setup().get();
	}

	@Test
	public void aTableRenamedOrDeletedFromItsSettingsChangesThePage() {
		Spaces.signIn();
		int space = Tables.space("门店");
		Tables.create(space, "订单");
		Tables.create(space, "客户");
		MainActivity main = Spaces.main();
		// Single-element arrays let settings hand back the activities it builds.
		ItemListActivity[] table = new ItemListActivity[1];
		ManageTableActivity[] hub = new ManageTableActivity[1];
		Intent[] asked = new Intent[2];
		settings(main, "订单", table, hub, asked);
		hub[0].findViewById(R.id.single_container_edit_table).performClick();
		Intent edit = shadowOf(hub[0]).getNextStartedActivity();
		CreateTableActivity form = Robolectric.buildActivity(CreateTableActivity.class, edit).setup().get();
		EditText name = (EditText) form.findViewById(R.id.et_table_name);
		// Waits until the form is filled with the current name before editing it.
		Host.await("the table to edit", () -> "订单".equals(name.getText().toString()));
		name.setText("订单2024");
		shadowOf(form).clickMenuItem(R.id.menu_commit);
		// The commit finishes the form only after the rename is answered, so this waits on
		// isFinishing.
		Host.await("the table renamed", form::isFinishing);
		// Results are passed back up the chain one step at a time, form to settings, settings to
		// table, table to page, each with the result code the child set.
		shadowOf(hub[0]).receiveResult(edit, shadowOf(form).getResultCode(), null);
		hub[0].onBackPressed();
		shadowOf(table[0]).receiveResult(asked[1], shadowOf(hub[0]).getResultCode(), null);
		table[0].onBackPressed();
		shadowOf(main).receiveResult(asked[0], shadowOf(table[0]).getResultCode(), null);
		Spaces.rows(tables(main), "订单2024");
		// the renamed table's settings reload it into the shared AppConstants.sTable: that lands before the next table opens
		Host.await("the app's answers", Host::answered);

		settings(main, "客户", table, hub, asked);
		hub[0].findViewById(R.id.rl_delete_table).performClick();
		// Confirms the delete dialog.
		Spaces.answer(null);
		Host.await("the table deleted", hub[0]::isFinishing);
		shadowOf(table[0]).receiveResult(asked[1], shadowOf(hub[0]).getResultCode(), null);
		// The deletion result closes the table screen as well.
		assertTrue(table[0].isFinishing());
		shadowOf(main).receiveResult(asked[0], shadowOf(table[0]).getResultCode(), null);
		Host.await("the table gone from the page",
				() -> ((RecyclerTableListAdapter) tables(main).getAdapter()).getItems().stream().noneMatch(t -> "客户".equals(t.getName())));
	}

	@Test
	public void anAdminDragsATableToANewPlaceAndSwipesOneAway() {
		Spaces.signIn();
		int space = Tables.space("仓库");
		Tables.create(space, "入库");
		Tables.create(space, "出库");
		Tables.create(space, "盘点");
		MainActivity main = Spaces.main();
		RecyclerView list = tables(main);
		View first = Spaces.rows(list, "入库").get(0);
		View last = Spaces.rows(list, "盘点").get(0);
		// Every drag runs down the horizontal middle of the first row.
		float x = first.getWidth() / 2f;
		// Down followed by a 1 s pause acts as a long press, which starts the drag.
		touch(list, MotionEvent.ACTION_DOWN, x, first.getTop() + 5);
		pause(1000);
		// onto the header row: no drop target, the order stays
		for (float y = first.getTop() + 5; y >= -20; y -= 10) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, x, -20);
		pause(1000);
		// Position 1 is the first table's place, because position 0 is the header row, so an
		// unchanged order puts 入库 there.
		assertEquals(1, list.getChildAdapterPosition(Spaces.rows(list, "入库").get(0)));
		touch(list, MotionEvent.ACTION_DOWN, x, first.getTop() + 5);
		pause(1000);
		// This time the drag goes down to 20 px below the last row.
		for (float y = first.getTop() + 5; y <= last.getBottom() + 20; y += 10) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, x, last.getBottom() + 20);
		// With three tables, index 2 means 入库 is now last.
		Host.await("the new order on the server", () -> names(space).indexOf("入库") == 2);

		View out = Spaces.rows(list, "出库").get(0);
		float y = out.getTop() + out.getHeight() / 2f;
		// Starts 10 px inside the right edge and moves left in 20 px steps up to half the row's
		// width; a 400 px row ends 200 px from the start.
		touch(list, MotionEvent.ACTION_DOWN, out.getRight() - 10, y);
		for (float dx = 20; dx <= out.getWidth() / 2f; dx += 20) {
			touch(list, MotionEvent.ACTION_MOVE, out.getRight() - 10 - dx, y);
		}
		touch(list, MotionEvent.ACTION_UP, out.getRight() - 10 - out.getWidth() / 2f, y);
		pause(500);
		// The tap 5 px inside the right edge lands on the area the swipe opened.
		touch(list, MotionEvent.ACTION_DOWN, out.getRight() - 5, y);
		touch(list, MotionEvent.ACTION_UP, out.getRight() - 5, y);
		assertEquals("Delete 出库 ？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("All of its data will be deleted.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
		// Confirms the delete dialog.
		Spaces.answer(null);
		Host.await("the table deleted", () -> !names(space).contains("出库"));
	}

	@Test
	public void aMemberOnlyOpensTables() {
		Spaces.signIn();
		Space space = Spaces.createSpace("车队");
		Tables.create(space.getSpaceId(), "车辆");
		// The join that follows runs as this second sign-in, with the space's id and invite code.
		Spaces.signIn();
		Tables.<Void>net((ok, error) -> Bratelin.spaceMemberHelper.joinByInviteCode(space.getSpaceId(), space.getInviteCode(), ok, error));
		MainActivity main = Spaces.main();
		RecyclerView list = tables(main);
		View row = Spaces.rows(list, "车辆").get(0);
		// The + button is not shown for this user.
		assertTrue(!main.findViewById(R.id.add_app_fab).isShown());
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 10, y);
		for (float dx = 20; dx <= row.getWidth() / 2f; dx += 20) {
			touch(list, MotionEvent.ACTION_MOVE, row.getRight() - 10 - dx, y);
		}
		touch(list, MotionEvent.ACTION_UP, row.getRight() - 10 - row.getWidth() / 2f, y);
		// The same half-width swipe that opens a row for the admin leaves this row unmoved.
		assertEquals(0f, row.getTranslationX(), 0f);
	}
}
