package com.bratelin.ui.activity.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import apiserver.ApiServer;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final String phone = "139" + (System.nanoTime() % 100000000L);

	private static List<Session> stored() {
		return DBManager.getInstance().getNewDaoSession().getSessionDao().queryBuilder().list();
	}

	@Test
	public void signingInWithTheRegisteredPhoneStoresTheSessionTheServerIssued() {
		Host.signIn(phone, "secret-1");
		String token = com.jalsalio.sdk.Session.accessToken();
		Host.await("the stored session", () -> stored().stream().anyMatch(s -> token.equals(s.getAccessToken())));
		long userId = ApiServer.get().userOf(token);
		assertNotEquals(0, userId);
		assertTrue(stored().stream().anyMatch(s -> token.equals(s.getAccessToken()) && s.getUserId().equals(String.valueOf(userId))));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStoresNoSession() {
		long userId = ApiServer.get().register(phone, "secret-1", "Li Lei");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("secret-2");
		login.findViewById(R.id.btn_login).performClick();
		Host.await("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(stored().stream().noneMatch(s -> s.getUserId().equals(String.valueOf(userId))));
	}
}
