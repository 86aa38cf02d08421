/*
 * Drives a space's data-warehouse fragment end to end. It lists the space's tables with their sync
 * and error states, opens rows, reorders them by drag, and runs a full sync that completes when a
 * push message arrives. One server state runs through all the steps, so each later check depends
 * on the ones before it.
 */
package com.bratelin.dashboard;

import static com.bratelin.dashboard.Dashboards.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.TabHost;
import com.bratelin.dashboard.adapter.DataWareHouseAdapter;
import com.bratelin.dashboard.fragment.BIFragment;
import com.bratelin.push.PushNotificationMessageReceiver;
import com.bratelin.ui.activity.ItemListActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BIFragmentTest {

	@Test
	public void listsOpensReordersAndSyncsTheWarehouseTables() {
		Dashboards d = new Dashboards();
		// The fixed past last_sync_on lets the later sync check notice a fresh time: the wait ends
		// once the value no longer starts with "2020".
		long synced = d.web.id("v2/table/space/" + d.space, "{'name':'Sales copy','type':'sync','is_sync':1,'sync_status':1,"
				+ "'last_sync_on':'2020-01-02 03:04:05','icon':{'id':'602','color':'red'}}", "table_id");
		// With rely_status 0 the Totals row shows "Last sync failed: " and counts as the single
		// table with errors. The count of 3 includes the fixture's own Orders table, which the
		// list regex also expects.
		d.web.id("v2/table/space/" + d.space, "{'name':'Totals','type':'agg','rely_status':0,'rely_table_ids':[" + synced + "],"
				+ "'icon':{'id':'603','color':'green'}}", "table_id");
		BIFragment fragment = new BIFragment();
		fragment.setSpaceId(String.valueOf(d.space));
		TabHost.show(fragment);
		View root = fragment.getView();
		RecyclerView rows = root.findViewById(R.id.recycler_view);
		Host.await("the tables", () -> texts(rows).contains("Totals|"));
		// The starting order is Totals, Sales copy, Orders, so row 1 is the sync copy and row 2 is
		// Orders in the taps below.
		assertTrue(texts(rows), texts(rows).matches(".*Totals\\|.*Sales copy\\|.*2020-01-02.*Orders\\|.*"));
		assertEquals("3 tables in total|1 tables with errors", texts(root.findViewById(R.id.data_warehouse)).replaceAll("\\|$", ""));
		assertTrue(texts(rows), texts(rows).contains("Totals|Last sync failed: "));

		Dashboards.tap(rows, 1);
		Intent open = Host.nextStartedActivity(1000);
		assertEquals(ItemListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(synced, open.getIntExtra("tableId", 0));
		assertEquals("sync", open.getStringExtra("type"));
		assertTrue(open.getBooleanExtra("fromDataWareHouse", false));
		// Opening Orders shows the last-sync label plus created_on cut to 16 characters, e.g.
		// "2020-01-02 03:04:05" becomes "2020-01-02 03:04".
		Dashboards.tap(rows, 2);
		ItemListActivity orders = Robolectric.buildActivity(ItemListActivity.class, Host.nextStartedActivity(1000)).setup().get();
		Host.await("the table's last sync", () -> orders.getSupportActionBar().getSubtitle() != null);
		String made = d.web.call("GET", "v2/table/" + d.table, null).getAsJsonObject().get("created_on").getAsString();
		assertEquals(orders.getString(R.string.last_sync_time) + made.substring(0, 16), orders.getSupportActionBar().getSubtitle().toString());

		DataWareHouseAdapter adapter = (DataWareHouseAdapter) rows.getAdapter();
		RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0), second = rows.findViewHolderForAdapterPosition(1);
		// The drag callbacks are called directly in start, moving, end order. The test then polls
		// the server until its first listed table is Sales copy, the row that was second.
		adapter.onItemDragStart(first);
		adapter.onItemDragMoving(first, second);
		adapter.onItemDragEnd(first);
		Host.await("the new order", () -> d.web.call("GET", "v2/tables/space/" + d.space + "?offset=0&limit=20", null)
				.getAsJsonObject().getAsJsonArray("tables").get(0).getAsJsonObject().get("name").getAsString().equals("Sales copy"));

		// Tapping sync shows sync_info at once. The test then waits until the server's
		// last_sync_on has changed.
		root.findViewById(R.id.sync_icon).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.sync_info).getVisibility());
		Host.await("the sync", () -> !d.web.call("GET", "v2/table/" + synced, null).getAsJsonObject().get("last_sync_on").getAsString().startsWith("2020"));
		// A bi_space_sync push for this space is fed straight to the receiver. Only after it does
		// the list hide sync_info and drop the old 2020 date.
		MiPushMessage done = new MiPushMessage();
		done.setContent("{'title':'Sync','content':'Synced','data':{'notification_type':'bi_space_sync','space_id':'" + d.space + "'}}");
		new PushNotificationMessageReceiver().onReceivePassThroughMessage(RuntimeEnvironment.getApplication(), done);
		Host.await("the synced list", () -> root.findViewById(R.id.sync_info).getVisibility() == View.GONE && !texts(rows).contains("2020-01-02"));
		// The final order keeps the dragged one: Sales copy first, then Totals and Orders.
		assertTrue(texts(rows), texts(rows).matches(".*Sales copy\\|.*Totals\\|.*Orders\\|.*"));
	}
}
