package com.bratelin.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import apiserver.ApiServer;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.config.AppConstants;
import com.bratelin.config.Config;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.ui.activity.AboutActivity;
import com.bratelin.ui.activity.ChangePasswordActivity;
import com.bratelin.ui.activity.ExploreActivity;
import com.bratelin.ui.activity.HBScanActivity;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.PersonalSettingActivity;
import com.bratelin.ui.activity.SuggestActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.filelib.ui.FileLibActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private MainActivity main;

	@Before
	public void signIn() {
		AuthorizationManager.getInstance().logout();
		Intent intent = Host.signIn("137" + (System.nanoTime() % 100000000L), "abc123");
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private void openTheMineTab() {
		main.findViewById(R.id.main_tab_mine).performClick();
		Host.nextStartedActivity(0);
	}

	private String opens(int row) {
		main.findViewById(row).performClick();
		Intent next = Host.nextStartedActivity(1000);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theSwitchesAreStoredOnTheServerAndEachRowOpensItsScreen() {
		openTheMineTab();
		SwitchCompat push = (SwitchCompat) main.findViewById(R.id.push_select_switch);
		SwitchCompat daily = (SwitchCompat) main.findViewById(R.id.switch_daily_report);
		assertTrue(push.isChecked());
		assertFalse(daily.isChecked());
		push.performClick();
		Host.await("push off on the server", () -> !ContactsManager2.getInstance().getUser().isSendMobileNotification());
		daily.performClick();
		Host.await("daily paper on on the server", () -> ContactsManager2.getInstance().getUser().isSendDailyPaper());
		assertEquals(main.getString(R.string.setting_successed), ShadowToast.getTextOfLatestToast());

		assertEquals(PersonalSettingActivity.class.getName(), opens(R.id.single_ic_setting_personal_info));
		assertEquals(ChangePasswordActivity.class.getName(), opens(R.id.single_ic_setting_change_pwd));
		assertEquals(HBScanActivity.class.getName(), opens(R.id.single_ic_setting_scan));
		assertEquals(FileLibActivity.class.getName(), opens(R.id.single_ic_setting_file_lib));
		assertEquals(SuggestActivity.class.getName(), opens(R.id.single_ic_setting_suggest));
		assertEquals(ExploreActivity.class.getName(), opens(R.id.single_ic_setting_explore));
		assertEquals(AboutActivity.class.getName(), opens(R.id.single_ic_setting_about));

		main.findViewById(R.id.single_ic_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		assertEquals(LoginActivity.class.getName(), Host.nextStartedActivity(1000).getComponent().getClassName());
		assertFalse(AuthorizationManager.getInstance().isLogin());
	}

	@Test
	public void clearingTheCacheEmptiesTheCacheFolderOnce() throws IOException {
		File cached = new File(Config.SDCARD_CACHE_FILE_PATH, "cached");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		openTheMineTab();
		TextView size = (TextView) main.findViewById(R.id.setting_cache_size);
		Host.await("the cache size", () -> size.getText().length() > 0);

		main.findViewById(R.id.single_ic_setting_clear_cache).performClick();
		assertFalse(cached.exists());
		assertEquals(main.getString(R.string.cache_zero), size.getText().toString());
		main.findViewById(R.id.single_ic_setting_clear_cache).performClick();
		assertEquals(main.getString(R.string.no_cache), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theVersionCheckSaysTheAppIsCurrentOrPassesOnARefusalAfterWhichItAsksNoMore() {
		openTheMineTab();
		main.findViewById(R.id.single_ic_setting_version_update).performClick();
		Host.await("the answer", () -> main.getString(R.string.is_newest).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ApiServer.get().publishApp(300, "3.0.0", "", true, new byte[1]);
		try {
			main.findViewById(R.id.single_ic_setting_version_update).performClick();
			Host.await("the refusal", () -> "当前版本已停止使用，请更新到 3.0.0".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(AppConstants.NEED_FORCE_UDDATE);
			main.findViewById(R.id.single_ic_setting_version_update).performClick();
			assertEquals(main.getString(R.string.force_update_info), ShadowToast.getTextOfLatestToast());
		} finally {
			ApiServer.get().withdrawReleases();
			AppConstants.NEED_FORCE_UDDATE = false;
			AppConstants.FORCE_UPDATE_VOLLEY_ERROR = null;
		}
	}
}
