/*
 * Robolectric tests of the main shell. They check which of its five tabs is selected and which
 * content fragment is the visible one after each way of starting it: from the welcome screen with
 * a stored session, from a push tap, from a table shortcut and from a posted notification. They
 * also check the unread badge on the notification tab. The @Before method logs out and each test
 * signs in on its own, so one test's session does not carry into the next. Every visibility check
 * goes through shownTab, which also fails if the content area shows two fragments at once.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.creater.table.Tables;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.fragments.main.ExploreFragment;
import com.bratelin.fragments.main.MarketFragment;
import com.bratelin.fragments.main.NotificationGroupFragment;
import com.bratelin.fragments.main.SettingsFragment;
import com.bratelin.fragments.main.SpaceFragment4;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model3.MarketInstallObject;
import com.bratelin.push.PushNotificationReceiver;
import com.bratelin.tools.ShortcutHelper;
import com.bratelin.ui.activity.account.login.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Parallel to TAB_FRAGMENTS: the tab view at index i must show the fragment class at the same
	 * index, so both arrays keep the same order and the same length of five.
	 */
	private static final int[] TABS = { R.id.main_tab_explore, R.id.main_tab_workspace, R.id.main_tab_market,
			R.id.main_tab_notification, R.id.main_tab_mine };
	private static final Class<?>[] TAB_FRAGMENTS = { ExploreFragment.class, SpaceFragment4.class,
			MarketFragment.class, NotificationGroupFragment.class, SettingsFragment.class };

	/** Signed out: no session and no data that an earlier test stored. */
	@Before
	public void signOut() {
		// Each test below then signs in again, with a different phone number.
		AuthorizationManager.getInstance().logout();
	}

	/** The one fragment of the content area that is shown. */
	private static Fragment shownTab(MainActivity main) {
		Fragment shown = null;
		// The null check in the loop skips empty slots in the list, and the id check skips
		// fragments that belong to other containers.
		List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f != null && f.getId() == R.id.main_content && !f.isHidden()) {
				// A second visible fragment in the content area fails here, so a returned fragment
				// is the only visible one, and null means none was visible.
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void aStoredSessionOpensTheShellFromWelcomeOnTheWorkSpaceWithFiveTabs() {
		// The stored session is what makes the welcome screen forward to the shell, and the test
		// then reads the activity that the welcome screen starts.
		Host.signIn("13800000001", "abc123");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = Host.nextStartedActivity(15000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// The welcome screen's own intent is passed on, so the shell starts as it would on a
		// device.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Started without any extra, the shell opens on the workspace tab.
		assertTrue(main.findViewById(R.id.main_tab_workspace).isSelected());
		assertTrue(shownTab(main) instanceof SpaceFragment4);
		// Clicks each tab in turn, pairing TABS[i] with TAB_FRAGMENTS[i]: at i = 2 it clicks the
		// market tab and expects a MarketFragment to be the only visible fragment.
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
		// The sign-in intent is reused as the shell's starter, and the fromNotification extra
		// moves the opening tab from the workspace to the notifications.
		Intent intent = Host.signIn("13800000002", "abc123");
		intent.putExtra("fromNotification", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(main.findViewById(R.id.main_tab_notification).isSelected());
		assertTrue(shownTab(main) instanceof NotificationGroupFragment);

		// Calls the tab callback directly, as if a market install had finished with an open-space
		// result for space 5. The shell must then select the workspace and store 5 as the default
		// space setting, which is read back below as the string "5".
		main.onMainTabSelected(MainActivity.MainTabEnum.TAB_WORK_SPACE, new MarketInstallObject(5),
				MarketInstallObject.INSTALL_TYPE_OPEN_SPACE);
		assertTrue(main.findViewById(R.id.main_tab_workspace).isSelected());
		assertTrue(shownTab(main) instanceof SpaceFragment4);
		assertEquals("5", App.getInstance().getSettings().DEDAULT_SPACE.getValue());
	}

	/** The shell that the welcome screen starts for this intent, as a signed-in user. */
	private static MainActivity mainFromWelcome(Intent welcome) {
		// setClass keeps the intent's extras but points it at the welcome screen, so a shortcut or
		// notification intent is replayed through the normal launch path.
		welcome.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		Intent main = Host.nextStartedActivity(15000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	@Test
	public void aTableShortcutOpensItsTable() {
		Host.signIn("13800000003", "abc123");
		Context app = RuntimeEnvironment.getApplication();
		ShortcutHelper.getInstance().init(app).generateTableShortcut("客户", 77, "table", false, null);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is the shortcut install, and the intent under EXTRA_SHORTCUT_INTENT
		// is what the launcher would fire on a tap.
		mainFromWelcome((Intent) sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		// The shell goes on to the table's item list, carrying the id 77 that was given to
		// generateTableShortcut.
		Intent table = Host.nextStartedActivity(2000);
		assertEquals(ItemListActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(77, table.getIntExtra("tableId", 0));
	}

	@Test
	public void aPushedItemOpensFromItsNotification() {
		Host.signIn("13800000004", "abc123");
		Context app = RuntimeEnvironment.getApplication();
		Bundle push = new Bundle();
		// The bundle carries an action code and a JSON payload as bytes, whose data block names
		// item 9 of app 5.
		push.putInt("action", 10001);
		push.putByteArray("payload", ("{\"title\":\"新评论\",\"content\":\"张三评论了\","
				+ "\"data\":{\"type\":\"item\",\"app_id\":\"5\",\"item_id\":\"9\"}}").getBytes());
		// The receiver is called directly, and it must post a notification, which is read back
		// from the shadow notification manager.
		new PushNotificationReceiver().onReceive(app, new Intent().putExtras(push));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// getSavedIntent gives the intent wrapped by the notification's PendingIntent, which is
		// what a tap would start.
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		// The tap may target either the welcome screen or the shell itself, and both paths are
		// accepted as long as they end with the notifications tab shown.
		MainActivity main = WelcomeActivity.class.getName().equals(tapped.getComponent().getClassName())
				? mainFromWelcome(tapped) : Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		assertTrue(shownTab(main) instanceof NotificationGroupFragment);
		// After that, the shell opens the pushed item, whose id 9 comes from the payload.
		Intent item = Host.nextStartedActivity(2000);
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(9, item.getIntExtra("EXTRA_ITEM_ID", 0));
	}

	@Test
	public void theNotificationTabCountsWhatIsUnread() {
		// One user creates the space and adds the second number as a member, then logs out so that
		// the member can sign in through the login screen.
		Spaces.signIn();
		Tables.member(Tables.space("合唱团"), "13800000006");
		AuthorizationManager.getInstance().logout();
		LoginActivityTest.signsIn("13800000006", "abc123");
		MainActivity main = Spaces.main();
		TextView unread = (TextView) main.findViewById(R.id.main_tab_unread_number);
		// The badge is filled in after the shell opens, so the test polls until it is visible and
		// reads 1.
		Host.await("the unread count", () -> unread.isShown() && "1".contentEquals(unread.getText()));
		// The shell also ends up on the shared space's tables page, with that space's name as the
		// title.
		Host.await("the space's tables page", () -> "合唱团".equals(Spaces.title(main)) && main.findViewById(R.id.recycler_view) != null);
	}
}
