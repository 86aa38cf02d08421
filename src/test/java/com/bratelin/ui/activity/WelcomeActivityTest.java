/*
 * Checks where WelcomeActivity sends the user for each kind of start: the launcher on first run
 * and later runs, a stored session, an expired session whose refresh token may or may not still be
 * accepted, deep links, file links and the scan widget action. The launch helper builds
 * WelcomeActivity from an intent and returns the next activity it starts, so each test reads the
 * routing decision from that intent's component, action and extras.
 */
package com.bratelin.ui.activity;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model.Session;
import com.bratelin.ui.activity.account.login.LoginActivity;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch and route: the launcher entry, a stored session, an expired one, deep links and the scan widget. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void signedOut() {
		// Logging out before each test makes every launch start without a stored session unless
		// the test signs in itself.
		AuthorizationManager.getInstance().logout();
	}

	private static Intent launch(Intent intent) {
		Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
		// Waits up to 5000 for WelcomeActivity to start its next screen, since routing may wait on
		// network answers.
		Intent next = Host.nextStartedActivity(5000);
		assertNotNull("WelcomeActivity routes on", next);
		return next;
	}

	private static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		// This is the same intent a home-screen tap sends, so the launch takes the plain launcher
		// path.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageGoesToLogin() {
		Intent guide = launch(launcher());
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), finishGuide(guide).getComponent().getClassName());
		// The second launcher start goes straight to login, which shows that the guide is shown
		// only once.
		assertEquals("once", LoginActivity.class.getName(), launch(launcher()).getComponent().getClassName());
	}

	/** Pages to the guide's last page and taps its start button; the screen it opens. */
	public static Intent finishGuide(Intent intent) {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		// Jumps to the last page without animation, then idles the main looper so the page
		// fragments get created and laid out.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment page : guide.getSupportFragmentManager().getFragments()) {
			// Null entries in the fragment list are skipped; only a page whose move_slow_view has
			// a click listener is tapped.
			View start = page == null ? null : page.getView().findViewById(R.id.move_slow_view);
			if (start != null && start.hasOnClickListeners()) {
				start.performClick();
			}
		}
		assertTrue(guide.isFinishing());
		return Host.nextStartedActivity(1000);
	}

	@Test
	public void storedSessionOpensMainWithTheLinksQueryAfterTheContactUpdate() {
		Host.signIn("13800000101", "secret1");
		// The contacts are cleared so that the await below proves the launch fetched the signed-in
		// user again.
		ContactsManager2.getInstance().clear();
		// The deep link's query parameters (type, space_id, account) must arrive as string extras
		// on the main screen.
		Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bratelin://open?type=login&space_id=7&account=13800000101&item_id=3")));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("login", next.getStringExtra("type"));
		assertEquals("7", next.getStringExtra("space_id"));
		assertEquals("13800000101", next.getStringExtra("account"));
		Host.await("the contact update", () -> ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId()) != null);
	}

	@Test
	public void expiredSessionIsRefreshedOrSentToLogin() {
		Host.signIn("13800000102", "secret2");
		Session stored = AuthorizationManager.getInstance().getSessionFromDB();
		String oldAccess = stored.getAccessToken(), oldRefresh = stored.getRefreshToken();
		// An expiry of 0 marks the stored session as expired, so the launch must refresh the
		// tokens before opening main.
		stored.setExpires(0L);
		assertEquals(MainActivity.class.getName(), launch(launcher()).getComponent().getClassName());
		String access = AuthorizationManager.getInstance().getAccessToken();
		assertNotEquals(oldAccess, access);
		assertNotEquals(0, ApiServer.get().userOf(access));

		// the refresh token was used up: offering it again is refused, which logs out
		AuthorizationManager.getInstance().getSessionFromDB().setExpires(0L);
		// Puts the old, already used tokens back into the SDK session, so that the next refresh
		// offers a refresh token that the server has already consumed.
		com.jalsalio.sdk.Session.set(oldAccess, oldRefresh, 0);
		assertEquals(LoginActivity.class.getName(), launch(launcher()).getComponent().getClassName());
		assertFalse(AuthorizationManager.getInstance().isLogin());
	}

	@Test
	public void fileLinksImportAndTheScanWidgetOpensTheScanner() {
		Host.signIn("13800000103", "secret3");
		Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/report.pdf")));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A file URI is routed to main with the filelib action, and the extra holds the URI's
		// path.
		assertEquals("com.bratelin.open.filelib", next.getAction());
		assertEquals("/sdcard/report.pdf", next.getStringExtra("EXTRA_KEY_FILE_PATH"));

		next = launch(new Intent("com.bratelin.action.appwidget.showFileList"));
		assertEquals(HBScanActivity.class.getName(), next.getComponent().getClassName());
	}
}
