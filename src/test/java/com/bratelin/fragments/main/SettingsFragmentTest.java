/*
 * Tests the settings on the main screen's mine tab. Each test starts signed out and signs in its
 * own account. The tests cover the push and daily-paper switches, which are checked against the
 * user the app holds, and the rows that start other screens. They also cover clearing the cache
 * folder, the version check with a required release, changing the password, logging out, reshowing
 * the guide, the rows a trial user lacks, and being sent to login after a reset elsewhere. The
 * version check leaves static flags and server releases behind; a finally block restores them.
 */
package com.bratelin.fragments.main;

import static com.bratelin.ui.activity.account.login.LoginActivityTest.awaitToast;
import static com.bratelin.ui.activity.account.login.LoginActivityTest.next;
import static com.bratelin.ui.activity.account.login.LoginActivityTest.signsIn;
import static com.bratelin.ui.activity.account.login.LoginActivityTest.type;
import static com.bratelin.ui.activity.account.register.RegisterActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.config.AppConstants;
import com.bratelin.config.Config;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.ui.activity.AboutActivity;
import com.bratelin.ui.activity.ChangePasswordActivity;
import com.bratelin.ui.activity.ExploreActivity;
import com.bratelin.ui.activity.GuideActivity;
import com.bratelin.ui.activity.HBScanActivity;
import com.bratelin.ui.activity.MarketPreInstallActivity;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.PersonalSettingActivity;
import com.bratelin.ui.activity.SuggestActivity;
import com.bratelin.ui.activity.WelcomeActivityTest;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsalio.sdk.Podio;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The settings tab: the switches, the rows that open screens, clear cache, the version check; change password,
 * log out, the guide; and the forced sign-out when the server refuses the token.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Before
	public void signedOut() {
		// Logging out here keeps a session from an earlier test out of this one.
		AuthorizationManager.getInstance().logout();
	}

	private static MainActivity settingsOf(String phone, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.signIn(phone, password)).setup().get();
		// The settings rows live on the mine tab, so it is selected before the shell is returned.
		main.findViewById(R.id.main_tab_mine).performClick();
		return main;
	}

	@Test
	public void theSettingsChangeThePassword() {
		settingsOf("13400000701", "old701").findViewById(R.id.single_ic_setting_change_pwd).performClick();
		// The started intent that next returns is used to build the password screen, which is then
		// driven by hand.
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, next(ChangePasswordActivity.class)).setup().get();
		type(screen, R.id.et_password_old, "bad701");
		type(screen, R.id.et_password_new, "new701");
		type(screen, R.id.et_password_confirm, "new70x");
		screen.findViewById(R.id.btn_change_password).performClick();
		// A confirmation that differs from the new password is refused with a toast, before any
		// check of the old password.
		assertEquals(screen.getString(R.string.password_inconsistent), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_password_confirm, "new701");
		screen.findViewById(R.id.btn_change_password).performClick();
		// A wrong old password is refused with the error text from the server.
		awaitToast("原密码错误");

		type(screen, R.id.et_password_old, "old701");
		screen.findViewById(R.id.btn_change_password).performClick();
		// On success the screen finishes, and the success toast follows.
		Host.await("the change", screen::isFinishing);
		assertEquals(screen.getString(R.string.update_password_succeed), ShadowToast.getTextOfLatestToast());
		AuthorizationManager.getInstance().logout();
		// Signing in with the new password shows the server really stored it.
		signsIn("13400000701", "new701");
	}

	@Test
	public void loggingOutClearsTheSessionAndShowsLogin() {
		settingsOf("13400000702", "pass702").findViewById(R.id.single_ic_exit).performClick();
		// The right button of the confirmation dialog confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		next(LoginActivity.class);
		assertFalse(AuthorizationManager.getInstance().isLogin());
		// The stored session rows are cleared asynchronously, so their count is awaited.
		Host.await("the stored session cleared", () -> DBManager.getInstance().getNewDaoSession().getSessionDao().count() == 0);
	}

	@Test
	public void aTokenTheServerRefusesSignsOut() {
		// The controller is kept so the shell's lifecycle can be driven afterwards.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Host.signIn("13400000703", "pass703")).setup();
		// the password is reset on another device, which ends this session on the server
		call(Podio.captchaProvider.sendByUpdateType("13400000703"));
		// The reset uses the code the server last sent to this phone.
		call(Podio.auth.udpatePassword(ApiServer.get().lastSent("13400000703"), "13400000703", "new703"));
		// Pause and resume are the steps after which the refused token is expected to send the
		// shell to login.
		main.pause().resume();
		next(LoginActivity.class);
		assertFalse(AuthorizationManager.getInstance().isLogin());
	}

	@Test
	public void aVersionAnswerAfterTheScreenIsGoneIsDropped() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Host.signIn("13400000705", "pass705")).setup();
		main.get().findViewById(R.id.main_tab_mine).performClick();
		// hold answers a Runnable that releases the held answer. The finally block releases it
		// even if a step throws, so no answer stays held.
		Runnable update = ApiServer.get().hold("*/update_android");
		try {
			main.get().findViewById(R.id.single_ic_setting_version_update).performClick();
			// The dialog the check opened is cancelled, and the shell is then destroyed while the
			// answer is still held.
			ShadowDialog.getLatestDialog().cancel();
			main.pause().stop().destroy();
		} finally {
			update.run();
		}
		// The only expectation is that the answer, handled after the shell is gone, causes no
		// failure.
		Host.await("the answer", Host::answered);
	}

	@Test
	public void theGuideFromTheSettingsJustCloses() {
		settingsOf("13400000704", "pass704").findViewById(R.id.setting_guide).performClick();
		Intent guide = next(GuideActivity.class);
		assertTrue(guide.getBooleanExtra(GuideActivity.PARAM_KEY_IS_RESHOW, false));
		// For a reshown guide, finishing it is expected to answer null.
		assertNull(WelcomeActivityTest.finishGuide(guide));
	}

	@Test
	public void aTrialUserSeesNoAccountRowsAndSignsInForTheProfile() {
		Host.endAnimations();
		ShadowChoreographer.setPaused(true); // the trial space's feed ticker runs only as the clock moves, so the looper idles
		// A fixed device id ties the trial account to this device.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-710");
		// The trial button leads to the preinstall screen; the shell built next needs no sign-in
		// intent.
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.try_it).performClick();
		next(MarketPreInstallActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_mine).performClick();
		assertEquals(main.getString(R.string.text_trial_user), ((TextView) main.findViewById(R.id.personal_user_name)).getText().toString());
		// A trial user has no logout, password or scan rows.
		for (int row : new int[] {R.id.single_ic_exit, R.id.single_ic_setting_change_pwd, R.id.single_ic_setting_scan}) {
			assertEquals(View.GONE, main.findViewById(row).getVisibility());
		}
		main.findViewById(R.id.single_ic_setting_personal_info).performClick();
		next(LoginActivity.class);
	}

	private static MainActivity settings() {
		// The same pattern as above: "137" plus nanoTime modulo 10^8, without padding.
		return settingsOf("137" + (System.nanoTime() % 100000000L), "abc123");
	}

	private static String opens(MainActivity main, int row) {
		main.findViewById(row).performClick();
		// The wait is up to 1000; a row that starts nothing answers null instead of throwing.
		Intent next = Host.nextStartedActivity(1000);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the avatar as Android does, into the bitmap Fresco hands it
	public void theSwitchesAreStoredOnTheServerAndEachRowOpensItsScreen() {
		MainActivity main = settings();
		Host.await("the avatar shown", () -> ((SimpleDraweeView) main.findViewById(R.id.personal_avator)).getHierarchy().hasImage());
		// An intent started while the shell loaded is discarded, so each opens below reads only
		// the intent of its own row.
		Host.nextStartedActivity(0);
		SwitchCompat push = (SwitchCompat) main.findViewById(R.id.push_select_switch);
		SwitchCompat daily = (SwitchCompat) main.findViewById(R.id.switch_daily_report);
		// Push starts on and the daily paper starts off.
		assertTrue(push.isChecked());
		assertFalse(daily.isChecked());
		push.performClick();
		// Each switch is awaited on the user object ContactsManager2 holds, which changes once the
		// server has stored the value.
		Host.await("push off on the server", () -> !ContactsManager2.getInstance().getUser().isSendMobileNotification());
		daily.performClick();
		Host.await("daily paper on on the server", () -> ContactsManager2.getInstance().getUser().isSendDailyPaper());
		assertEquals(main.getString(R.string.setting_successed), ShadowToast.getTextOfLatestToast());

		assertEquals(PersonalSettingActivity.class.getName(), opens(main, R.id.single_ic_setting_personal_info));
		assertEquals(HBScanActivity.class.getName(), opens(main, R.id.single_ic_setting_scan));
		assertEquals(FileLibActivity.class.getName(), opens(main, R.id.single_ic_setting_file_lib));
		assertEquals(SuggestActivity.class.getName(), opens(main, R.id.single_ic_setting_suggest));
		assertEquals(ExploreActivity.class.getName(), opens(main, R.id.single_ic_setting_explore));
		assertEquals(AboutActivity.class.getName(), opens(main, R.id.single_ic_setting_about));
	}

	@Test
	public void clearingTheCacheEmptiesTheCacheFolderOnce() throws IOException {
		// A 2048-byte file in the cache folder makes the shown size nonzero before the first
		// clear.
		File cached = new File(Config.SDCARD_CACHE_FILE_PATH, "cached");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		MainActivity main = settings();
		TextView size = (TextView) main.findViewById(R.id.setting_cache_size);
		Host.await("the cache size", () -> size.getText().length() > 0);

		main.findViewById(R.id.single_ic_setting_clear_cache).performClick();
		// The first clear deletes the file and shows the zero-size text.
		assertFalse(cached.exists());
		assertEquals(main.getString(R.string.cache_zero), size.getText().toString());
		main.findViewById(R.id.single_ic_setting_clear_cache).performClick();
		// A second clear, with nothing left, shows the no-cache toast.
		assertEquals(main.getString(R.string.no_cache), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theVersionCheckSaysTheAppIsCurrentOrPassesOnARefusalAfterWhichItAsksNoMore() {
		MainActivity main = settings();
		main.findViewById(R.id.single_ic_setting_version_update).performClick();
		// With no release published, the check says the app is current and leaves no dialog
		// showing.
		Host.await("the answer", () -> main.getString(R.string.is_newest).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The release published here is one the app must update to, as the refusal toast awaited
		// below shows.
		ApiServer.get().publishApp(300, "3.0.0", "", true, new byte[1]);
		try {
			main.findViewById(R.id.single_ic_setting_version_update).performClick();
			Host.await("the refusal", () -> "当前版本已停止使用，请更新到 3.0.0".equals(ShadowToast.getTextOfLatestToast()));
			// The refusal sets a static flag, after which the next click answers with a toast at
			// once.
			assertTrue(AppConstants.NEED_FORCE_UDDATE);
			main.findViewById(R.id.single_ic_setting_version_update).performClick();
			assertEquals(main.getString(R.string.force_update_info), ShadowToast.getTextOfLatestToast());
		} finally {
			ApiServer.get().withdrawReleases();
			// The static flags outlive the test, so they are reset together with the server's
			// releases.
			AppConstants.NEED_FORCE_UDDATE = false;
			AppConstants.FORCE_UPDATE_VOLLEY_ERROR = null;
		}
	}
}
