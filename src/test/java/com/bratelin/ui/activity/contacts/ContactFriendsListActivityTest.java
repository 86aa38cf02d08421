/*
 * Drives the contact-list screens end to end under Robolectric, with a DeviceProvider installed
 * under the contacts authority and the ApiServer test server answering the helpers. The static
 * helpers seed the address book, find a list row by the name it shows, load a space's members and
 * pick one member's status by phone. Each test signs in and creates a space or company. It then
 * seeds the book, opens the screen, clicks a row's action button and waits for the server state, a
 * toast or the list to change. Two tests check only that the sync service's static listener set
 * gains a screen on setup and loses it on destroy.
 */
package com.bratelin.ui.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.DeviceProvider;
import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMemberEntity;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.ui.activity.InviteMemberActivity;
import com.bratelin.ui.activity.contacts.util.ContactSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactFriendsListActivityTest {

	/** A contact with one mobile number, as the address book holds it. */
	static void contact(DeviceProvider book, String name, String phone) {
		// The contact row is inserted first because the last path segment of its returned URI is
		// the id that the phone row's CONTACT_ID must carry to link the two; PHOTO_ID is put as an
		// explicit null.
		ContentValues person = new ContentValues();
		person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		person.putNull(ContactsContract.Contacts.PHOTO_ID);
		Uri uri = book.insert(ContactsContract.Contacts.CONTENT_URI, person);
		ContentValues number = new ContentValues();
		number.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, uri.getLastPathSegment());
		number.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
		number.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		book.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, number);
	}

	/** The row of the list that shows this name, waiting for it; null if the list settles without it. */
	static View row(ListView list, String name) {
		View[] found = new View[1];
		// Host.waitFor reruns the scan until it returns true or the 5000 bound runs out; when no
		// row ever matches, found[0] stays null, which is how a caller asserts that a name is
		// absent.
		Host.waitFor(5000, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Rows without the name view give null and are skipped, and contentEquals compares
				// the shown CharSequence without converting it; if several rows show the name, the
				// last one scanned is kept.
				TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tv_contact_name);
				if (shown != null && name.contentEquals(shown.getText())) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static List<SpaceMember> members(int spaceId) {
		List<SpaceMember> out = new ArrayList<>();
		// The cast picks the NetDataLoaderCallback overload for the method reference, and any load
		// error fails the test from inside the error callback.
		Bratelin.spaceMemberHelper.getAll(spaceId, (NetDataLoaderCallback<List<SpaceMember>>) out::addAll, e -> {
			throw new AssertionError(e.getMessage());
		});
		// The wait ends only once at least one member has arrived, so this helper can only be used
		// on a space that has members.
		Host.await("the members of the space", () -> !out.isEmpty());
		return out;
	}

	static String statusOf(List<SpaceMember> members, String phone) {
		for (SpaceMember m : members) {
			// Matches on the member's phone, falling back to the account's phone when there is no
			// member; when both are null the comparison is false and the entry is skipped, and
			// null comes back when no entry has the phone.
			if (phone.equals(m.getMember() != null ? m.getMember().getPhone() : m.getAccount() != null ? m.getAccount().getPhone() : null)) {
				return m.getStatus();
			}
		}
		return null;
	}

	/** The address book isn't read yet: no contact stored by an earlier test. */
	@Before
	public void noStoredContacts() {
		DBManager.getInstance().deleteAllContacts();
	}

	@Test
	public void invitesPhoneContactsIntoTheSpace() {
		// One contact's number is registered as a user beforehand so it can become a member, while
		// another is left unregistered so it gets an invitation; the signed-in user's own number
		// is also put in the book.
		ApiServer.get().register("13800001912", "abc123", "Li Lei");
		Host.signIn("13800001911", "abc123");
		Space space = Spaces.createSpace("Sales");
		members(space.getSpaceId());
		DeviceProvider book = DeviceProvider.install(ContactsContract.AUTHORITY);
		// Numbers are stored with dashes, spaces and a country prefix, but the checks below look
		// them up by bare digits, so the test expects the screen to strip these before sending.
		contact(book, "Li Lei", "138-0000-1912");
		contact(book, "Han Meimei", "+86 139 0000 1913");
		contact(book, "Me", "13800001911");

		InviteMemberActivity invite = Robolectric.buildActivity(InviteMemberActivity.class,
				new Intent().putExtra("EXTRA_KEY_SPACE", space)).setup().get();
		// The screen is reached as a user reaches it, by clicking the contact entry on the invite
		// screen and building the activity from the intent that click started, so it carries the
		// extras the invite screen sets.
		invite.findViewById(R.id.item_container_contact).performClick();
		Intent intent = shadowOf(invite).getNextStartedActivity();
		ContactFriendsListActivity screen = Robolectric.buildActivity(ContactFriendsListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_view);

		row(list, "Han Meimei").findViewById(R.id.tv_contact_friend_action).performClick();
		// The unregistered contact is counted as invited once the server records something sent to
		// its normalized number.
		Host.await("the invitation sent", () -> ApiServer.get().lastSent("13900001913") != null);
		row(list, "Li Lei").findViewById(R.id.tv_contact_friend_action).performClick();
		// The registered contact must end up with status "joined"; the members are reloaded on
		// every poll, so the status is read fresh each time.
		Host.await("Li Lei in the space", () -> "joined".equals(statusOf(members(space.getSpaceId()), "13800001912")));
		// The signed-in user's own number gets no row.
		assertNull(row(list, "Me"));

		Intent sync;
		// Robolectric does not run started services, so each queued sync intent is run by hand
		// through create and startCommand until none remain.
		while ((sync = shadowOf(screen).getNextStartedService()) != null) {
			Robolectric.buildService(ContactSyncService.class, sync).create().startCommand(0, 1);
		}
		Host.await("the sync", Host::answered);
		// A fresh screen built from the same intent reads the synced state, so the invited
		// contact's row now shows the waiting-for-verification text.
		list = (ListView) Robolectric.buildActivity(ContactFriendsListActivity.class, intent).setup().get().findViewById(R.id.list_view);
		TextView state = (TextView) row(list, "Han Meimei").findViewById(R.id.tv_contact_friend_state);
		assertEquals(screen.getString(R.string.waiting_for_verified), state.getText().toString());

		// This contact is added after the first load, so only the refresh below can bring it into
		// the list.
		contact(book, "Wang Fang", "13900001915");
		shadowOf(screen).clickMenuItem(R.id.action_refresh);
		list = (ListView) screen.findViewById(R.id.list_view);
		View wang = row(list, "Wang Fang");
		// The joined contact's action button is disabled after the refresh.
		assertFalse(row(list, "Li Lei").findViewById(R.id.tv_contact_friend_action).isEnabled());
		boolean[] deleted = new boolean[1];
		// Deleting the space before clicking makes the new contact's invitation fail on the
		// server.
		Bratelin.spaceHelper.delete(space.getSpaceId(), v -> deleted[0] = true, e -> {
			throw new AssertionError(e.getMessage());
		});
		Host.await("the space deleted", () -> deleted[0]);
		wang.findViewById(R.id.tv_contact_friend_action).performClick();
		Host.await("the failure shown", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.send_invite_failed)));
		// After the failure the action button is still shown, so the invitation can be tried
		// again.
		assertTrue(wang.findViewById(R.id.tv_contact_friend_action).isShown());
	}

	/** A contact saved without a name: the address book shows its number as its name. */
	@Test
	public void listsAContactSavedWithoutAName() {
		Host.signIn("13800001921", "abc123");
		Space space = Spaces.createSpace("Shop");
		members(space.getSpaceId());
		DeviceProvider book = DeviceProvider.install(ContactsContract.AUTHORITY);
		// Name and number are the same string here.
		contact(book, "13900001922", "13900001922");

		ContactFriendsListActivity screen = Robolectric.buildActivity(ContactFriendsListActivity.class,
				new Intent().putExtra(ContactFriendsListActivity.EXTRA_KEY_SPACE_ID, space.getSpaceId())).setup().get();
		assertNotNull(row((ListView) screen.findViewById(R.id.list_view), "13900001922"));
	}

	/** A screen opened and closed: the sync service keeps no hold on it. */
	@Test
	public void aClosedScreenIsNoLongerAContactListener() {
		Host.signIn("13800001961", "abc123");
		ActivityController<ContactFriendsListActivity> screen = Robolectric.buildActivity(ContactFriendsListActivity.class).setup();
		// setup() must add the screen to the static CONTACT_CHANGED_LISTENERS set, and destroy
		// must take it out, or the static set would keep a reference to a destroyed activity.
		assertTrue(ContactSyncService.CONTACT_CHANGED_LISTENERS.contains(screen.get()));
		screen.pause().stop().destroy();
		assertFalse(ContactSyncService.CONTACT_CHANGED_LISTENERS.contains(screen.get()));
	}

	/** An empty address book: the company's contacts screen says so again on refresh, and closes. */
	@Test
	public void anEmptyAddressBookIsShownAgainOnRefreshAndTheScreenCloses() {
		Host.signIn("13800001981", "abc123");
		// The provider is installed with no rows, so the address book is empty.
		DeviceProvider.install(ContactsContract.AUTHORITY);
		ActivityController<ContactFriendsListActivity2> screen = Robolectric.buildActivity(ContactFriendsListActivity2.class).setup();
		TextView empty = (TextView) screen.get().findViewById(R.id.emptyText);
		String said = screen.get().getString(R.string.empty_contact_list);
		Host.await("the empty address book", () -> empty.isShown() && said.contentEquals(empty.getText()));
		shadowOf(screen.get()).clickMenuItem(R.id.action_refresh);
		// After the refresh the empty view must be shown again with the progress view hidden,
		// meaning the reload finished.
		Host.await("the empty address book again", () -> empty.isShown() && !screen.get().findViewById(R.id.emptyProgress).isShown());
		screen.pause().stop().destroy();
	}

	/** The company's contacts screen opened and closed: the sync service keeps no hold on it either. */
	@Test
	public void aClosedCompanyScreenIsNoLongerAContactListener() {
		Host.signIn("13800001971", "abc123");
		ActivityController<ContactFriendsListActivity2> screen = Robolectric.buildActivity(ContactFriendsListActivity2.class).setup();
		assertTrue(ContactSyncService.CONTACT_CHANGED_LISTENERS.contains(screen.get()));
		screen.pause().stop().destroy();
		assertFalse(ContactSyncService.CONTACT_CHANGED_LISTENERS.contains(screen.get()));
	}

	@Test
	public void addsPhoneContactsToTheCompany() {
		Host.signIn("13800001941", "abc123");
		// The company id comes back as a long and is cast to int for the helper and the intent
		// extra.
		int company = (int) ApiServer.get().addCompany("13800001941", "Acme");
		CompanyDepartment[] root = new CompanyDepartment[1];
		// Only the network result is kept; the root department it returns supplies the department
		// id the screen adds members to.
		Bratelin.companyHelper.getCompanyDepartments(company, new DataLoaderCallback<CompanyDepartment>() {
			@Override
			public void onLoadCacheFinished(CompanyDepartment data) {
			}

			@Override
			public void onLoadDataFinished(CompanyDepartment data) {
				root[0] = data;
			}
		}, e -> {
			throw new AssertionError(e.getMessage());
		});
		Host.await("the departments", () -> root[0] != null);
		DeviceProvider book = DeviceProvider.install(ContactsContract.AUTHORITY);
		contact(book, "Zhao Li", "13900001942");
		contact(book, "Qian Feng", "13900001943");

		Intent intent = new Intent().putExtra("EXTRA_KEY_COMPANY_ID", company)
				.putExtra("EXTRA_KEY_DEPARTMENT_ID", root[0].getCompany_department_id());
		ContactFriendsListActivity2 screen = Robolectric.buildActivity(ContactFriendsListActivity2.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		row(list, "Zhao Li").findViewById(R.id.tv_contact_friend_action).performClick();
		Host.await("the member added", () -> screen.getString(R.string.tip_message_company_member_invite_succeed).equals(ShadowToast.getTextOfLatestToast()));
		// A successful add sets RESULT_OK on the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		CompanyMember.Member other = new CompanyMember.Member.Builder().setName("Qian Feng").setPhone("13900001943").build();
		boolean[] added = new boolean[1];
		// The second contact is added through the helper first, so the screen's own click for that
		// contact is refused.
		Bratelin.companyHelper.addMember(company, other, m -> added[0] = true, e -> {
			throw new AssertionError(e.getMessage());
		});
		Host.await("Qian Feng added elsewhere", () -> added[0]);
		row(list, "Qian Feng").findViewById(R.id.tv_contact_friend_action).performClick();
		Host.await("the refusal shown", () -> ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.tip_message_company_member_invite_failed)));

		CompanyMemberEntity[] members = new CompanyMemberEntity[1];
		Bratelin.companyHelper.getCompanyMemberList(company, 1000, 0, m -> members[0] = m, e -> {
			throw new AssertionError(e.getMessage());
		});
		Host.await("the company members", () -> members[0] != null);
		// Exactly one entry with the first contact's phone, in status "unactive", shows the click
		// added it once and not twice.
		int found = 0;
		for (CompanyMember m : members[0].getMembers()) {
			if ("13900001942".equals(m.getMember().getPhone())) {
				assertEquals("unactive", m.getMember().getStatus());
				found++;
			}
		}
		assertEquals(1, found);
	}
}
