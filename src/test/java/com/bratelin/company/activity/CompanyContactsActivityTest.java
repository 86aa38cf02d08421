/*
 * Drives the company contacts screen end to end against the ApiServer test backend. Departments
 * are created, renamed, opened and deleted; members are added, edited, found by search, moved and
 * removed; and a non-administrator sees a read-only view. The contacts helper signs in an owner,
 * creates the company and opens the screen the way the company page does. It stores the company id
 * and the owner in fields that root and the tests reuse. The other helpers poll with Host.await
 * for lists, sheets and dialogs, and Tables.net reads server state back to confirm each change.
 */
package com.bratelin.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.Tables;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMemberEntity;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.account.login.LoginActivityTest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyContactsActivityTest {

	/**
	 * Id of the company the current test created. root and the member lookups query it, so it must
	 * be set before they run.
	 */
	private int company;
	/**
	 * Value returned by Spaces.signIn for the owner. The list shows this owner in the row labelled
	 * "User " followed by it.
	 */
	private String owner;

	/**
	 * The contacts screen as the company page opens it, for an administrator with a space and a company;
	 * the administrators answer comes after the list's rows are built, as it can on a phone.
	 */
	private CompanyContactsActivity contacts(String name) {
		owner = Spaces.signIn();
		Spaces.createSpace("总部");
		company = (int) ApiServer.get().addCompany(owner, name);
		MainActivity main = Spaces.main();
		Spaces.openCompany(main, name).getView().findViewById(R.id.item_container_company_contact).performClick();
		// hold delays the server's reply to requests matching the administrator path until the
		// returned Runnable runs, so the rows below are built first.
		Runnable administrators = ApiServer.get().hold("*/administrator");
		CompanyContactsActivity contacts;
		try {
			// The intent started by the company page's click becomes this activity's launch
			// intent.
			contacts = Robolectric.buildActivity(CompanyContactsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			Spaces.rows(list(contacts), "User " + owner);
		} finally {
			// Runs in finally so the held reply is released even when the wait for rows fails.
			administrators.run();
		}
		// Polls until Host.answered reports true after the release, before the test acts on
		// controls that depend on the administrator answer.
		Host.await("the administrators", Host::answered);
		return contacts;
	}

	private static String message() {
		// Reads the message view of the most recent dialog, so confirm prompts can be checked
		// before they are answered.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
	}

	private static RecyclerView list(CompanyContactsActivity contacts) {
		// The UltimateRecyclerView wraps a plain RecyclerView, which Spaces.rows scans.
		return ((UltimateRecyclerView) contacts.findViewById(R.id.recycler_view)).mRecyclerView;
	}

	private static Dialog sheet(FragmentActivity screen, String tag) {
		// A one-slot array lets the lambda hand the fragment out, because a lambda cannot assign a
		// local variable.
		DialogFragment[] found = new DialogFragment[1];
		// The fragment is looked up again on each poll. It counts only once it is added under tag
		// and its dialog is showing.
		Host.await("the sheet " + tag, () -> (found[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)) != null
				&& found[0].getDialog() != null && found[0].getDialog().isShowing());
		return found[0].getDialog();
	}

	private static void createDepartment(CompanyContactsActivity contacts, String name) {
		// The create prompt takes the typed name, and rows then waits until a row with that name
		// appears in the list.
		contacts.findViewById(R.id.view_create_sub_department).performClick();
		Spaces.answer(name);
		Spaces.rows(list(contacts), name);
	}

	/** Picks the department under the company in the screen's department field. */
	private static void pickDepartment(FragmentActivity screen, String company, String department) {
		screen.findViewById(R.id.tv_member_department).performClick();
		Dialog pick = sheet(screen, "ChoseDepartmentBottomSheetDialogFragment");
		// The sheet's list may be set up after the dialog shows, so the test waits for it before
		// the cast.
		Host.await("the departments", () -> pick.findViewById(R.id.recycler_view) != null);
		RecyclerView departments = (RecyclerView) pick.findViewById(R.id.recycler_view);
		// Taps the company row's name first, then the radio button on the department row, then
		// complete. Each rows call waits for its row to appear.
		Spaces.rows(departments, company).get(0).findViewById(R.id.tv_department_name).performClick();
		Spaces.rows(departments, department).get(0).findViewById(R.id.radioButton).performClick();
		pick.findViewById(R.id.tv_complete).performClick();
	}

	private CompanyDepartment root() {
		// Reads the company's department tree from the server through companyHelper, so checks go
		// against stored state rather than what the screen shows.
		return Tables.net((ok, error) -> Bratelin.companyHelper.getCompanyDepartments(company, Tables.loaded(ok), error));
	}

	@Test
	public void departmentsAreCreatedRenamedOpenedAndDeleted() {
		CompanyContactsActivity contacts = contacts("蓝海科技");
		RecyclerView list = list(contacts);
		contacts.findViewById(R.id.view_create_sub_department).performClick();
		// An empty name must be refused with the can-not-be-null toast.
		Spaces.answer("");
		assertEquals(contacts.getString(R.string.tip_message_input_department_name_can_not_be_null), ShadowToast.getTextOfLatestToast());
		contacts.findViewById(R.id.view_create_sub_department).performClick();
		Spaces.answer("研发部");
		// Edit on the new row renames it, after which the root's first child on the server must
		// carry the new name.
		Spaces.rows(list, "研发部").get(0).findViewById(R.id.edit).performClick();
		Spaces.answer("产品部");
		Spaces.rows(list, "产品部");
		assertEquals("产品部", root().getChildren().get(0).getName());

		Spaces.rows(list, "产品部").get(0).findViewById(R.id.item_view).performClick();
		// Opening the new department shows its empty view and a tab strip of two tabs. Tapping the
		// first tab returns to the list where the department row is.
		Host.await("the empty department", () -> contacts.findViewById(R.id.empty_view).isShown());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) contacts.findViewById(R.id.tab_layout)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		tabs.getChildAt(0).performClick();
		Spaces.rows(list, "产品部").get(0).findViewById(R.id.delete).performClick();
		// The delete prompt is answered with null, and the test then polls the server until root
		// has no children.
		Spaces.answer(null);
		Host.await("the department deleted", () -> root().getChildren().isEmpty());
	}

	@Test
	public void aMemberIsAddedToADepartmentEditedFoundAndRemoved() {
		CompanyContactsActivity contacts = contacts("青禾农业");
		RecyclerView list = list(contacts);
		View admin = Spaces.rows(list, "User " + owner).get(0);
		// The owner's administrator row can be swiped. Its delete button asks to remove the owner
		// as administrator, but the dialog is only dismissed, so nothing changes.
		assertTrue(((SwipeLayout) admin.findViewById(R.id.recyclerview_swipe)).isSwipeEnabled());
		admin.findViewById(R.id.delete).performClick();
		assertEquals("Remove User " + owner + " as administrator?", message());
		ShadowDialog.getLatestDialog().dismiss();
		createDepartment(contacts, "销售部");
		contacts.findViewById(R.id.view_add_member).performClick();
		// The manual choice on the invite sheet starts AddDepartmentMemberManuallyActivity for a
		// result. Its intent is kept to deliver that result back below.
		sheet(contacts, "InviteDepartmentMemberBottomSheetDialog").findViewById(R.id.item_container_add_manually).performClick();
		Intent start = shadowOf(contacts).getNextStartedActivityForResult().intent;
		AddDepartmentMemberManuallyActivity add = Robolectric.buildActivity(AddDepartmentMemberManuallyActivity.class, start).setup().get();
		// Confirming with no name must show the name toast before any other check.
		add.findViewById(R.id.confirm).performClick();
		assertEquals(add.getString(R.string.tip_messaget_name_not_null), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_member_name)).setText("王五");
		((EditText) add.findViewById(R.id.et_member_phone)).setText("13655556666");
		// The department picked in the sheet must be copied into the department field as its name.
		pickDepartment(add, "青禾农业", "销售部");
		assertEquals("销售部", ((TextView) add.findViewById(R.id.tv_member_department)).getText().toString());
		add.findViewById(R.id.confirm).performClick();
		Host.await("the member added", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The department is opened first, then the add screen's OK result is delivered. The list
		// must then show 王五 with the waiting-for-verify role.
		Spaces.rows(list, "销售部").get(0).findViewById(R.id.item_view).performClick();
		shadowOf(contacts).receiveResult(start, Activity.RESULT_OK, null);
		View row = Spaces.rows(list, "王五").get(0);
		assertEquals(contacts.getString(R.string.role_waiting_for_verify), ((TextView) row.findViewById(R.id.tv_role)).getText().toString());
		row.findViewById(R.id.edit).performClick();
		Activity edit = Robolectric.buildActivity(EditCompanyMemberInfoActivity.class, shadowOf(contacts).getNextStartedActivityForResult().intent).setup().get();
		((EditText) edit.findViewById(R.id.et_member_position)).setText("销售经理");
		edit.findViewById(R.id.save).performClick();
		Host.await("the member saved", edit::isFinishing);
		// The saved position is read back by searching the company's members for 王五 on the server.
		CompanyMemberEntity found = Tables.net((ok, error) -> Bratelin.companyHelper.findCompanyMember(company, "王五", 20, 0, ok, error));
		assertEquals("销售经理", found.getMembers().get(0).getMember().getPosition());

		Spaces.rows(list, "王五").get(0).findViewById(R.id.delete).performClick();
		assertEquals("Remove 王五 from the company?", message());
		Spaces.answer(null);
		// Polls the server search until no member named 王五 remains. The administrator's bottom bar
		// must then still be shown.
		Host.await("the member removed", () -> Tables.<CompanyMemberEntity>net((ok, error) ->
				Bratelin.companyHelper.findCompanyMember(company, "王五", 20, 0, ok, error)).getTotal() == 0);
		assertTrue(contacts.findViewById(R.id.view_bottom).isShown());
	}

	@Test
	public void aMemberFoundBySearchOpensTheirCardAndMovesToAnotherDepartmentThere() {
		CompanyContactsActivity contacts = contacts("白云食品");
		RecyclerView list = list(contacts);
		createDepartment(contacts, "采购部");
		// The member is added through companyHelper, not through the screen. The test then reaches
		// them through search.
		Tables.<CompanyMember>net((ok, error) -> Bratelin.companyHelper.addMember(company,
				new CompanyMember.Member.Builder().setName("赵六").setPhone("13677778888").build(), ok, error));

		MenuItem search = ((Toolbar) contacts.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.search);
		search.expandActionView();
		// Expanding search hides the administrator's bottom bar.
		assertFalse(contacts.findViewById(R.id.view_bottom).isShown());
		((SearchView) search.getActionView()).setQuery("赵六", false);
		Spaces.rows(list, "赵六").get(0).findViewById(R.id.item_view).performClick();
		// Tapping the search hit starts the member card for a result. card is kept to return that
		// result to contacts later.
		Intent card = shadowOf(contacts).getNextStartedActivityForResult().intent;
		CompanyMemberInfoActivity info = Robolectric.buildActivity(CompanyMemberInfoActivity.class, card).setup().get();
		assertEquals("赵六", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		// The member was invited but never accepted, so the card shows the inviting status.
		assertTrue(info.findViewById(R.id.tv_status_inviting).isShown());

		info.findViewById(R.id.edit).performClick();
		Intent start = shadowOf(info).getNextStartedActivityForResult().intent;
		EditCompanyMemberInfoActivity edit = Robolectric.buildActivity(EditCompanyMemberInfoActivity.class, start).setup().get();
		pickDepartment(edit, "白云食品", "采购部");
		edit.findViewById(R.id.save).performClick();
		Host.await("the member saved", edit::isFinishing);
		// Results are passed back by hand: edit's result goes to info. Back on info then finishes
		// it with its own result, which contacts turns into the department-change toast.
		shadowOf(info).receiveResult(start, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		info.onBackPressed();
		shadowOf(contacts).receiveResult(card, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(contacts.getString(R.string.member_change_department, "赵六", "采购部"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMemberWhoIsNoAdministratorOnlyLooks() {
		// staff is a second registered user. The local owner shadows the field of the same name,
		// which this test does not set.
		String staff = Spaces.register();
		String owner = Spaces.signIn();
		company = (int) ApiServer.get().addCompany(owner, "绿洲酒店");
		Tables.<CompanyMember>net((ok, error) -> Bratelin.companyHelper.addMember(company,
				new CompanyMember.Member.Builder().setName("小周").setPhone(staff).build(), ok, error));
		// staff signs in and accepts the invite, so they join as a plain member rather than an
		// administrator.
		AuthorizationManager.getInstance().logout();
		LoginActivityTest.signsIn(staff, "secret");
		Tables.<Void>net((ok, error) -> Bratelin.companyHelper.acceptInvite(company, ok, error));
		Spaces.createSpace("前台");
		MainActivity main = Spaces.main();
		Spaces.openCompany(main, "绿洲酒店").getView().findViewById(R.id.item_container_company_contact).performClick();
		CompanyContactsActivity contacts = Robolectric.buildActivity(CompanyContactsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		View row = Spaces.rows(list(contacts), "User " + owner).get(0);
		// The bottom bar hides only once the role is known, so it is polled. Edit stays hidden on
		// the owner's row and on the card, while the owner's phone is still shown.
		Host.await("the administrator's bar hidden", () -> !contacts.findViewById(R.id.view_bottom).isShown());
		assertFalse(row.findViewById(R.id.edit).isShown());
		row.findViewById(R.id.item_view).performClick();
		Activity info = Robolectric.buildActivity(CompanyMemberInfoActivity.class,
				shadowOf(contacts).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(owner, ((TextView) info.findViewById(R.id.tv_member_phone)).getText().toString());
		assertFalse(info.findViewById(R.id.edit).isShown());
	}
}
