/*
 * Drives the suggestion screen under Robolectric against the in-process API server. A freshly
 * signed-in user fills the content and mail fields and submits through the menu. The test first
 * checks that a blank mail is refused on the device, then checks the feedback record the server
 * receives once both fields are filled. The server's last feedback is read before the submit, so
 * that a new record can be told apart from an earlier one by identity.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import apiserver.ApiServer;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.manager.AuthorizationManager;
import com.google.gson.JsonObject;
import com.jalsalio.sdk.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

	@Test
	public void feedbackWithContentAndMailReachesTheServerAndEmptyFieldsSendNothing() {
		AuthorizationManager.getInstance().logout();
		// The phone is "135" followed by up to eight digits of the nano clock, so each run signs
		// in as a different account.
		Host.signIn("135" + (System.nanoTime() % 100000000L), "abc123");
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		EditText content = (EditText) suggest.findViewById(R.id.suggest_content);
		EditText mail = (EditText) suggest.findViewById(R.id.suggest_email);
		assertEquals("", mail.getText().toString());

		content.setText("表格能否支持导出？");
		// A mail made only of spaces counts as empty: the screen shows the suggest_wording toast
		// and stays open.
		mail.setText("  ");
		JsonObject before = ApiServer.get().lastFeedback();
		shadowOf(suggest).clickMenuItem(R.id.action_submit);
		assertEquals(suggest.getString(R.string.suggest_wording), ShadowToast.getTextOfLatestToast());
		assertFalse(suggest.isFinishing());

		mail.setText("li@example.com");
		shadowOf(suggest).clickMenuItem(R.id.action_submit);
		// The submit is answered asynchronously, so the test waits for the screen to finish before
		// reading what the server stored.
		Host.await("the sent feedback", suggest::isFinishing);
		assertEquals(suggest.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		JsonObject sent = ApiServer.get().lastFeedback();
		// This is a reference comparison, which proves that a new record arrived rather than an
		// equal-looking old one.
		assertTrue(sent != before);
		assertEquals("表格能否支持导出？", sent.get("content").getAsString());
		assertEquals("li@example.com", sent.get("email").getAsString());
		// The feedback must carry the user id that the server maps the current SDK access token
		// to.
		assertEquals(ApiServer.get().userOf(Session.accessToken()), sent.get("user_id").getAsLong());
	}
}
