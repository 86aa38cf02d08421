/*
 * Checks the company page shown inside the main screen against the in-process test server. A
 * company and one member are created before MainActivity is built, so the page's first load sees
 * them. The test then reads the contact count, renames the company through the menu dialog (an
 * empty answer first), and confirms the new name both on the page and in the stored company. Last,
 * it taps the two rows and checks which screen each started intent targets and the company it
 * carries.
 */
package com.bratelin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.company.activity.CompanyContactsActivity;
import com.bratelin.company.activity.CompanyPackageActivity;
import com.bratelin.creater.table.Tables;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyMember;
import com.bratelin.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyFragmentTest {

	@Test
	public void theCompanyPageCountsContactsRenamesAndOpensItsScreens() {
		String owner = Spaces.signIn();
		Spaces.createSpace("总部");
		// The server answers a long id; it is narrowed to int because the helper calls and the
		// intent extra compared below use int company ids.
		int company = (int) ApiServer.get().addCompany(owner, "星河科技");
		// The member is added through the app's own helper, with the ok and error callbacks that
		// Tables.net supplies. The count awaited below is two after this single addition.
		Tables.<CompanyMember>net((ok, error) -> Bratelin.companyHelper.addMember(company,
				new CompanyMember.Member.Builder().setName("李雷").setPhone("13611112222").build(), ok, error));
		MainActivity main = Spaces.main();
		CompanyFragment page = Spaces.openCompany(main, "星河科技");
		TextView contacts = (TextView) page.getView().findViewById(R.id.tv_company_contacts_num);
		// The wait compares with contentEquals because getText answers a CharSequence, which may
		// not be a String. The count string is formatted with 2, the same way the page formats it.
		Host.await("the contact count", () -> main.getString(R.string.text_company_contact_with_args, 2).contentEquals(contacts.getText()));

		shadowOf(main).clickMenuItem(R.id.action_edit_name);
		// The rename dialog opens prefilled with the current company name.
		assertEquals("星河科技", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString());
		// An empty answer is refused with the empty-input toast.
		Spaces.answer("");
		assertEquals(main.getString(R.string.empty_input), ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(R.id.action_edit_name);
		Spaces.answer("星河集团");
		// The new name is checked twice: on the page here, and in the stored company read back
		// through the same helper just below.
		Host.await("the new name", () -> "星河集团".contentEquals(((TextView) page.getView().findViewById(R.id.tv_company_name)).getText()));
		Company stored = Tables.net((ok, error) -> Bratelin.companyHelper.getCompany(company, ok, error));
		assertEquals("星河集团", stored.getName());

		page.getView().findViewById(R.id.item_container_company_contact).performClick();
		// Robolectric hands out started intents in order and drops each one it returns, so the
		// second call below sees only the package row's intent.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CompanyContactsActivity.class.getName(), opened.getComponent().getClassName());
		// The extra holds the whole Company object as a Serializable, and its id must be the
		// company created above.
		assertEquals(company, ((Company) opened.getSerializableExtra("EXTRA_KEY_COMPANY")).getCompany_id());
		page.getView().findViewById(R.id.item_container_company_package).performClick();
		opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CompanyPackageActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.hasExtra("EXTRA_KEY_COMPANY"));
	}
}
