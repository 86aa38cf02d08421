package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.fragments.main.ExploreFragment;
import com.bratelin.fragments.main.MarketFragment;
import com.bratelin.fragments.main.NotificationGroupFragment;
import com.bratelin.fragments.main.SettingsFragment;
import com.bratelin.fragments.main.SpaceFragment4;
import com.bratelin.push.PushNotificationReceiver;
import com.bratelin.tools.ShortcutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static int users;
	private Context app;

	@Before
	public void signIn() {
		app = RuntimeEnvironment.getApplication();
		Host.signIn("1381100000" + users++, "secret11");
	}

	/** The intent the welcome screen hands to the shell, then the shell built from it. */
	private MainActivity mainFromWelcome(Intent welcome) {
		welcome.setClass(app, WelcomeActivity.class);
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		Intent main = Host.nextStartedActivity(5000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	private static Fragment shownTab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible() && f.getId() == R.id.main_content) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void theFiveTabsSwitch() {
		MainActivity main = mainFromWelcome(new Intent(Intent.ACTION_MAIN));
		assertTrue(shownTab(main) instanceof SpaceFragment4);
		int[] tabs = {R.id.main_tab_explore, R.id.main_tab_market, R.id.main_tab_notification, R.id.main_tab_mine,
				R.id.main_tab_workspace};
		Class<?>[] shown = {ExploreFragment.class, MarketFragment.class, NotificationGroupFragment.class,
				SettingsFragment.class, SpaceFragment4.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertTrue(shown[i].isInstance(shownTab(main)));
			assertTrue(main.findViewById(tabs[i]).isSelected());
		}
	}

	@Test
	public void aTableShortcutOpensTheTable() {
		ShortcutHelper.getInstance().init(app).generateTableShortcut("客户", 77, "table", false, null);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		mainFromWelcome(shortcut);
		Intent table = Host.nextStartedActivity(2000);
		assertEquals(ItemListActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(77, table.getIntExtra("tableId", 0));
	}

	@Test
	public void aFileFromAnotherAppGoesToTheFileLibrary() {
		mainFromWelcome(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/报价.pdf")));
		Intent files = Host.nextStartedActivity(2000);
		assertEquals(FileLibActivity.class.getName(), files.getComponent().getClassName());
		assertEquals("/sdcard/报价.pdf", files.getStringExtra(FileLibActivity.EXTRA_KEY_FILE_PATH));
	}

	@Test
	public void aPushOpensTheNotificationTabAndItsItem() {
		Bundle push = new Bundle();
		push.putInt("action", 10001);
		push.putByteArray("payload", "{\"title\":\"新评论\",\"content\":\"张三评论了\",\"data\":{\"type\":\"item\",\"app_id\":\"5\",\"item_id\":\"9\"}}".getBytes());
		new PushNotificationReceiver().onReceive(app, new Intent().putExtras(push));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		MainActivity main = WelcomeActivity.class.getName().equals(tapped.getComponent().getClassName())
				? mainFromWelcome(tapped) : Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		assertTrue(shownTab(main) instanceof NotificationGroupFragment);
		Intent item = Host.nextStartedActivity(2000);
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(9, item.getIntExtra("EXTRA_ITEM_ID", 0));
	}
}
