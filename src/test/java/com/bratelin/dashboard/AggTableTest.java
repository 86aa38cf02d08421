/*
 * Exercises the aggregate and sync table management screens against the test web server. Each test
 * creates tables through the server's REST paths. It then opens a management screen from an intent
 * built out of the server's own table JSON, clicks through it, and checks both the rendered titles
 * and what the server stored afterwards. All helpers share the Dashboards fixture's web client and
 * space id. A table must already exist on the server before manage is called, because manage reads
 * it back first.
 */
package com.bratelin.dashboard;

import static com.bratelin.dashboard.Dashboards.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.model2.Table;
import com.bratelin.ui.activity.AggTableEditActivity;
import com.bratelin.ui.activity.AggTableListActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.ManageAggTableActivity;
import com.bratelin.ui.activity.ManageSyncTableActivity;
import com.jalsalio.sdk.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AggTableTest {

	/**
	 * Posts a table into the fixture's space and returns the "table_id" of the reply. The bare
	 * 'icon' token is swapped for a full icon object, so "{'name':'Totals','icon',…}" becomes
	 * "{'name':'Totals','icon':{'id':'602','color':'red'},…}". JSON without that exact token is
	 * sent unchanged.
	 */
	private static long table(Dashboards d, String json) {
		return d.web.id("v2/table/space/" + d.space, json.replace("'icon'", "'icon':{'id':'602','color':'red'}"), "table_id");
	}

	/** The screen started as the data-warehouse item list starts it for a table of the given type code. */
	private static <A extends Activity> A manage(Class<A> screen, Dashboards d, long tableId, int typeCode) {
		// The Table is parsed from the server's current GET reply rather than built by hand, so
		// the extras carry every field the server filled in. The tests pass type code 3 for the
		// agg table and 2 for the sync table.
		Table table = JsonParser.fromJson(d.web.call("GET", "v2/table/" + tableId, null).toString(), Table.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("table", table).putExtra("EXTRA_KEY_TABLE_TYPE_CODE", typeCode);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen's title and the titles of these rows. */
	private static String labels(Activity screen, int... rows) {
		// The parts are joined by '|': a title "Manage table" and one row titled "Synced tables"
		// give "Manage table|Synced tables". Each row id must be a ViewGroup whose first child is
		// a TextView, or the casts throw ClassCastException.
		StringBuilder out = new StringBuilder(screen.getTitle());
		for (int row : rows) {
			out.append('|').append(((android.widget.TextView) ((android.view.ViewGroup) screen.findViewById(row)).getChildAt(0)).getText());
		}
		return out.toString();
	}

	private static String stored(Dashboards d, long tableId, String key) {
		// Reads one top-level key of the table JSON and strips the quotes, so the number 1 gives
		// "1" and the string "Sums" gives "Sums". A missing key gives "null", because
		// String.valueOf receives a null element.
		return String.valueOf(d.web.call("GET", "v2/table/" + tableId, null).getAsJsonObject().get(key)).replace("\"", "");
	}

	@Test
	public void managesAnAggregateTable() {
		Dashboards d = new Dashboards();
		// Totals depends on the fixture's own table. By region depends on Totals, which makes it
		// the related summary table that the list opened later must show.
		long totals = table(d, "{'name':'Totals','type':'agg','icon','rely_table_ids':[" + d.table + "]}");
		table(d, "{'name':'By region','type':'agg','icon','rely_table_ids':[" + totals + "]}");
		ManageAggTableActivity screen = manage(ManageAggTableActivity.class, d, totals, 3);
		assertEquals("Manage table|Edit summary table|List layout|Sync to table|Related summary tables", labels(screen, R.id.single_container_table_icon_and_name,
				R.id.single_container_display_setting, R.id.single_container_sync_to_table, R.id.single_container_related_agg_table));

		// The first click turns sync on. The test waits for the success toast before reading
		// is_sync, so the server has answered by then.
		screen.findViewById(R.id.sync_switch).performClick();
		String on = screen.getString(R.string.tip_message_start_sync_table_succeed);
		Host.await("sync on", () -> on.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", stored(d, totals, "is_sync"));
		// The second click asks for confirmation first. The right-hand dialog button confirms it,
		// and the test polls the server until is_sync reads "0".
		screen.findViewById(R.id.sync_switch).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		Host.await("sync off", () -> stored(d, totals, "is_sync").equals("0"));

		screen.findViewById(R.id.single_container_related_agg_table).performClick();
		AggTableListActivity related = Robolectric.buildActivity(AggTableListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		RecyclerView rows = (RecyclerView) related.findViewById(R.id.recycler_view);
		Host.await("the related tables", () -> texts(rows).contains("By region|"));

		// The name row starts its editor for a result, so the intent has to come from
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		screen.findViewById(R.id.single_container_table_icon_and_name).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		AggTableEditActivity editor = Robolectric.buildActivity(AggTableEditActivity.class, edit).setup().get();
		EditText name = (EditText) editor.findViewById(R.id.et_app_name);
		assertEquals("Totals", name.getText().toString());
		// Committing an empty name must be refused with a toast, checked at once with no wait,
		// before a valid name is tried.
		name.setText("");
		shadowOf(editor).clickMenuItem(R.id.menu_commit);
		assertEquals(editor.getString(R.string.tip_message_app_title_no_empty), ShadowToast.getTextOfLatestToast());
		name.setText("Sums");
		shadowOf(editor).clickMenuItem(R.id.menu_commit);
		// The stored name is awaited first, then the editor's finish, and the result must be
		// RESULT_OK.
		Host.await("the new name", () -> stored(d, totals, "name").equals("Sums"));
		Host.await("the editor closed", editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// Deleting also goes through the confirm dialog. The screen must finish with the delete
		// result code.
		screen.findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		Host.await("the screen closed", screen::isFinishing);
		assertEquals(ManageAggTableActivity.RESULT_CODE_DELETE_TABLE, shadowOf(screen).getResultCode());
		// The space's table list must no longer contain "Sums", the renamed Totals table. The list
		// body doubles as the failure message.
		assertTrue(d.web.call("GET", "v2/tables/space/" + d.space, null).toString(), !d.web.call("GET", "v2/tables/space/" + d.space, null).toString().contains("Sums"));
	}

	@Test
	public void opensTheAggregatesOfASyncedTable() {
		Dashboards d = new Dashboards();
		// Totals depends on the sync copy, so the sync screen's list of dependent aggregate tables
		// should contain it.
		long copy = table(d, "{'name':'Sales copy','type':'sync','icon','is_sync':1}");
		long totals = table(d, "{'name':'Totals','type':'agg','icon','rely_table_ids':[" + copy + "]}");
		ManageSyncTableActivity screen = manage(ManageSyncTableActivity.class, d, copy, 2);
		assertEquals("Manage table|Synced tables", labels(screen, R.id.single_container_manage_synctable));
		screen.findViewById(R.id.single_container_manage_synctable).performClick();
		AggTableListActivity list = Robolectric.buildActivity(AggTableListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
		Host.await("the aggregate tables", () -> texts(rows).contains("Totals|"));
		// Tapping the first row must open the item list for Totals, with the tableId extra equal
		// to its id and the type "agg".
		Dashboards.tap(rows, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ItemListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(totals, open.getIntExtra("tableId", 0));
		assertEquals("agg", open.getStringExtra("type"));
	}
}
