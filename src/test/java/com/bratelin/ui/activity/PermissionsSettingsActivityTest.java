/*
 * Robolectric tests of a table's permission settings, reached the way a user does, from the
 * table's management screen. The settings helper opens that screen and waits for its four
 * permission groups. Tests then read Permission items from the list adapter by position: position
 * 1 holds the creator and position 2 is the group named "成员". Member changes go through the
 * management screen, which settings starts for a result; that result is handed back by hand so the
 * settings screen reloads.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.creater.table.Tables;
import com.bratelin.model2.Permission;
import com.bratelin.model2.Table;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;



@RunWith(RobolectricTestRunner.class)
public class PermissionsSettingsActivityTest {

	/**
	 * Returns the names of a group's users in the group's own order, so two groups can be compared
	 * as lists.
	 */
	private static List<String> users(Permission permission) {
		List<String> names = new ArrayList<>();
		for (Table.User user : permission.getUsers()) {
			names.add(user.getName());
		}
		return names;
	}

	/** The table's permission settings, opened from its management screen, with its four groups shown. */
	private static PermissionsSettingsActivity settings(int tableId) {
		ManageTableActivity hub = ManageTableActivityTest.hub(Tables.table(tableId), null, 0, false, true);
		// The permission entry starts the settings screen; its intent is taken from the hub's
		// shadow and built into a live activity.
		hub.findViewById(R.id.single_container_permission).performClick();
		PermissionsSettingsActivity settings = Robolectric.buildActivity(PermissionsSettingsActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView groups = (ListView) settings.findViewById(android.R.id.list);
		// The groups load from the server asynchronously; the tests below index positions 1 and 2
		// of these four.
		Host.await("the table's permission groups", () -> groups.getAdapter().getCount() == 4);
		return settings;
	}

	@Test
	public void aSpaceMemberAddedToTheMembersGroupIsAuthorizedAndTheListReloads() {
		Host.signIn("13800150280", "abc123");
		int spaceId = Tables.space("Team");
		int tableId = Tables.create(spaceId, "Leads");
		// Adds a second account to the space, so it shows up as a candidate for the group.
		Tables.member(spaceId, "13800150281");
		PermissionsSettingsActivity settings = settings(tableId);
		ListView groups = (ListView) settings.findViewById(android.R.id.list);
		Permission members = (Permission) groups.getAdapter().getItem(2);
		assertEquals("成员", members.getName());
		// Position 1 already lists the signed-in creator, which shows the groups hold different
		// people.
		assertTrue(users((Permission) groups.getAdapter().getItem(1)).contains("User 13800150280"));

		// Clicking group 2's row starts member management for a result; the intent is kept so the
		// result can be delivered back to it later.
		groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, groups.getAdapter().getItemId(2));
		Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
		PermissionsMemberManagementActivity management = Robolectric.buildActivity(PermissionsMemberManagementActivity.class, open).setup().get();
		StickyListHeadersListView people = (StickyListHeadersListView) management.findViewById(R.id.list);
		ListView list = people.getWrappedList();
		// The creator and the added member make two people.
		Host.await("the space's members", () -> list.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			View name = list.getAdapter().getView(i, null, list).findViewById(R.id.name);
			if ("User 13800150281".contentEquals(((TextView) name).getText())) {
				// The name view itself may carry no click listener, so the walk climbs its parents
				// until it reaches the view that handles the tap.
				while (!name.hasOnClickListeners()) {
					name = (View) name.getParent();
				}
				name.performClick();
			}
		}
		// The OK action submits the chosen members; the screen finishes only after the
		// authorization step completes.
		shadowOf(management).clickMenuItem(R.id.action_ok);
		Host.await("the authorization", management::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(management).getResultCode());

		// Robolectric doesn't route a finished activity's result to its caller, so it is delivered
		// here; this triggers the reload.
		shadowOf(settings).receiveResult(open, Activity.RESULT_OK, null);
		Host.await("the reloaded group", () -> users((Permission) groups.getAdapter().getItem(2)).contains("User 13800150281"));
		// The shown group must match what the server now stores: adapter position 2 corresponds to
		// index 1 of the table's permission list.
		assertEquals(users(Tables.table(tableId).getPermissions().get(1)), users((Permission) groups.getAdapter().getItem(2)));
	}

	@Test
	public void addMemberOnACardOpensThatCardsGroup() {
		Host.signIn("13800150282", "abc123");
		int tableId = Tables.create(Tables.space("Team"), "Leads");
		PermissionsSettingsActivity settings = settings(tableId);
		ListView groups = (ListView) settings.findViewById(android.R.id.list);
		View members = groups.getAdapter().getView(2, null, groups);
		// Binding row 1 after row 2 checks that row 2's add button still opens its own card's
		// group, not the group of the row bound last.
		groups.getAdapter().getView(1, null, groups);
		members.findViewById(R.id.tv_permission_add_member).performClick();
		Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("成员", ((Permission) open.getSerializableExtra("permission")).getName());
	}
}
