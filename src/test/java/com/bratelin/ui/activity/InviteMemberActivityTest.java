/*
 * Tests the screen that invites people to a space, opened from the manage-space screen's add tile,
 * along with the department detail screen it leads to. The tests cover searching by phone number,
 * adding a company department, and the contacts and share entries. Helpers build the invite screen
 * from the intent the tile starts, look up a space member by name through the cache helpers, and
 * run a search before tapping its single result. Each next screen is built with Robolectric from
 * the intent the previous one started, so every step follows the path a user's taps would take.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.company.activity.CompanyDepartmentDetailActivity;
import com.bratelin.creater.table.Tables;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.ui.activity.contacts.ContactFriendsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteMemberActivityTest {

	/** The invite screen as the manage screen's add tile opens it. */
	private static InviteMemberActivity invite(ManageSpaceActivity manage) {
		// Waits until the grid has more than one cell, then clicks the last cell, which is the add
		// tile. The intent that click starts is fetched with a 2000 ms wait and used to build the
		// invite screen.
		GridView grid = (GridView) manage.findViewById(R.id.gv_space_member);
		Host.await("the add tile", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		return Robolectric.buildActivity(InviteMemberActivity.class, Host.nextStartedActivity(2000)).setup().get();
	}

	/**
	 * Loads every member of the space through the member helper via Tables.net. It returns the
	 * first member whose name equals the given name exactly, skips entries with no member record,
	 * and returns null when nothing matches.
	 */
	static SpaceMember member(int spaceId, String name) {
		List<SpaceMember> members = Tables.net((ok, error) -> Bratelin.spaceMemberHelper.getAll(spaceId, Tables.loaded(ok), error));
		for (SpaceMember m : members) {
			if (m.getMember() != null && name.equals(m.getMember().getName())) {
				return m;
			}
		}
		return null;
	}

	private static void search(Activity screen, String phone) {
		SearchView search = (SearchView) screen.findViewById(R.id.search_view);
		search.setQuery(phone, false);
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		// the screen's own member list, arriving after the answer, replaces it: typed again, as a user would
		if (!Host.waitFor(3000, () -> list.getAdapter().getCount() == 1)) {
			search.setQuery("", false);
			search.setQuery(phone, false);
		}
		// Whether or not the retry ran, the list must settle on exactly one row, which is then
		// tapped the way a user would tap it.
		Host.await("the search result", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	@Test
	public void aPhoneNumberSearchedForIsInvited() {
		// The friend is registered before the owner signs in, so the search has an existing
		// account to find.
		String friend = Spaces.register();
		Spaces.signIn();
		Space space = Spaces.createSpace("篮球队");
		InviteMemberActivity invite = invite(ManageSpaceActivityTest.manage(space));
		// A space created without a company must keep the company-department entry hidden.
		assertFalse(invite.findViewById(R.id.item_container_company_department).isShown());
		invite.findViewById(R.id.item_container_search).performClick();
		Activity search = Robolectric.buildActivity(SpaceMemberSearchActivity.class, Host.nextStartedActivity(2000)).setup().get();

		search(search, friend);
		Host.await("the invitation sent", () -> search.getString(R.string.send_invite_successed).equals(ShadowToast.getTextOfLatestToast()));
		// The expected name is "User " plus the phone number with its first three digits cut and
		// leading zeros dropped. For example, 13500000042 becomes 00000042, then 42, giving "User
		// 42". The member must already have the status joined.
		assertEquals("joined", member(space.getSpaceId(), "User " + friend.substring(3).replaceFirst("^0+", "")).getStatus());

		// A number with no account is searched next; the test passes once ApiServer records
		// something sent to that number.
		search(search, "13712345678");
		Host.await("the invitation to a new account", () -> ApiServer.get().lastSent("13712345678") != null);
	}

	@Test
	public void aCompanyDepartmentJoinsTheSpaceAndShowsItsDetail() {
		String owner = Spaces.signIn();
		// A company, a space tied to it, and a sub-department under the company's root are created
		// first, so the invite screen has a department to offer.
		long company = ApiServer.get().addCompany(owner, "远航物流");
		Space space = Tables.net((ok, error) -> Bratelin.spaceHelper.createCompany("调度中心", (int) company, ok, error));
		CompanyDepartment root = Tables.net((ok, error) -> Bratelin.companyHelper.getCompanyDepartments((int) company, Tables.loaded(ok), error));
		Tables.<CompanyDepartment>net((ok, error) -> Bratelin.companyHelper.createSubDepartment((int) company, "车队", root.getCompany_department_id(), ok, error));
		ManageSpaceActivity manage = ManageSpaceActivityTest.manage(space);
		InviteMemberActivity invite = invite(manage);
		// The entry is awaited rather than asserted at once, since it must show for this company
		// space but stays hidden for the plain space in the first test.
		Host.await("the department entry", () -> invite.findViewById(R.id.item_container_company_department).isShown());
		invite.findViewById(R.id.item_container_company_department).performClick();

		// A one-element array lets the lambda keep the fragment it found, since a lambda can't
		// assign a local variable. The wait lasts until the sheet, its dialog and the recycler
		// view inside it all exist.
		DialogFragment[] sheets = new DialogFragment[1];
		Host.await("the sheet", () -> (sheets[0] = (DialogFragment) invite.getSupportFragmentManager()
				.findFragmentByTag(InviteMemberActivity.DEPARTMENT_FRAGMENT_TAG)) != null
				&& sheets[0].getDialog() != null && sheets[0].getDialog().findViewById(R.id.recycler_view) != null);
		DialogFragment sheet = sheets[0];
		RecyclerView departments = (RecyclerView) sheet.getDialog().findViewById(R.id.recycler_view);
		// The company row's name is tapped first, after which the sub-department row is expected
		// in the list. Its radio button selects it, and complete confirms the choice.
		Spaces.rows(departments, "远航物流").get(0).findViewById(R.id.tv_department_name).performClick();
		Spaces.rows(departments, "车队").get(0).findViewById(R.id.radioButton).performClick();
		sheet.getDialog().findViewById(R.id.tv_complete).performClick();
		Host.await("the invite screen closed", invite::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());

		// The result is handed to the manage screen by hand through its shadow, for the intent it
		// started for a result. After that, the department is expected among the space's member
		// tiles.
		shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ManageSpaceActivityTest.member(manage, "车队").performClick();
		Intent detail = Host.nextStartedActivity(2000);
		// Tapping the department tile must open the department detail screen, whose name is
		// awaited and whose parent must be the company.
		assertEquals(CompanyDepartmentDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(CompanyDepartmentDetailActivity.class, detail).setup().get();
		Host.await("the department", () -> "车队".contentEquals(((TextView) shown.findViewById(R.id.tv_company_depart_member_name)).getText()));
		assertEquals("远航物流", ((TextView) shown.findViewById(R.id.tv_parent_department)).getText().toString());
	}

	@Test
	public void contactsAndWeChatOpenTheirScreens() {
		Spaces.signIn();
		Space space = Spaces.createSpace("登山队");
		InviteMemberActivity invite = invite(ManageSpaceActivityTest.manage(space));
		invite.findViewById(R.id.item_container_contact).performClick();
		// The contacts intent must carry the space id under EXTRA_KEY_SPACE_ID; the default of 0
		// makes a missing extra fail the check.
		Intent contacts = shadowOf(invite).getNextStartedActivity();
		assertEquals(ContactFriendsListActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals(space.getSpaceId(), contacts.getIntExtra("EXTRA_KEY_SPACE_ID", 0));

		invite.findViewById(R.id.item_container_weixin).performClick();
		// The share entry first shows a dialog. Spaces.answer(null) answers it, after which a view
		// intent whose data names the app's package is expected.
		assertNotNull(ShadowDialog.getLatestDialog());
		Spaces.answer(null);
		Intent store = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("com.tencent.mm"));
	}

	/**
	 * Builds the department detail screen directly from an intent that carries only the department
	 * id, without going through the invite flow.
	 */
	private static Activity department(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDepartmentDetailActivity.class);
		return Robolectric.buildActivity(CompanyDepartmentDetailActivity.class, intent.putExtra("EXTRA_KEY_DEPARTMENT_ID", id)).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aHeadDepartmentShowsNoParentAndItsCountsAndAStrangerIsRefused() {
		String owner = Spaces.signIn();
		int company = (int) ApiServer.get().addCompany(owner, "晨光文具");
		CompanyDepartment root = Tables.net((ok, error) -> Bratelin.companyHelper.getCompanyDepartments(company, Tables.loaded(ok), error));
		Tables.<CompanyDepartment>net((ok, error) -> Bratelin.companyHelper.createSubDepartment(company, "门店", root.getCompany_department_id(), ok, error));
		// The root department is the head, so its parent must read 无. Both formatted counts must
		// be built with 1 after the one sub-department is added.
		Activity shown = department(root.getCompany_department_id());
		Host.await("the head department", () -> "晨光文具".equals(text(shown, R.id.tv_company_depart_member_name)));
		assertEquals("无", text(shown, R.id.tv_parent_department));
		assertEquals(shown.getString(R.string.text_department_member_count_with_args, 1), text(shown, R.id.tv_department_member_number));
		assertEquals(shown.getString(R.string.text_sub_department_member_count_with_args, 1), text(shown, R.id.tv_department_child_member_number));

		// The second signIn is relied on to be a different user with no place in the company, so
		// opening the same department must end in the server's refusal toast.
		Spaces.signIn();
		department(root.getCompany_department_id());
		Host.await("the refusal", () -> "企业不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
