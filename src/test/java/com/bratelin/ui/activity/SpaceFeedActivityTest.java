/*
 * Robolectric tests of a space's activity feed. The first test creates a space with a table and an
 * item, signs in again through Spaces.signIn and joins by invite code. It then opens the feed from
 * the tables page, checks the newest entries in order, and clicks three of them to see where each
 * leads. The second test opens the feed of a space the account has not joined and waits for the
 * server's error in the empty view.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.Tables;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceStream;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SpaceFeedActivityTest {

	/**
	 * The sticky-header view wraps a plain ListView, which holds the adapter and handles item
	 * clicks.
	 */
	private static ListView list(SpaceFeedActivity feed) {
		return ((StickyListHeadersListView) feed.findViewById(R.id.list_view)).getWrappedList();
	}

	@Test
	public void theFeedTellsWhatHappenedInTheSpaceAndOpensItsTablesAndItems() {
		Spaces.signIn();
		Space space = Spaces.createSpace("编辑部");
		int drafts = Tables.create(space.getSpaceId(), "稿件");
		long draft = Items.item(drafts, "{}");
		Spaces.signIn();
		// Tables.net turns the callback-style join into a blocking call.
		Tables.<Void>net((ok, error) -> Bratelin.spaceMemberHelper.joinByInviteCode(space.getSpaceId(), space.getInviteCode(), ok, error));
		MainActivity main = Spaces.main();
		Host.await("the tables page", () -> main.findViewById(R.id.recycler_view) != null);
		RecyclerView tables = (RecyclerView) main.findViewById(R.id.recycler_view);
		Spaces.rows(tables, "稿件");
		tables.findViewById(R.id.feed_more).performClick();
		SpaceFeedActivity feed = Robolectric.buildActivity(SpaceFeedActivity.class, Host.nextStartedActivity(2000)).setup().get();

		ListView list = list(feed);
		// Expected title endings, newest first: the join, the added item, the created table, the
		// created space.
		String[] said = {"加入了工作区", "添加了 稿件 的数据", "创建了表格 稿件", "创建了工作区 编辑部"};
		// The adapter also holds rows that aren't SpaceStream entries, so more than four rows must
		// be loaded; the loop below skips the other rows.
		Host.await("the four entries", () -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		int row = 0;
		// Matches stream entries in order against said; row counts the matches, and all four must
		// be found.
		for (int i = 0; i < list.getAdapter().getCount() && row < said.length; i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SpaceStream) {
				assertTrue(((SpaceStream) item).getTitle().endsWith(said[row++]));
			}
		}
		assertEquals(said.length, row);

		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SpaceStream && ((SpaceStream) item).getTitle().endsWith(said[0])) {
				// The join entry opens nothing.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				assertNull(Shadows.shadowOf(feed).getNextStartedActivity());
			}
			if (item instanceof SpaceStream && ((SpaceStream) item).getTitle().endsWith(said[1])) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				Intent opened = Shadows.shadowOf(feed).getNextStartedActivity();
				assertEquals(ItemActivity.class.getName(), opened.getComponent().getClassName());
				// An item entry opens the item screen with that item's id.
				assertEquals(draft, opened.getIntExtra("EXTRA_ITEM_ID", 0));
			}
			if (item instanceof SpaceStream && ((SpaceStream) item).getTitle().endsWith(said[2])) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				Intent table = Shadows.shadowOf(feed).getNextStartedActivity();
				assertEquals(ItemListActivity.class.getName(), table.getComponent().getClassName());
				// A table entry opens the table's list with its id.
				assertEquals(drafts, table.getIntExtra("tableId", 0));
			}
		}
	}

	@Test
	public void aSpaceNotJoinedShowsTheServersAnswer() {
		Spaces.signIn();
		Space space = Spaces.createSpace("保密");
		Spaces.signIn();
		Intent intent = new Intent().putExtra("intentSpaceId", space.getSpaceId());
		// Sets the component by name so the intent carries an explicit target.
		intent.setClassName("com.bratelin", SpaceFeedActivity.class.getName());
		SpaceFeedActivity feed = Robolectric.buildActivity(SpaceFeedActivity.class, intent).setup().get();
		// The server's answer, "空间不存在", is shown as the feed's empty text.
		Host.await("the error", () -> "空间不存在".contentEquals(((TextView) feed.findViewById(R.id.emptyText)).getText()));
	}
}
