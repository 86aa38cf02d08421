/*
 * Tests the company plan screen against the ApiServer test backend. It checks that the screen
 * shows the plan title and member usage and lists administrators with an add tile. It also checks
 * that the owner can add and remove administrators, rename the company and open the purchase page.
 * The row helper scans a plain ListView through its adapter, and every change that arrives later
 * is awaited with Host.await before it is checked.
 */
package com.bratelin.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.Tables;
import com.bratelin.fragments.CompanyFragment;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyMember;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyPackageActivityTest {

	/**
	 * Builds each adapter row fresh and keeps the last one whose name view matches, polling until
	 * one does. Rows without a name view, such as the header, are skipped.
	 */
	private static View row(ListView list, String name) {
		View[] found = new View[1];
		Host.await(name + " in the list", () -> {
			// Checking the adapter inside the loop guard lets the poll run before the list's
			// adapter is set.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				TextView shown = (TextView) v.findViewById(R.id.name);
				if (shown != null && name.contentEquals(shown.getText())) {
					found[0] = v;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void thePlanShowsItsUsageAndAdministratorsAreAddedAndRemoved() {
		String owner = Spaces.signIn();
		Spaces.createSpace("总部");
		int company = (int) ApiServer.get().addCompany(owner, "远航物流");
		Tables.<CompanyMember>net((ok, error) -> Bratelin.companyHelper.addMember(company,
				new CompanyMember.Member.Builder().setName("韩梅梅").setPhone("13633334444").build(), ok, error));
		MainActivity main = Spaces.main();
		CompanyFragment page = Spaces.openCompany(main, "远航物流");
		page.getView().findViewById(R.id.item_container_company_package).performClick();
		CompanyPackageActivity plan = Robolectric.buildActivity(CompanyPackageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Host.await("the plan", () -> "企业版".equals(text(plan, R.id.tv_company_package_title)));
		// The usage text is formatted with "2" members, the owner and 韩梅梅, and 100 as the second
		// argument. startsWith allows further text after it.
		assertTrue(text(plan, R.id.tv_company_member_usage).startsWith(plan.getString(R.string.text_company_usage_member, "2", 100)));

		GridView admins = (GridView) plan.findViewById(R.id.gv_company_member);
		// Two grid cells: the owner as the only administrator, plus the add tile.
		Host.await("the administrators and the add tile", () -> admins.getAdapter().getCount() == 2);
		// Position 0 is the owner. Tapping it opens the member card, with the member passed as the
		// EXTRA_KEY_MEMBER serializable extra.
		admins.performItemClick(null, 0, 0);
		Intent info = shadowOf(plan).getNextStartedActivity();
		assertEquals(CompanyMemberInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("User " + owner, ((CompanyMember) info.getSerializableExtra("EXTRA_KEY_MEMBER")).getMember().getName());

		// Position 1 is the add tile, which starts AddCompanyAdministratorActivity for a result.
		admins.performItemClick(null, 1, 1);
		Activity manage = Robolectric.buildActivity(AddCompanyAdministratorActivity.class,
				shadowOf(plan).getNextStartedActivityForResult().intent).setup().get();
		ListView members = (ListView) manage.findViewById(R.id.list_view);
		row(members, "韩梅梅").findViewById(R.id.common_tv_action).performClick();
		// The managed list's header shows the administrator count and must read 2 once 韩梅梅 is
		// promoted.
		Host.await("two administrators", () -> manage.getString(R.string.company_admin_title_with_args, 2).contentEquals(
						((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.header_title)).getText()));
		// The plan is told of the change through a fresh intent for the same activity class. It
		// must then show three cells, with 韩梅梅 at position 1 ahead of the add tile.
		shadowOf(plan).receiveResult(new Intent(plan, AddCompanyAdministratorActivity.class), Activity.RESULT_OK, null);
		Host.await("the new administrator on the plan", () -> admins.getAdapter().getCount() == 3
				&& "韩梅梅".contentEquals(((TextView) admins.getAdapter().getView(1, null, admins).findViewById(R.id.tv_admin_name)).getText()));

		// Tapping the same action again demotes 韩梅梅. Tapping it on the owner, now the only
		// administrator, must be refused with the toast.
		row(members, "韩梅梅").findViewById(R.id.common_tv_action).performClick();
		Host.await("one administrator again", () -> manage.getString(R.string.company_admin_title_with_args, 1).contentEquals(
				((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.header_title)).getText()));
		row(members, "User " + owner).findViewById(R.id.common_tv_action).performClick();
		Host.await("the last administrator kept", () -> "企业至少需要一位管理员".equals(ShadowToast.getTextOfLatestToast()));

		plan.findViewById(R.id.common_tv_edit_company_name).performClick();
		// The new name must show on the plan and also be stored on the server.
		Spaces.answer("远航集团");
		Host.await("the new name", () -> "远航集团".equals(text(plan, R.id.tv_company_name)));
		assertEquals("远航集团", Tables.<Company>net((ok, error) -> Bratelin.companyHelper.getCompany(company, ok, error)).getName());

		// The buy-plan entry must open WebActivity.
		plan.findViewById(R.id.single_container_company_buy_plan).performClick();
		Intent web = shadowOf(plan).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
	}
}
