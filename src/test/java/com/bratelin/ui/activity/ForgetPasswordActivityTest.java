/*
 * Drives the forgot-password flow against ApiServer. A code is requested for a phone number, then
 * a new password and the code are entered, and the account signs in with the new password. Two
 * more tests click step one's request button directly: once with the token request held until the
 * session fails, and once with the activity destroyed before the reply arrives. Each test starts
 * signed out, and typing, toasts, sign-in and the next started activity come from the login test's
 * static helpers.
 */
package com.bratelin.ui.activity;

import static com.bratelin.ui.activity.account.login.LoginActivityTest.awaitToast;
import static com.bratelin.ui.activity.account.login.LoginActivityTest.next;
import static com.bratelin.ui.activity.account.login.LoginActivityTest.signsIn;
import static com.bratelin.ui.activity.account.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.ui.activity.account.login.LoginActivity;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: a code to the phone, a new password, and signing in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	/**
	 * Runs before each test so that no sign-in from an earlier test carries over into this one.
	 */
	@Before
	public void signedOut() {
		AuthorizationManager.getInstance().logout();
	}

	@Test
	public void theCodeSetsANewPasswordThatSignsIn() {
		long id = ApiServer.get().register("13500000601", "old601", "Xu");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_find_password).performClick();
		// The screen is built from the intent that the login screen's find-password link started,
		// so it opens the way a user reaches it.
		ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class, next(ForgetPasswordActivity.class)).setup().get();

		// A number that was never registered is tried first, and the server's error toast is
		// awaited before the registered number is typed over it.
		type(screen, R.id.et_phone, "13500000609");
		screen.findViewById(R.id.btn_retrieve_auth_code).performClick();
		awaitToast("账号不存在");

		type(screen, R.id.et_phone, "13500000601");
		screen.findViewById(R.id.btn_retrieve_auth_code).performClick();
		Host.await("the code", () -> ApiServer.get().lastSent("13500000601") != null);
		// The code is made wrong on purpose by a leading x. The first confirm also uses a password
		// the screen rejects, and that toast is read at once with no wait. With a valid password,
		// the wrong code then gets the server's error toast.
		type(screen, R.id.et_register_authcode, "x" + ApiServer.get().lastSent("13500000601"));
		type(screen, R.id.et_forget_password_pwd_new, "abcdef");
		screen.findViewById(R.id.btn_forget_password_confirm).performClick();
		assertEquals(screen.getString(R.string.password_illegal), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_forget_password_pwd_new, "new601");
		screen.findViewById(R.id.btn_forget_password_confirm).performClick();
		awaitToast("验证码错误");

		// Only now is the exact code that was sent to the number typed, so this confirm is the one
		// that should succeed.
		type(screen, R.id.et_register_authcode, ApiServer.get().lastSent("13500000601"));
		screen.findViewById(R.id.btn_forget_password_confirm).performClick();
		// Success is detected by the screen finishing, and the success toast is read only after
		// that.
		Host.await("the reset", screen::isFinishing);
		assertEquals(screen.getString(R.string.update_password_succeed), ShadowToast.getTextOfLatestToast());

		// Signing in with the new password must land on the same user id that the registration
		// returned.
		signsIn("13500000601", "new601");
		assertEquals(id, AuthorizationManager.getInstance().getUserId());
		assertTrue(AuthorizationManager.getInstance().isLogin());
	}

	@Test
	public void stepOneWhoseSessionFailsLetsTheUserAskAgain() {
		ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// Switching to page one and flushing pending fragment transactions makes step one's views
		// findable before typing into them.
		screen.switchToPage(ForgetPasswordActivity.Page.ONE);
		screen.getSupportFragmentManager().executePendingTransactions();
		type(screen, R.id.rich_text, "13500000621");
		// hold returns a runnable that the finally block always runs, so the held token request is
		// released even when the wait throws.
		Runnable token = ApiServer.get().hold("*/auth/token");
		try {
			screen.findViewById(R.id.range_hint).performClick();
			Host.await("the session's failure", Host::answered);
		} finally {
			token.run();
		}
		// After the session fails, the request button must be enabled again so the user can ask
		// once more.
		assertTrue(screen.findViewById(R.id.range_hint).isEnabled());
	}

	@Test
	public void stepOneLeftBeforeTheCodeAnswers() {
		ActivityController<ForgetPasswordActivity> controller = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		ForgetPasswordActivity screen = controller.get();
		screen.switchToPage(ForgetPasswordActivity.Page.ONE);
		screen.getSupportFragmentManager().executePendingTransactions();
		type(screen, R.id.rich_text, "13500000619");
		screen.findViewById(R.id.range_hint).performClick();
		// The activity is paused, stopped and destroyed right after the click, so the server's
		// answer arrives with no live screen; the answer's toast must still appear.
		controller.pause().stop().destroy();
		awaitToast("账号不存在");
	}
}
