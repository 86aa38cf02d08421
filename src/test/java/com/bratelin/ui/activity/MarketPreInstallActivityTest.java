/*
 * Robolectric tests of the screen that offers recommended packages right after sign-up. Each test
 * opens it with the intent that signUp returns, then either picks packages and installs them or
 * skips. The check goes through the SDK: the new account must have joined exactly one space, and
 * that space's tables are compared with what was chosen. The first test also builds MainActivity
 * from the intent the screen starts, and looks for an installed table on its tables page.
 */
package com.bratelin.ui.activity;

import static com.bratelin.ui.activity.account.login.LoginActivityTest.next;
import static com.bratelin.ui.activity.account.register.RegisterActivityTest.call;
import static com.bratelin.ui.activity.account.register.RegisterActivityTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.MarketRecommendCategory;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceTable;
import com.jalsalio.sdk.Podio;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/** Templates after sign-up: the recommended packages, the chosen ones installed into the new space. */
@RunWith(RobolectricTestRunner.class)
public class MarketPreInstallActivityTest {

	@Before
	public void signedOut() {
		// Drops any session left by an earlier test, so signUp registers and signs in a fresh
		// account.
		AuthorizationManager.getInstance().logout();
	}

	/**
	 * Fails unless the account has joined exactly one space, then returns that space's table names
	 * in the order the server lists them.
	 */
	private static List<String> tablesOfMySpace() {
		Space[] joined = call(Podio.space.getJoinedSpace());
		assertEquals(1, joined.length);
		List<String> names = new ArrayList<>();
		for (SpaceTable table : call(Podio.tableProvider.getTableAppBySpaceId(joined[0].getSpaceId()))) {
			names.add(table.getName());
		}
		return names;
	}

	@Test
	public void theChosenPackagesAreInstalledIntoTheNewSpace() {
		// Two packages are published: one with two tables and one with a single table, so the
		// result shows which package was installed.
		ApiServer.get().publishPackage("CRM 501", "Clients 501", "Deals 501");
		ApiServer.get().publishPackage("HR 501", "Staff 501");
		MarketPreInstallActivity screen = Robolectric.buildActivity(MarketPreInstallActivity.class,
				signUp("13600000501", "Chen", "pass501")).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.marketGridView);
		// The grid fills asynchronously, so the test waits until at least both published packages
		// are listed.
		Host.await("the recommended packages", () -> grid.getAdapter().getCount() >= 2);
		ListAdapter packages = grid.getAdapter();
		// Only the HR tile is clicked; the assertions below expect the CRM tables and not the HR
		// one, so this click must leave HR unchosen.
		for (int i = 0; i < packages.getCount(); i++) {
			if (((MarketRecommendCategory) packages.getItem(i)).getName().equals("HR 501")) {
				packages.getView(i, null, grid).performClick();
			}
		}
		screen.findViewById(R.id.fl_install_button).performClick();
		Intent home = next(MainActivity.class);
		List<String> tables = tablesOfMySpace();
		assertTrue(tables.toString(), tables.contains("Clients 501") && tables.contains("Deals 501"));
		assertTrue(!tables.contains("Staff 501"));
		// the home's tables page lists them
		ShadowChoreographer.setPaused(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Waits for the pending server answers and for the tables page's recycler view before
		// searching its rows.
		Host.await("the home's loads", () -> Host.answered() && main.findViewById(R.id.recycler_view) != null);
		Spaces.rows((RecyclerView) main.findViewById(R.id.recycler_view), "Deals 501");
		Host.endAnimations(main);
	}

	@Test
	public void skippingInstallsNothing() {
		MarketPreInstallActivity screen = Robolectric.buildActivity(MarketPreInstallActivity.class,
				signUp("13600000502", "Lin", "pass502")).setup().get();
		// Skips the offer instead of installing.
		screen.findViewById(R.id.tv_pass).performClick();
		next(MainActivity.class);
		// Skipping leaves the new space with no tables at all.
		assertEquals(0, tablesOfMySpace().size());
	}
}
