/*
 * Walks one share link of a table through its whole life: it is created with a title, create
 * rights, field sharing and a descending sort order, then reopened, switched off, narrowed to one
 * of two fields, switched on again on the server and deleted from the list. Each sub-screen is
 * driven through settle, which builds the screen that the last click started for a result, lets a
 * callback act on it, presses back and feeds its result to the caller. After each save, the test
 * re-reads the link list from the server through shares, so every assertion checks stored state
 * rather than screen state.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.Tables;
import com.bratelin.model2.TableShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TableShareListSettingActivityTest {

	/**
	 * Fetches the first page of the table's links (20 items, offset 0) through the app's table
	 * helper; Tables.net turns the ok/error callbacks into a returned list.
	 */
	private static List<TableShare> shares(int tableId) {
		return Tables.net((ok, error) -> Bratelin.tableHelper.requestTableShareList(tableId, 20, 0, Tables.loaded(ok), error));
	}

	/** Opens the screen the last click started, gives it the chance to act and hands its result back. */
	private static void settle(Activity caller, Class<? extends Activity> type, Consumer<Activity> act) {
		// This takes the most recent start-for-result of the caller, so it must run right after
		// the click that opened the sub-screen.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
		Host.await("the screen's loads", Host::answered);
		act.accept(screen);
		// Pressing back is what makes the sub-screen set its result code and intent; those are
		// then delivered to the caller the way Android would deliver them.
		screen.onBackPressed();
		shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the link as the server holds it and its fields (where act acts), saves it and returns it as stored. */
	private static TableShare edit(Activity list, int tableId, Consumer<ListView> act) {
		// Reopens the first link as the server now holds it, not as the list screen last showed
		// it.
		TableShareSettingActivity.startForEdit(list, shares(tableId).get(0));
		TableShareSettingActivity edit = Robolectric.buildActivity(TableShareSettingActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		edit.findViewById(R.id.single_container_share_fields).performClick();
		settle(edit, TableShareSettingFieldsActivity.class, s -> {
			ListView rows = (ListView) s.findViewById(android.R.id.list);
			// The callback expects exactly two field rows, so this helper is only used after the
			// table has gained its second field.
			Host.await("both fields", () -> rows.getChildCount() == 2);
			act.accept(rows);
		});
		shadowOf(edit).clickMenuItem(R.id.action_ok);
		Host.await("the link to be saved", edit::isFinishing);
		// Saving finishes the edit screen only after the server answers, so this re-read sees the
		// saved link.
		return shares(tableId).get(0);
	}

	@Test
	public void aLinkIsCreatedWithItsRightsAndOrderThenSwitchedOffAndDeleted() {
		Host.signIn("13800150290", "abc123");
		// A new space and table per run keeps the link list empty at the start.
		int tableId = Tables.create(Tables.space("Forms"), "Signups");
		// This is the id of the table's only field at this point; the sort order and the view
		// field ids are later compared against it.
		long field = Tables.table(tableId).getFields().get(0).getFieldId();
		ManageTableActivity hub = ManageTableActivityTest.hub(Tables.table(tableId), null, 0, false, true);
		hub.findViewById(R.id.single_container_share_table).performClick();
		TableShareListSettingActivity list = Robolectric.buildActivity(TableShareListSettingActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		RecyclerView links = (RecyclerView) list.findViewById(R.id.recycler_view);
		// An empty list shows only its footer, so there is one child, and tapping that footer's
		// first child starts the create screen.
		Host.await("the empty list and its footer", () -> links.getChildCount() == 1);
		((ViewGroup) links.getChildAt(0)).getChildAt(0).performClick();

		ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
		TableShareSettingActivity setting = Robolectric.buildActivity(TableShareSettingActivity.class, create.intent).setup().get();
		((EditText) setting.findViewById(R.id.et_share_title)).setText("Visitors");
		setting.findViewById(R.id.single_container_share_rights).performClick();
		// The rights screen is opened and closed with creating set to allowed, which the stored
		// link shows as Rights.TYPE_ALLOWED.
		settle(setting, TableShareSettingOperationActivity.class, s -> s.findViewById(R.id.radio_create_right_allowed).performClick());
		setting.findViewById(R.id.single_container_share_fields).performClick();
		settle(setting, TableShareSettingFieldsActivity.class, s -> {
			ListView rows = (ListView) s.findViewById(android.R.id.list);
			// A new link starts with its single field already ticked for viewing; the create box
			// is then tapped on that row.
			Host.await("the new link's fields shown as shared", () -> rows.getChildCount() == 1
					&& ((CompoundButton) rows.getChildAt(0).findViewById(R.id.checkbox_view)).isChecked());
			rows.getChildAt(0).findViewById(R.id.checkbox_create).performClick();
		});
		setting.findViewById(R.id.single_container_share_order).performClick();
		settle(setting, TableShareSettingOrderActivity.class, s -> {
			ListView order = (ListView) s.findViewById(android.R.id.list);
			// getView builds row 0 outside the list and taps its descending icon, so the stored
			// sort is "desc" on the first field.
			order.getAdapter().getView(0, null, order).findViewById(R.id.icon_desc).performClick();
		});
		shadowOf(setting).clickMenuItem(R.id.action_ok);
		Host.await("the link to be created", setting::isFinishing);
		TableShare stored = shares(tableId).get(0);
		assertEquals("Visitors", stored.getTitle());
		assertEquals(TableShare.Rights.TYPE_ALLOWED, stored.getRights().getCreate());
		assertEquals(String.valueOf(field), stored.getOrder_by().get(0).getField());
		assertEquals("desc", stored.getOrder_by().get(0).getSort());
		assertTrue(stored.getUrl().startsWith("http"));
		assertTrue(stored.getFields().getView().isIs_all());
		assertTrue(stored.getFields().getCreate().getField_ids().isEmpty());

		// The create result is handed back by hand; the list then reloads, and a count of 2 means
		// the new link plus the footer.
		shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, null);
		Host.await("the new link in the list", () -> list.getAdapter().getItemCount() == 2);
		list.onItemViewClick(list.getAdapter(), null, 0);
		TableShareSettingActivity edit = Robolectric.buildActivity(TableShareSettingActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		edit.findViewById(R.id.single_container_share_fields).performClick();
		// With every field viewable, the select-all box must show as ticked; the fields screen is
		// closed without changes before the status switch is turned off.
		settle(edit, TableShareSettingFieldsActivity.class, s -> Host.await("every field shown as shared",
				((android.widget.CompoundButton) s.findViewById(R.id.checkbox_view_select_all))::isChecked));
		((android.widget.CompoundButton) edit.findViewById(R.id.switch_share_status)).setChecked(false);
		shadowOf(edit).clickMenuItem(R.id.action_ok);
		Host.await("the link to be switched off", edit::isFinishing);
		assertEquals(TableShare.STATUS_DISABLE, shares(tableId).get(0).getStatus());
		// Switching the link off must leave its field sharing (view of all fields) untouched.
		assertTrue(shares(tableId).get(0).getFields().getView().isIs_all());

		// Adds a second text field, "Day", through the raw API while sending the first field's
		// JSON back unchanged, so the table has two fields.
		Items.call("PUT", "v2/table/" + tableId, "{\"fields\":[" + Items.table(tableId).getAsJsonArray("fields").get(0)
				+ ",{\"type\":\"text\",\"name\":\"Day\",\"config\":{\"type\":\"single\"}}]}");
		assertEquals(2, Tables.table(tableId).getFields().size());
		// Unticks viewing for the second field; the next edit only checks that the box stays
		// unticked when the link is reopened, and saves again.
		edit(list, tableId, rows -> rows.getChildAt(1).findViewById(R.id.checkbox_view).performClick());
		TableShare.FieldsBean.ViewBean view = edit(list, tableId, rows -> assertFalse("the unticked field shown as shared",
				((CompoundButton) rows.getChildAt(1).findViewById(R.id.checkbox_view)).isChecked())).getFields().getView();
		assertFalse(view.isIs_all());
		// The view is no longer "all" and lists only the first field's id.
		assertEquals(List.of(field), view.getField_ids());

		// The link is switched back on directly on the server, so the list must refresh to show it
		// enabled before deleting.
		Items.call("PUT", "v2/table_share/" + shares(tableId).get(0).getTable_share_id(), "{\"status\":\"enable\"}");
		list.onRefresh();
		Host.await("the link listed as switched on", () -> TableShare.STATUS_ENABLE.equals(((TableShare) list.getAdapter().getItem(0)).getStatus()));
		// A long click puts the row into delete mode; the delete button is then tapped, and the
		// dialog's right button confirms it.
		list.onItemViewLongClick(list.getAdapter(), null, 0);
		Host.waitFor(200, () -> false);
		links.getChildAt(0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		Host.await("the link to be deleted", () -> list.getAdapter().getData().isEmpty());
		assertTrue(shares(tableId).isEmpty());
		list.onBackPressed();
		list.onBackPressed();
		// With no links left, the count of enabled links handed back to the caller is 0; the -1
		// default would show that the extra was missing.
		assertEquals("enabled links handed back", 0, shadowOf(list).getResultIntent().getIntExtra(TableShareListSettingActivity.EXTRA_KEY_SHARE_LINK_COUNT, -1));
	}
}
