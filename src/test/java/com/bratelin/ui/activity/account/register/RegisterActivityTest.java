/*
 * Exercises sign-up: plain sign-up from the login screen, the form's local checks and the server's
 * refusals, and invited sign-up through a deep link that carries either an invitation token or a
 * space's invite code together with the inviter's user id. The register helper requests an SMS
 * code, waits until the server has sent a new one, and submits the form with it. The call helper
 * blocks on one SDK request so that the tests can set up spaces and invitations as a signed-in
 * user before logging out and starting as the invitee.
 */
package com.bratelin.ui.activity.account.register;

import static com.bratelin.ui.activity.account.login.LoginActivityTest.awaitToast;
import static com.bratelin.ui.activity.account.login.LoginActivityTest.next;
import static com.bratelin.ui.activity.account.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Space;
import com.bratelin.model2.post.Account;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.MarketPreInstallActivity;
import com.bratelin.ui.activity.WelcomeActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import apiserver.ApiServer;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Sign-up: plain from the login screen, and invited by a link with an invitation token or the space's invite code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void signedOut() {
		// Marking the guide as shown makes WelcomeActivity route deep links to login instead of
		// the first-run guide.
		AuthorizationManager.getInstance().logout();
		SharedPreferenceUtil.getInstance().putBoolean("isGuideShown", true);
	}

	/** The answer of one of the app's server calls. */
	@SuppressWarnings("unchecked")
	public static <T> T call(Request<T> request) {
		// One-element arrays let the listeners write results that the enclosing method reads; on
		// an error, done is set but the answer stays null, so the caller receives null.
		Object[] answer = new Object[1];
		boolean[] done = new boolean[1];
		request.withResultListener(content -> {
			answer[0] = content;
			return done[0] = true;
		}).withErrorListener(cause -> done[0] = true);
		Host.await("the server's answer", () -> done[0]);
		return (T) answer[0];
	}

	/** Fills the form of the register screen, with the code the server sent, and submits it. */
	static void register(RegisterActivity screen, String phone, String name, String password) {
		// The last code is noted first, so the await below waits for a new code even when this
		// phone already received one.
		String before = ApiServer.get().lastSent(phone);
		type(screen, R.id.et_register_phone, phone);
		screen.findViewById(R.id.btn_retrieve_auth_code).performClick();
		Host.await("the captcha", () -> !Objects.equals(before, ApiServer.get().lastSent(phone)));
		type(screen, R.id.et_register_authcode, ApiServer.get().lastSent(phone));
		type(screen, R.id.et_register_name, name);
		type(screen, R.id.et_register_password, password);
		screen.findViewById(R.id.btn_register).performClick();
	}

	/** Signs up from the login screen's register button; the template screen that follows. */
	public static Intent signUp(String phone, String name, String password) {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.register).performClick();
		register(Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get(), phone, name, password);
		// A plain sign-up signs in and goes to the template screen, whose intent is returned.
		return next(MarketPreInstallActivity.class);
	}

	@Test
	public void plainSignUpSignsInAndOffersTemplates() {
		signUp("13700000401", "Zhou", "pass401");
		assertTrue(AuthorizationManager.getInstance().isLogin());
		assertEquals("Zhou", ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId()).getName());
	}

	@Test
	public void theFormAndTheServerRefuseBadInput() {
		ApiServer.get().register("13700000402", "pass402", "Wu");
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits beginning with 2 are refused on the device, and no code is sent.
		type(screen, R.id.et_register_phone, "2370000040");
		screen.findViewById(R.id.btn_retrieve_auth_code).performClick();
		assertEquals(screen.getString(R.string.phone_input_error), ShadowToast.getTextOfLatestToast());
		assertNull(ApiServer.get().lastSent("2370000040"));

		type(screen, R.id.et_register_phone, "13700000402");
		screen.findViewById(R.id.btn_retrieve_auth_code).performClick();
		// An already registered phone is refused by the server when the code is requested.
		awaitToast("该账号已注册");

		type(screen, R.id.et_register_phone, "13700000403");
		type(screen, R.id.et_register_authcode, "000000x");
		type(screen, R.id.et_register_name, "Zheng");
		type(screen, R.id.et_register_password, "123456");
		screen.findViewById(R.id.btn_register).performClick();
		// "123456" is only digits, so the form refuses it before the wrong code is ever checked;
		// with a valid password, the server refuses the code.
		assertEquals("Password must be 6 to 16 letters and digits, not only letters or only digits", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_register_password, "pass403");
		screen.findViewById(R.id.btn_register).performClick();
		awaitToast("验证码错误");
		assertFalse(AuthorizationManager.getInstance().isLogin());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the inviter's avatar as Android does, into the bitmap Fresco hands it
	public void invitedSignUpJoinsTheInvitersSpace() {
		Host.signIn("13700000404", "pass404");
		// The inviter creates a space and invites the invitee's phone; the invitation token is
		// whatever the server sent to that phone.
		Space space = call(Podio.space.create("Team404"));
		call(Podio.spaceMember.invite(space.getSpaceId(), new Account("13700000405", "member")));
		String token = ApiServer.get().lastSent("13700000405");
		AuthorizationManager.getInstance().logout();

		Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("bratelin://invite?type=register&space_id=" + space.getSpaceId() + "&account=13700000405&token=" + token))).setup();
		Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
		Host.await("the inviter", () -> "User 13700000404".equals(((TextView) screen.findViewById(R.id.tv_register_invite_username)).getText().toString()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_register_invite_area).getVisibility());
		Host.await("the inviter's avatar", () -> ((SimpleDraweeView) screen.findViewById(R.id.draweeView_inviting_avatar)).getHierarchy().hasImage());
		assertTrue(((TextView) screen.findViewById(R.id.tv_register_invite)).getText().toString().contains("Team404"));
		Spanned invite = (Spanned) ((TextView) screen.findViewById(R.id.tv_register_invite)).getText();
		// The first coloured span must cover the space name together with its closing quote.
		ForegroundColorSpan green = invite.getSpans(0, invite.length(), ForegroundColorSpan.class)[0];
		assertEquals("Team404\"", invite.subSequence(invite.getSpanStart(green), invite.getSpanEnd(green)).toString());

		register(screen, "13700000405", "Feng", "pass405");
		Intent home = next(MainActivity.class);
		// The main screen is told by the "type" extra that it came from a registration.
		assertEquals("register", home.getStringExtra("type"));
		// the home takes in the invitation and opens the space it was invited to (listed: joined)
		ShadowChoreographer.setPaused(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// The main screen removes the "type" extra once it has handled the invitation, so its
		// absence marks completion.
		Host.await("the invitation handled", () -> !main.getIntent().hasExtra("type"));
		Host.await("the invited space", () -> "Team404".equals(Spaces.title(main)));
		Host.endAnimations(main);
	}

	@Test
	public void invitedSignUpByCodeShowsTheInviter() {
		Host.signIn("13700000406", "pass406");
		int inviter = AuthorizationManager.getInstance().getUserId();
		// the lowest of 40 codes, so a code beginning with 0 (which the app's number drops) is almost surely the one tried
		Space space = IntStream.range(0, 40).mapToObj(i -> call(Podio.space.create("Team406 " + i)))
				.min(Comparator.comparing(Space::getInviteCode)).get();
		AuthorizationManager.getInstance().logout();

		Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bratelin://invite?type=register&space_id="
				+ space.getSpaceId() + "&account=13700000407&code=" + space.getInviteCode() + "&user_id=" + inviter))).setup();
		Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
		Host.await("the inviter", () -> "User 13700000406".equals(((TextView) screen.findViewById(R.id.tv_register_invite_username)).getText().toString()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_register_invite_area).getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.tv_register_invite)).getText().toString().contains(space.getName()));
	}
}
