/*
 * Tests the launcher shortcut of a table end to end. generateTableShortcut broadcasts an install
 * with the table's name and the intent to open. Starting WelcomeActivity with that intent leads to
 * MainActivity, which then starts ItemListActivity, and the list shows the table's name as its
 * title. Each hop takes the intent the previous screen started.
 */
package com.bratelin.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bratelin.Host;
import com.bratelin.creater.table.Tables;
import com.bratelin.model2.Table;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {

	@Test
	public void theLauncherShortcutOfATableOpensItsItemListThroughWelcomeAndTheMainScreen() {
		Host.signIn("13800150320", "abc123");
		// Creates the Visits table in a space named Home on the test server.
		int tableId = Tables.create(Tables.space("Home"), "Visits");
		Table table = Tables.table(tableId);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ShortcutHelper.getInstance().init(caller).generateTableShortcut(table.getName(), tableId, null, false, table.getIcon());

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The install is the last broadcast; any earlier broadcasts are ignored.
		Intent install = sent.get(sent.size() - 1);
		assertEquals(ShortcutHelper.ACTION_INSTALL_SHORTCUT, install.getAction());
		assertEquals("Visits", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The intent the launcher would fire when the shortcut is tapped.
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		ShadowChoreographer.setPaused(true); // frames only as the clock moves, so the home's endless feed ticker lets the looper idle
		Robolectric.buildActivity(WelcomeActivity.class, shortcut).setup();
		// Waits up to 15000 for the welcome screen to start the main screen.
		Intent main = Host.nextStartedActivity(15000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main screen gets the forwarded intent and should pass the table on to the item list.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Intent list = Host.nextStartedActivity(5000);
		assertEquals(ItemListActivity.class.getName(), list.getComponent().getClassName());
		ItemListActivity items = Robolectric.buildActivity(ItemListActivity.class, list).setup().get();
		Host.await("the table's name as the title", () -> "Visits".contentEquals(String.valueOf(items.getTitle())));
	}
}
