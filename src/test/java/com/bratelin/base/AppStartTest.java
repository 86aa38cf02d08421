/*
 * Starts the app under Robolectric and checks two routes to LoginActivity: WelcomeActivity with no
 * session, and App.exitApp called from any activity. Both tests act on AuthorizationManager's
 * shared state. The first clears it with logout and the second fills it with saveUserInfor before
 * acting.
 */
package com.bratelin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model.Session;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.WelcomeActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.jalsalio.sdk.Podio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theAppStartsAndWelcomeSendsAUserWithoutSessionToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertNotNull(Podio.client);
        AuthorizationManager.getInstance().logout();
        // Setting isGuideShown to true makes the test take the path for a user who has already
        // seen the guide.
        SharedPreferenceUtil.getInstance().putBoolean("isGuideShown", true);

        // Running AsyncTask work inline lets any background step the welcome screen starts finish
        // before the looper idle below, rather than waiting on a paused executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // The welcome screen must have started LoginActivity and be finishing itself.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void exitAppSignsOutShowsLoginAndClosesTheScreen() {
        Session session = new Session();
        session.setUserId("5");
        // A session holding only a user id is enough for isLogin to report true, as the next
        // assertion checks.
        AuthorizationManager.getInstance().saveUserInfor(session);
        assertTrue(AuthorizationManager.getInstance().isLogin());

        Activity screen = Robolectric.setupActivity(Activity.class);
        // exitApp must clear the session, start LoginActivity from the given activity and finish
        // that activity.
        App.exitApp(screen);

        assertFalse(AuthorizationManager.getInstance().isLogin());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
