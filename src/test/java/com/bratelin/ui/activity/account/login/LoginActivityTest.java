/*
 * Covers the login screen end to end against the in-process API server: password login with local
 * and server-side refusals, the image captcha after repeated wrong passwords, SMS double
 * validation, WeChat sign-in with binding to an existing or new account, and trial use followed by
 * a real sign-in. Sub-screens that return results are built from the intents the login screen
 * started, and their result codes and intents are fed back by hand with receiveResult. The public
 * helpers type, awaitToast, next and signsIn are shared with other tests. Stored sessions are read
 * straight from the database to prove what was or was not kept.
 */
package com.bratelin.ui.activity.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model.Session;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.MarketPreInstallActivity;
import com.bratelin.ui.activity.account.bind.BindAccountExistActivity;
import com.bratelin.ui.activity.account.bind.BindAccountNewActivity;
import com.bratelin.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Password login with its captcha checks, WeChat login with account binding, and the trial use. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void signedOut() {
		AuthorizationManager.getInstance().logout();
	}

	/**
	 * Replaces the text of the EditText with the given id; this throws if that view is not an
	 * EditText.
	 */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Server errors arrive asynchronously, so this polls until the latest toast has exactly this
	 * text.
	 */
	public static void awaitToast(String text) {
		Host.await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next screen started, which must be of the given class. */
	public static Intent next(Class<? extends Activity> type) {
		// Waits up to 15000 for the next started activity and fails unless it is of the expected
		// class.
		Intent next = Host.nextStartedActivity(15000);
		assertNotNull(type.getSimpleName() + " started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Signs in on a new login screen, which opens the main screen. */
	public static void signsIn(String phone, String password) {
		typedLogin(phone, password).findViewById(R.id.btn_login).performClick();
		next(MainActivity.class);
	}

	private static LoginActivity typedLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, password);
		return login;
	}

	/**
	 * Each test instance gets its own phone, "139" plus up to eight nano-clock digits, so accounts
	 * from different tests do not collide.
	 */
	private final String phone = "139" + (System.nanoTime() % 100000000L);

	private static List<Session> stored() {
		// Returns every Session row in the local database, not only the current one.
		return DBManager.getInstance().getNewDaoSession().getSessionDao().queryBuilder().list();
	}

	@Test
	public void signingInWithTheRegisteredPhoneStoresTheSessionTheServerIssued() {
		Host.signIn(phone, "secret-1");
		String token = com.jalsalio.sdk.Session.accessToken();
		// The session is stored asynchronously, so the test waits until a row holds the token that
		// the SDK now carries.
		Host.await("the stored session", () -> stored().stream().anyMatch(s -> token.equals(s.getAccessToken())));
		long userId = ApiServer.get().userOf(token);
		assertNotEquals(0, userId);
		// The stored row must pair that token with the user id the server gave it, as a string.
		assertTrue(stored().stream().anyMatch(s -> token.equals(s.getAccessToken()) && s.getUserId().equals(String.valueOf(userId))));
		assertNotNull("the contacts loaded", ContactsManager2.getInstance().getUser((int) userId));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStoresNoSession() {
		long userId = ApiServer.get().register(phone, "secret-1", "Li Lei");
		LoginActivity login = typedLogin(" ", "secret-2");
		login.findViewById(R.id.btn_login).performClick();
		// A username of only spaces is refused on the device with username_not_null, before any
		// server call.
		assertEquals(login.getString(R.string.username_not_null), ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_username, phone);
		login.findViewById(R.id.btn_login).performClick();
		awaitToast("账号或密码错误");
		// A timeout of 0 checks that no screen was started at all after the refused login.
		assertNull(Host.nextStartedActivity(0));
		assertTrue(stored().stream().noneMatch(s -> s.getUserId().equals(String.valueOf(userId))));
	}

	@Test
	public void repeatedWrongPasswordsAskForTheImageCaptcha() {
		ApiServer.get().register("13900000202", "right202", "Zhao");
		LoginActivity login = typedLogin("13900000202", "wrong");
		for (int i = 0; i < 3; i++) {
			// Resetting before each click keeps awaitToast from matching the identical toast left
			// by the previous attempt.
			ShadowToast.reset();
			login.findViewById(R.id.btn_login).performClick();
			awaitToast("账号或密码错误");
		}
		type(login, R.id.et_password, "right202");
		login.findViewById(R.id.btn_login).performClick();
		Intent validate = next(LoginValidateActivity.class);
		// After repeated failures, the validate screen opens in image-captcha mode, not
		// double-validation mode; the default of true makes a missing extra fail.
		assertFalse(validate.getBooleanExtra(LoginValidateActivity.EXTRA_KEY_IS_DOUBLE_VALIDATE, true));

		LoginValidateActivity screen = Robolectric.buildActivity(LoginValidateActivity.class, validate).setup().get();
		Host.await("the captcha image", () -> screen.findViewById(R.id.iv_code_image).getVisibility() == View.VISIBLE);
		// Reads the private imageWitness field of the fragment by reflection; it is the key under
		// which the test server records the image code it sent.
		String witness = ReflectionHelpers.getField(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "imageWitness");
		type(screen, R.id.et_register_authcode, ApiServer.get().lastSent(witness));
		screen.findViewById(R.id.confirm).performClick();
		// A correct code finishes the screen at once; its result is then passed to the login
		// screen, which signs in and opens main.
		assertTrue(screen.isFinishing());
		shadowOf(login).receiveResult(validate, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		next(MainActivity.class);
	}

	@Test
	public void secondaryValidationSignsInWithTheSmsCode() {
		ApiServer.get().register("13900000203", "right203", "Qian");
		ApiServer.get().requireSmsCheck("13900000203");
		LoginActivity login = typedLogin("13900000203", "right203");
		login.findViewById(R.id.btn_login).performClick();
		Intent validate = next(LoginValidateActivity.class);
		assertTrue(validate.getBooleanExtra(LoginValidateActivity.EXTRA_KEY_IS_DOUBLE_VALIDATE, false));
		// Asking for the SMS check means the correct password alone does not sign in.
		assertFalse(AuthorizationManager.getInstance().isLogin());

		LoginValidateActivity screen = Robolectric.buildActivity(LoginValidateActivity.class, validate).setup().get();
		// The phone is shown masked, with its four middle digits replaced by stars.
		assertEquals(screen.getString(R.string.text_login_double_validate, "139****0203"),
				((TextView) screen.findViewById(R.id.tv_validate_phone)).getText().toString());
		screen.findViewById(R.id.btn_retrieve_auth_code).performClick();
		Host.await("the SMS code", () -> ApiServer.get().lastSent("13900000203") != null);

		// A made-up result carrying a wrong code shows that the login screen itself sends the code
		// to the server and shows the server's refusal.
		Intent wrong = new Intent().putExtra("EXTRA_KEY_CAPTCHA_CODE", "x");
		shadowOf(login).receiveResult(validate, LoginValidateActivity.RESULT_CODE_DOUBLE_LOGIN_VALIDATE, wrong);
		awaitToast("验证码错误");

		type(screen, R.id.et_register_authcode, ApiServer.get().lastSent("13900000203"));
		screen.findViewById(R.id.btn_forget_password_confirm).performClick();
		shadowOf(login).receiveResult(validate, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		next(MainActivity.class);
		assertTrue(AuthorizationManager.getInstance().isLogin());
	}

	@Test
	public void secondaryValidationKeepsOneStepWithThePhoneWhenRecreated() {
		Intent validate = new Intent(RuntimeEnvironment.getApplication(), LoginValidateActivity.class)
				.putExtra(LoginValidateActivity.EXTRA_KEY_PHONE, "13900000204").putExtra(LoginValidateActivity.EXTRA_KEY_IS_DOUBLE_VALIDATE, true);
		// Recreating the screen must not add a second fragment, and it must still build the masked
		// phone from the intent extras.
		LoginValidateActivity screen = Robolectric.buildActivity(LoginValidateActivity.class, validate).setup().recreate().get();
		assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
		assertEquals(screen.getString(R.string.text_login_double_validate, "139****0204"),
				((TextView) screen.findViewById(R.id.tv_validate_phone)).getText().toString());
	}

	/** WeChat answers the sign-in request with this code, through WXEntryActivity; the login screen it opens. */
	private static ActivityController<LoginActivity> weChatAnswers(int errCode, String code) {
		// WXEntryActivity receives the SendAuth response and starts a LoginActivity, which this
		// builds and returns as a controller so that later intents can be delivered to it.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		entry.onResp(resp);
		return Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
	}

	@Test
	public void weChatLoginBindsAnExistingOrANewAccountThenSignsItIn() {
		LoginActivity plain = Robolectric.buildActivity(LoginActivity.class).setup().get();
		plain.findViewById(R.id.btn_wx_login).performClick();
		// The WeChat button shows the not-installed dialog in this environment.
		assertEquals(plain.getString(R.string.wx_unintalled),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

		weChatAnswers(SendAuth.Resp.ErrCode.ERR_USER_CANCEL, null);
		assertEquals(plain.getString(R.string.wx_auth_cancel),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

		long id = ApiServer.get().register("13900000204", "right204", "Sun");
		// The server knows no account for this WeChat code, so login offers the bind screen of
		// type BIND_TYPE_WX_UN_RIGISTERED.
		ActivityController<LoginActivity> login = weChatAnswers(SendAuth.Resp.ErrCode.ERR_OK, "wx-code-204");
		Intent bindNew = next(BindAccountNewActivity.class);
		assertEquals(BindAccountNewActivity.BIND_TYPE_WX_UN_RIGISTERED, bindNew.getIntExtra(BindAccountNewActivity.EXTRA_KEY_BIND_TYPE, -1));
		BindAccountNewActivity choose = Robolectric.buildActivity(BindAccountNewActivity.class, bindNew).setup().get();
		choose.findViewById(R.id.btn_bind_account_exist).performClick();
		BindAccountExistActivity exist = Robolectric.buildActivity(BindAccountExistActivity.class, next(BindAccountExistActivity.class)).setup().get();
		type(exist, R.id.et_username, "13900000204");
		type(exist, R.id.et_password, "right204");
		exist.findViewById(R.id.btn_bind).performClick();
		// Binding starts a new LoginActivity intent, which is delivered to the same login screen
		// through newIntent and finishes the sign-in.
		login.newIntent(next(LoginActivity.class));
		next(MainActivity.class);
		assertEquals(id, AuthorizationManager.getInstance().getUserId());

		// bound now: the same WeChat user signs in at once
		AuthorizationManager.getInstance().logout();
		// The same WeChat code is now bound, so it signs in to that account without any bind
		// screen.
		weChatAnswers(SendAuth.Resp.ErrCode.ERR_OK, "wx-code-204");
		next(MainActivity.class);
		assertEquals(id, AuthorizationManager.getInstance().getUserId());

		// another WeChat user links a new account: it is registered, signed in and bound
		AuthorizationManager.getInstance().logout();
		weChatAnswers(SendAuth.Resp.ErrCode.ERR_OK, "wx-code-206");
		BindAccountNewActivity linkNew = Robolectric.buildActivity(BindAccountNewActivity.class, next(BindAccountNewActivity.class)).setup().get();
		type(linkNew, R.id.et_register_phone, "13900000206");
		linkNew.findViewById(R.id.btn_retrieve_auth_code).performClick();
		Host.await("the SMS code", () -> ApiServer.get().lastSent("13900000206") != null);
		type(linkNew, R.id.et_register_authcode, ApiServer.get().lastSent("13900000206"));
		type(linkNew, R.id.et_register_password, "right206");
		linkNew.findViewById(R.id.btn_bind_new_account).performClick();
		next(MainActivity.class);
		// A newly registered account's username is the phone it was registered with.
		assertEquals("13900000206", AuthorizationManager.getInstance().getUserName());
		assertEquals(ApiServer.get().userOf(com.jalsalio.sdk.Session.accessToken()), AuthorizationManager.getInstance().getUserId());
	}

	@Test
	public void trialUseThenSignInWithAnAccount() {
		// The device gets a fixed id before the trial button is tapped.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-205");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.try_it).performClick();
		next(MarketPreInstallActivity.class);
		assertTrue(AuthorizationManager.getInstance().isTrialUser());
		// The trial creates a real user with a positive id on the server.
		int trialUser = AuthorizationManager.getInstance().getUserId();
		assertTrue(trialUser > 0);

		long id = ApiServer.get().register("13900000205", "right205", "Li");
		// Coming back from trial use, the login screen hides the trial button, and a sign-in with
		// a real account ends the trial state.
		LoginActivity.startByTrialUser(RuntimeEnvironment.getApplication());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.try_it).getVisibility());
		again.findViewById(R.id.btn_tongren_login).performClick();
		LoginByTongRenActivity tongRen = Robolectric.buildActivity(LoginByTongRenActivity.class, next(LoginByTongRenActivity.class)).setup().get();
		type(tongRen, R.id.et_username, "13900000205");
		type(tongRen, R.id.et_password, "right205");
		tongRen.findViewById(R.id.btn_login).performClick();
		next(MainActivity.class);
		assertEquals(id, AuthorizationManager.getInstance().getUserId());
		assertFalse(AuthorizationManager.getInstance().isTrialUser());
	}
}
