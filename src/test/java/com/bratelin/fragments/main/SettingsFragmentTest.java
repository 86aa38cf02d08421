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

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.ui.activity.ChangePasswordActivity;
import com.bratelin.ui.activity.GuideActivity;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.WelcomeActivityTest;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.jalsalio.sdk.Podio;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: change password, log out, the guide; and the forced sign-out when the server refuses the token. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Before
	public void signedOut() {
		AuthorizationManager.getInstance().logout();
	}

	private static MainActivity settingsOf(String phone, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.signIn(phone, password)).setup().get();
		main.findViewById(R.id.main_tab_mine).performClick();
		return main;
	}

	@Test
	public void theSettingsChangeThePassword() {
		settingsOf("13400000701", "old701").findViewById(R.id.single_ic_setting_change_pwd).performClick();
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, next(ChangePasswordActivity.class)).setup().get();
		type(screen, R.id.et_password_old, "bad701");
		type(screen, R.id.et_password_new, "new701");
		type(screen, R.id.et_password_confirm, "new70x");
		screen.findViewById(R.id.btn_change_password).performClick();
		assertEquals(screen.getString(R.string.password_inconsistent), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_password_confirm, "new701");
		screen.findViewById(R.id.btn_change_password).performClick();
		awaitToast("原密码错误");

		type(screen, R.id.et_password_old, "old701");
		screen.findViewById(R.id.btn_change_password).performClick();
		Host.await("the change", screen::isFinishing);
		assertEquals(screen.getString(R.string.update_password_succeed), ShadowToast.getTextOfLatestToast());
		AuthorizationManager.getInstance().logout();
		signsIn("13400000701", "new701");
	}

	@Test
	public void loggingOutClearsTheSessionAndShowsLogin() {
		settingsOf("13400000702", "pass702").findViewById(R.id.single_ic_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		next(LoginActivity.class);
		assertFalse(AuthorizationManager.getInstance().isLogin());
		Host.await("the stored session cleared", () -> DBManager.getInstance().getNewDaoSession().getSessionDao().count() == 0);
	}

	@Test
	public void aTokenTheServerRefusesSignsOut() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Host.signIn("13400000703", "pass703")).setup();
		// the password is reset on another device, which ends this session on the server
		call(Podio.captchaProvider.sendByUpdateType("13400000703"));
		call(Podio.auth.udpatePassword(ApiServer.get().lastSent("13400000703"), "13400000703", "new703"));
		main.pause().resume();
		next(LoginActivity.class);
		assertFalse(AuthorizationManager.getInstance().isLogin());
	}

	@Test
	public void theGuideFromTheSettingsJustCloses() {
		settingsOf("13400000704", "pass704").findViewById(R.id.setting_guide).performClick();
		Intent guide = next(GuideActivity.class);
		assertTrue(guide.getBooleanExtra(GuideActivity.PARAM_KEY_IS_RESHOW, false));
		assertNull(WelcomeActivityTest.finishGuide(guide));
	}
}
