/*
 * Robolectric tests of the table hub. They check which rows it shows for the table's type code,
 * whether it was opened inside an app and the user's rights, and where each row leads. They also
 * check the enabled-link count on the share row, the app icons, and deleting the table. The hub
 * helper is shared with the app and market tests. It puts the table into the static
 * AppConstants.sTable before starting the activity, so each hub built later replaces the table
 * seen by the one before.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.config.AppConstants;
import com.bratelin.creater.table.CreateTableActivity;
import com.bratelin.creater.table.Tables;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableShare;
import com.bratelin.model3.App;
import com.bratelin.tools.ShortcutHelper;
import com.bratelin.view.SingleItemContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageTableActivityTest {

	/** The hub as the item list's menu opens it: the table in AppConstants.sTable, the rest in extras. */
	static ManageTableActivity hub(Table table, List<App> apps, int typeCode, boolean inApp, boolean rights) {
		AppConstants.sTable = table;
		Intent starter = new Intent(RuntimeEnvironment.getApplication(), ManageTableActivity.class);
		// Tests pass null here for a table without apps.
		starter.putExtra("apps", (Serializable) apps);
		starter.putExtra("inApp", inApp);
		// Share rights are only granted outside an app, so inApp = true with rights = true still
		// leaves sharing hidden.
		starter.putExtra("EXTRA_KEY_SHARE_TABLE_RIGHTS", !inApp && rights);
		starter.putExtra("EXTRA_KEY_TABLE_TYPE_CODE", typeCode);
		starter.putExtra("EXTRA_KEY_TABLE_DELETE_RIGHTS", rights);
		return Robolectric.buildActivity(ManageTableActivity.class, starter).setup().get();
	}

	/**
	 * Clicks a row and returns the class name of the activity that the click started, for rows
	 * that open a screen.
	 */
	private static String opened(ManageTableActivity hub, int row) {
		hub.findViewById(row).performClick();
		return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
	}

	private static void share(int tableId, String status) {
		TableShare share = new TableShare(status);
		share.setTitle("link " + status);
		// Creates a share link through the helper, and Tables.net waits for its callback.
		Tables.<TableShare>net((ok, error) -> Bratelin.tableShareHelper.createTableShare(tableId, share, Tables.loaded(ok), error));
	}

	@Test
	public void theHubOpensEachSettingCountsEnabledLinksShowsAppsAndDeletesTheTable() {
		Host.signIn("13800150261", "abc123");
		int spaceId = Tables.space("Store");
		int tableId = Tables.create(spaceId, "Stock");
		// One enabled link and one disabled link, so the share row must count 1, not 2.
		share(tableId, TableShare.STATUS_ENABLE);
		share(tableId, TableShare.STATUS_DISABLE);
		Tables.install(spaceId, tableId, "Clock");
		// The hub as the table's own screen opens it must show the share row, before the
		// hand-built hub below is checked.
		assertTrue(Tables.hub(tableId, "Stock").findViewById(R.id.single_container_share_table).isShown());
		ManageTableActivity hub = hub(Tables.table(tableId), Tables.apps(tableId), 0, false, true);

		SingleItemContainer shareRow = (SingleItemContainer) hub.findViewById(R.id.single_container_share_table);
		// The count text sits in the share row's second-to-last child.
		Host.await("the count of enabled links", () -> hub.getString(R.string.share_link_with_args, 1).contentEquals(
				((android.widget.TextView) shareRow.getChildAt(shareRow.getChildCount() - 2)).getText()));
		LinearLayout icons = (LinearLayout) hub.findViewById(R.id.ll_app_icon_container);
		// With one app installed, the icon slot at index 1 is visible and the slot at index 2 is
		// gone.
		assertEquals(View.VISIBLE, icons.getChildAt(1).getVisibility());
		assertEquals(View.GONE, icons.getChildAt(2).getVisibility());

		hub.findViewById(R.id.single_container_edit_table).performClick();
		Intent edit = shadowOf(hub).getNextStartedActivity();
		assertEquals(CreateTableActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen receives the table's id under intentTableId.
		assertEquals(tableId, edit.getIntExtra("intentTableId", 0));
		assertEquals(PermissionsSettingsActivity.class.getName(), opened(hub, R.id.single_container_permission));
		assertEquals(ItemListDisplaySettingActivity.class.getName(), opened(hub, R.id.single_container_display_setting));
		assertEquals(ManageAppActivity.class.getName(), opened(hub, R.id.single_container_manage_app));
		assertEquals(TableShareListSettingActivity.class.getName(), opened(hub, R.id.single_container_share_table));
		hub.findViewById(R.id.single_container_collect_data).performClick();
		// Collecting data opens a dialog, not a screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		hub.findViewById(R.id.single_container_add_shortcut).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Adding a shortcut sends the install-shortcut broadcast, and it is the last broadcast
		// sent.
		assertEquals(ShortcutHelper.ACTION_INSTALL_SHORTCUT, sent.get(sent.size() - 1).getAction());

		hub.findViewById(R.id.rl_delete_table).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		Host.await("the hub to close", hub::isFinishing);
		// Deleting closes the hub with RESULT_CODE_DELETE_TABLE and leaves the space with no
		// tables.
		assertEquals(ManageTableActivity.RESULT_CODE_DELETE_TABLE, shadowOf(hub).getResultCode());
		assertTrue(Tables.ofSpace(spaceId).isEmpty());
	}

	@Test
	public void aSyncTableOpensItsAggregateListAndAnAppPageOrMissingRightsHideTheTableRows() {
		Host.signIn("13800150262", "abc123");
		int tableId = Tables.create(Tables.space("Sync"), "Orders");
		// Type code 1, the sync case in this test's name, hides the edit, apps, delete, collect
		// and share rows, while the aggregate row opens the item list with type "agg".
		ManageTableActivity sync = hub(Tables.table(tableId), null, 1, false, true);
		for (int row : new int[] {R.id.single_container_edit_table, R.id.single_container_manage_app, R.id.rl_delete_table,
				R.id.single_container_collect_data, R.id.single_container_share_table}) {
			assertFalse(sync.findViewById(row).isShown());
		}
		sync.findViewById(R.id.single_container_agg_table).performClick();
		Intent agg = shadowOf(sync).getNextStartedActivity();
		assertEquals(ItemListActivity.class.getName(), agg.getComponent().getClassName());
		assertEquals(tableId, agg.getIntExtra("tableId", 0));
		assertEquals("agg", agg.getStringExtra("type"));

		// Inside an app, the display settings, sharing, delete and shortcut rows are hidden.
		ManageTableActivity inApp = hub(Tables.table(tableId), null, 0, true, true);
		for (int row : new int[] {R.id.single_container_display_setting, R.id.single_container_share_table,
				R.id.rl_delete_table, R.id.single_container_add_shortcut}) {
			assertFalse(inApp.findViewById(row).isShown());
		}
		// Without rights, delete and sharing are hidden, but editing stays visible.
		ManageTableActivity member = hub(Tables.table(tableId), null, 0, false, false);
		assertFalse(member.findViewById(R.id.rl_delete_table).isShown());
		assertFalse(member.findViewById(R.id.single_container_share_table).isShown());
		assertTrue(member.findViewById(R.id.single_container_edit_table).isShown());
	}

	@Test
	public void aRowBuiltInCodeShowsItsContentTextAndArrow() {
		// A row built in code with no attributes still has three children, with the content title
		// at index 1.
		SingleItemContainer row = new SingleItemContainer(RuntimeEnvironment.getApplication());
		row.setContentTitle("3 links");
		assertEquals(3, row.getChildCount());
		assertEquals("3 links", ((android.widget.TextView) row.getChildAt(1)).getText().toString());
	}
}
