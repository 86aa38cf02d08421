package com.bratelin.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.adapter.fragment.HBFragmentPagerAdapter;
import com.bratelin.dashboard.fragment.BIFragment;
import com.bratelin.dashboard.fragment.DashboardFragment;
import com.bratelin.dashboard.fragment.DashboardListFragment;
import com.bratelin.dashboard.fragment.ItemListFragment;
import com.bratelin.dashboard.fragment.SpaceTablesFragment;
import com.bratelin.dashboard.fragment.TableAppFragment;
import com.bratelin.fragments.CompanyFragment;
import com.bratelin.model2.Space;
import com.bratelin.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpaceFragment4Test {

	private static SpaceFragment4 home(MainActivity main) {
		return (SpaceFragment4) main.getSupportFragmentManager().findFragmentByTag(MainActivity.MainTabEnum.TAB_WORK_SPACE.name());
	}

	private static String title(MainActivity main) {
		return String.valueOf(((Toolbar) home(main).getView().findViewById(R.id.toolbar_actionbar)).getTitle());
	}

	private static HBFragmentPagerAdapter pages(MainActivity main) {
		return (HBFragmentPagerAdapter) ((ViewPager) home(main).getView().findViewById(R.id.view_pager)).getAdapter();
	}

	/** Opens the space list over the home with the toolbar's space button. */
	private static RecyclerView spaceList(MainActivity main) {
		Toolbar toolbar = home(main).getView().findViewById(R.id.toolbar_actionbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		Host.await("the space list", () -> main.findViewById(R.id.main_space_list).isShown());
		return (RecyclerView) main.findViewById(R.id.rv_space_list);
	}

	@Test
	public void aFirstSpaceIsCreatedFromTheEmptyHome() {
		Spaces.signIn();
		MainActivity main = Spaces.main();
		Host.await("the empty home", () -> main.findViewById(R.id.create_space) != null && main.findViewById(R.id.create_space).isShown());
		main.findViewById(R.id.create_space).performClick();
		Spaces.answer("");
		assertEquals(1, pages(main).getCount());
		main.findViewById(R.id.create_space).performClick();
		Spaces.answer("研发部");
		Host.await("the new space's home", () -> "研发部".equals(title(main)));
		Host.await("its tables tab", () -> pages(main).getCount() == 1 && pages(main).getItem(0) instanceof SpaceTablesFragment);
	}

	@Test
	public void theSpaceNavigationConfigBuildsTheTabs() {
		Spaces.signIn();
		Space space = Spaces.createSpace("销售部");
		ApiServer server = ApiServer.get();
		server.addNavigation(space.getSpaceId(), "看板", "dashboard", "{\"dashboard_id\":31}");
		server.addNavigation(space.getSpaceId(), "数据仓库", "bi", "{}");
		server.addNavigation(space.getSpaceId(), "分析", "bi_dashboard", "{}");
		server.addNavigation(space.getSpaceId(), "客户", "table", "{\"table_id\":41,\"app_id\":0}");
		server.addNavigation(space.getSpaceId(), "客户地图", "table", "{\"table_id\":41,\"app_id\":7}");
		server.addNavigation(space.getSpaceId(), "未知", "calendar", "{}");
		MainActivity main = Spaces.main();
		Host.await("the navigation tabs", () -> pages(main) != null && pages(main).getCount() == 6);
		Class<?>[] kinds = {SpaceTablesFragment.class, DashboardFragment.class, BIFragment.class,
				DashboardListFragment.class, ItemListFragment.class, TableAppFragment.class};
		String[] titles = {"表格及动态", "看板", "数据仓库", "分析", "客户", "客户地图"};
		for (int i = 0; i < kinds.length; i++) {
			assertTrue(kinds[i].isInstance(pages(main).getItem(i)));
			assertEquals(titles[i], pages(main).getPageTitle(i));
		}
		assertEquals("销售部", title(main));
	}

	@Test
	public void theSpaceListSwitchesBetweenSpacesAndCompanies() {
		String phone = Spaces.signIn();
		Spaces.createSpace("个人事务");
		Spaces.createSpace("家庭");
		ApiServer.get().addCompany(phone, "星河科技");
		MainActivity main = Spaces.main();
		Host.await("the first space", () -> "个人事务".equals(title(main)));

		RecyclerView list = spaceList(main);
		Spaces.tap(list, Spaces.rows(list, "家庭").get(0));
		Host.await("the chosen space", () -> "家庭".equals(title(main)));
		assertTrue(!main.findViewById(R.id.main_space_list).isShown());

		list = spaceList(main);
		View header = Spaces.rows(list, "星河科技").get(0);
		Spaces.tap(list, list.getChildAt(list.indexOfChild(header) + 1));
		Host.await("the company page", () -> pages(main).getItem(0) instanceof CompanyFragment);
		CompanyFragment company = (CompanyFragment) pages(main).getItem(0);
		Host.await("the company's name", () -> company.getView() != null
				&& "星河科技".contentEquals(((TextView) company.getView().findViewById(R.id.tv_company_name)).getText()));
	}
}
