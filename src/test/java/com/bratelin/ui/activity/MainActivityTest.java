package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.fragments.main.ExploreFragment;
import com.bratelin.fragments.main.MarketFragment;
import com.bratelin.fragments.main.NotificationGroupFragment;
import com.bratelin.fragments.main.SettingsFragment;
import com.bratelin.fragments.main.SpaceFragment4;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model3.MarketInstallObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final int[] TABS = { R.id.main_tab_explore, R.id.main_tab_workspace, R.id.main_tab_market,
			R.id.main_tab_notification, R.id.main_tab_mine };
	private static final Class<?>[] TAB_FRAGMENTS = { ExploreFragment.class, SpaceFragment4.class,
			MarketFragment.class, NotificationGroupFragment.class, SettingsFragment.class };

	/** Signed out: no session and no data that an earlier test stored. */
	@Before
	public void signOut() {
		AuthorizationManager.getInstance().logout();
	}

	/** The one fragment of the content area that is shown. */
	private static Fragment shownTab(MainActivity main) {
		Fragment shown = null;
		List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f != null && f.getId() == R.id.main_content && !f.isHidden()) {
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void aStoredSessionOpensTheShellFromWelcomeOnTheWorkSpaceWithFiveTabs() {
		Host.signIn("13800000001", "abc123");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = Host.nextStartedActivity(15000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.main_tab_workspace).isSelected());
		assertTrue(shownTab(main) instanceof SpaceFragment4);
		for (int i = 0; i < TABS.length; i++) {
			View tab = main.findViewById(TABS[i]);
			assertTrue(tab.isShown());
			tab.performClick();
			assertTrue(tab.isSelected());
			assertTrue(TAB_FRAGMENTS[i].isInstance(shownTab(main)));
		}
	}

	@Test
	public void aPushTapOpensTheNotificationsAndAnInstalledSpaceOpensInTheWorkSpace() {
		Intent intent = Host.signIn("13800000002", "abc123");
		intent.putExtra("fromNotification", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(main.findViewById(R.id.main_tab_notification).isSelected());
		assertTrue(shownTab(main) instanceof NotificationGroupFragment);

		main.onMainTabSelected(MainActivity.MainTabEnum.TAB_WORK_SPACE, new MarketInstallObject(5),
				MarketInstallObject.INSTALL_TYPE_OPEN_SPACE);
		assertTrue(main.findViewById(R.id.main_tab_workspace).isSelected());
		assertTrue(shownTab(main) instanceof SpaceFragment4);
		assertEquals("5", App.getInstance().getSettings().DEDAULT_SPACE.getValue());
	}
}
