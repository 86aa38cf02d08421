/*
 * Tests the work-space home through the Spaces helpers and the test server. The tests cover
 * creating a first space from the empty home, building tabs from a space's navigation entries, and
 * switching between spaces and companies in the space list. They also cover invite and open links,
 * creating spaces inside a company or on their own, and a trial user's attempt to create a space.
 * Several tests hold a server answer until the shell is gone and then release it. After each test,
 * the run waits until every answer has been handled.
 */
package com.bratelin.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.creater.table.Tables;
import com.bratelin.dashboard.fragment.BIFragment;
import com.bratelin.dashboard.fragment.DashboardFragment;
import com.bratelin.dashboard.fragment.DashboardListFragment;
import com.bratelin.dashboard.fragment.ItemListFragment;
import com.bratelin.dashboard.fragment.SpaceTablesFragment;
import com.bratelin.dashboard.fragment.TableAppFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Space;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.MarketPreInstallActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.ui.activity.account.login.LoginActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpaceFragment4Test {

	/** Answers still on their way land in this test, not in the next one's app. */
	@After
	public void answersLand() {
		// Host::answered is the condition that ends the wait.
		Host.await("the app's answers", Host::answered);
	}

	@Test
	public void aFirstSpaceIsCreatedFromTheEmptyHome() {
		Spaces.signIn();
		MainActivity main = Spaces.main();
		Host.await("the empty home", () -> main.findViewById(R.id.create_space) != null && main.findViewById(R.id.create_space).isShown());
		main.findViewById(R.id.create_space).performClick();
		// An empty name creates nothing: the home still has its single page.
		Spaces.answer("");
		assertEquals(1, Spaces.pages(main).getCount());
		main.findViewById(R.id.create_space).performClick();
		Spaces.answer("研发部");
		Host.await("the new space's home", () -> "研发部".equals(Spaces.title(main)));
		// A new space gets a single tab, the tables tab.
		Host.await("its tables tab", () -> Spaces.pages(main).getCount() == 1 && Spaces.pages(main).getItem(0) instanceof SpaceTablesFragment);
	}

	@Test
	public void theSpaceNavigationConfigBuildsTheTabs() {
		Spaces.signIn();
		Space space = Spaces.createSpace("销售部");
		ApiServer server = ApiServer.get();
		// Six navigation entries are added, one per type; the table type appears twice, with
		// app_id 0 and app_id 7.
		server.addNavigation(space.getSpaceId(), "看板", "dashboard", "{\"dashboard_id\":31}");
		server.addNavigation(space.getSpaceId(), "数据仓库", "bi", "{}");
		server.addNavigation(space.getSpaceId(), "分析", "bi_dashboard", "{}");
		server.addNavigation(space.getSpaceId(), "客户", "table", "{\"table_id\":41,\"app_id\":0}");
		server.addNavigation(space.getSpaceId(), "客户地图", "table", "{\"table_id\":41,\"app_id\":7}");
		server.addNavigation(space.getSpaceId(), "未知", "calendar", "{}");
		MainActivity main = Spaces.main();
		// Six tabs result: the built-in tables tab plus five entries, without the one of unknown
		// type.
		Host.await("the navigation tabs", () -> Spaces.pages(main) != null && Spaces.pages(main).getCount() == 6);
		Class<?>[] kinds = {SpaceTablesFragment.class, DashboardFragment.class, BIFragment.class,
				DashboardListFragment.class, ItemListFragment.class, TableAppFragment.class};
		// The first title is the tables tab's own; the others are the entries' names in the order
		// they were added.
		String[] titles = {"表格及动态", "看板", "数据仓库", "分析", "客户", "客户地图"};
		for (int i = 0; i < kinds.length; i++) {
			assertTrue(kinds[i].isInstance(Spaces.pages(main).getItem(i)));
			assertEquals(titles[i], Spaces.pages(main).getPageTitle(i));
		}
		assertEquals("销售部", Spaces.title(main));
	}

	@Test
	public void theSpaceListSwitchesBetweenSpacesAndCompanies() {
		String phone = Spaces.signIn();
		Spaces.createSpace("个人事务");
		Space home = Spaces.createSpace("家庭");
		int bills = Tables.create(home.getSpaceId(), "账单");
		// One navigation entry makes the second space's pager two tabs long, with the table's list
		// as tab 1.
		ApiServer.get().addNavigation(home.getSpaceId(), "账单", "table", "{\"table_id\":" + bills + ",\"app_id\":0}");
		ApiServer.get().addCompany(phone, "星河科技");
		MainActivity main = Spaces.main();
		Host.await("the first space", () -> "个人事务".equals(Spaces.title(main)));

		RecyclerView list = Spaces.spaceList(main);
		// The first row carrying the second space's name is tapped.
		Spaces.tap(list, Spaces.rows(list, "家庭").get(0));
		Host.await("the chosen space", () -> "家庭".equals(Spaces.title(main)));
		// the app's copy of the spaces is the server's ("not modified"): the tabs are built once, and the
		// table tab's page is there when its items come
		Host.await("the chosen space's tabs", () -> Spaces.pages(main).getCount() == 2 && Host.answered());
		assertTrue(Spaces.pages(main).getItem(1) instanceof ItemListFragment);
		// After the choice, the space list is no longer shown.
		assertTrue(!main.findViewById(R.id.main_space_list).isShown());

		Spaces.openCompany(main, "星河科技");
	}

	@Test
	public void anInviteLinkJoinsItsSpace() {
		Spaces.signIn();
		Space space = Spaces.createSpace("读书会");
		Tables.create(space.getSpaceId(), "书单");
		// The invite code is appended to this prefix: first a wrong code, then the space's own
		// code.
		String link = "bratelin://join?type=invite&space_id=" + space.getSpaceId() + "&invite_code=";
		String invitee = Spaces.signIn();
		MainActivity main = Spaces.mainFromLink(link + "000000&account=" + invitee);
		Host.await("the refusal", () -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the home stays empty, showing the create-space button.
		assertTrue(main.findViewById(R.id.create_space).isShown());

		// the invitee's own space, whose tables page the home opens before the join replaces it
		Tables.create(Tables.space("家务"), "账单");
		// A valid code opens the joined space, shows the success toast and lists its table.
		main = Spaces.mainFromLink(link + space.getInviteCode() + "&account=" + invitee);
		assertEquals("读书会", Spaces.title(main));
		assertEquals("成功加入工作区", ShadowToast.getTextOfLatestToast());
		Spaces.rows((RecyclerView) main.findViewById(R.id.recycler_view), "书单");
		assertTrue(!main.findViewById(R.id.add_app_fab).isShown());
		// A shell built afterwards without a link opens the joined space too.
		assertEquals("读书会", Spaces.title(Spaces.main()));
	}

	@Test
	public void aLinkForAnotherAccountOffersToSwitchAndOneForMeOpensTheSpace() {
		String owner = Spaces.signIn();
		Spaces.createSpace("周报");
		Space mine = Spaces.createSpace("月报");
		// A link for the signed-in account opens the space it names, not the first one created.
		MainActivity main = Spaces.mainFromLink("bratelin://open?type=open&space_id=" + mine.getSpaceId() + "&account=" + owner);
		Host.await("the space the link names", () -> "月报".equals(Spaces.title(main)));

		Spaces.mainFromLink("bratelin://open?type=open&space_id=" + mine.getSpaceId() + "&account=13700000000");
		Host.await("the offer to switch accounts", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Answering the offer to switch accounts starts the login screen within 5000.
		Spaces.answer(null);
		assertEquals(LoginActivity.class.getName(), Host.nextStartedActivity(5000).getComponent().getClassName());
	}

	@Test
	public void theSpaceListCreatesSpacesInACompanyAndOnTheirOwn() {
		String phone = Spaces.signIn();
		Spaces.createSpace("个人事务");
		ApiServer.get().addCompany(phone, "星河科技");
		MainActivity main = Spaces.main();
		// Each create row carries this label, so rows are found by it.
		String create = main.getString(R.string.title_create_space);

		RecyclerView list = Spaces.spaceList(main);
		// The first create row makes a space inside the company. An empty name gets the
		// empty-input toast.
		Spaces.tap(list, Spaces.rows(list, create).get(0));
		Spaces.answer("");
		assertEquals(main.getString(R.string.empty_input), ShadowToast.getTextOfLatestToast());
		Spaces.tap(list, Spaces.rows(list, create).get(0));
		Spaces.answer("市场部");
		Host.await("the company's new space", () -> Spaces.rows(list, "市场部").size() == 1);
		assertEquals(main.getString(R.string.toast_create_space_success), ShadowToast.getTextOfLatestToast());
		List<View> creates = Spaces.rows(list, create);
		// The last create row makes a space of the user's own.
		Spaces.tap(list, creates.get(creates.size() - 1));
		Spaces.answer("旅行");
		Host.await("the space of my own", () -> Spaces.rows(list, "旅行").size() == 1);

		Spaces.tap(list, Spaces.rows(list, "市场部").get(0));
		Host.await("the company's space", () -> "市场部".equals(Spaces.title(main)));
	}

	/** The space list's first load gets no answer, as with no network: it stops loading and says so. */
	@Test
	public void aSpaceListThatCannotLoadStopsLoadingAndSaysSo() {
		Spaces.signIn();
		// The shell is built while the batch answer is held, and the answer is released in
		// finally.
		Runnable batch = ApiServer.get().hold("*/batch");
		MainActivity main;
		try {
			main = Spaces.main();
		} finally {
			batch.run();
		}
		// The list's progress must be gone. showedToast checks every toast shown, not only the
		// latest.
		assertEquals(View.GONE, main.findViewById(R.id.main_space_list).findViewById(R.id.emptyProgress).getVisibility());
		assertTrue(ShadowToast.showedToast(main.getString(R.string.network_no)));
	}

	/** The space list's answer, with a company in it, comes after the shell is gone: it is dropped. */
	@Test
	public void aSpaceListAnswerAfterTheShellIsGoneIsDropped() {
		// The company makes the held batch answer carry a company.
		ApiServer.get().addCompany(Spaces.signIn(), "分公司");
		leaveBeforeTheAnswerOf("*/batch");
	}

	/** The joined spaces' answer comes after the shell is gone: it is dropped. */
	@Test
	public void aJoinedSpacesAnswerAfterTheShellIsGoneIsDropped() {
		Spaces.signIn();
		leaveBeforeTheAnswerOf("*joined");
	}

	/** Opens and closes the shell while the path's answers are held, then lets them come. */
	private static void leaveBeforeTheAnswerOf(String path) {
		Runnable held = ApiServer.get().hold(path);
		try {
			// The shell goes through its whole lifecycle to destroy while the path's answers are
			// held.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		} finally {
			held.run();
		}
		// The released answers must be handled with no failure, although nothing remains to show
		// them.
		Host.await("the answer", Host::answered);
	}

	@Test
	public void aTrialUserIsSentToSignInToCreateASpace() {
		ShadowChoreographer.setPaused(true);
		AuthorizationManager.getInstance().logout();
		// A fixed device id ties the trial account to this device; the trial button then leads to
		// the preinstall screen.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-14");
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.try_it).performClick();
		LoginActivityTest.next(MarketPreInstallActivity.class);
		Spaces.createSpace("试用");
		MainActivity main = Spaces.main();
		RecyclerView list = Spaces.spaceList(main);
		Spaces.tap(list, Spaces.rows(list, main.getString(R.string.title_create_space)).get(0));
		// For a trial user, creating a space from the list ends at login with the trial action,
		// and the shell finishes.
		Spaces.answer(null);
		Intent login = LoginActivityTest.next(LoginActivity.class);
		assertEquals(LoginActivity.ACTION_FROM_TRIAL_USER, login.getAction());
		assertTrue(main.isFinishing());
	}
}
