/*
 * Drives ExWebActivity's bridge the way a page script does. Page.call feeds a prompt message to
 * the web view's chrome client. Each test then checks either which screen the app started and with
 * which extras, or which script it loaded back into the page. The scanner and rich-editor round
 * trips build the started activity, let it produce a result, and hand that result back to the web
 * activity with receiveResult. The camera is shadowed with ScanTest's shadow so the scan screen
 * can be set up.
 */
package com.bratelin.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bratelin.R;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.jalsalio.sdk.domain.field.value.FileValue;
import com.bratelin.ui.activity.AttachDetailActivity;
import com.bratelin.ui.activity.ExWebActivity;
import com.bratelin.ui.activity.ItemDiffActivity;
import com.bratelin.ui.activity.ItemListFilterActivity;
import com.bratelin.ui.activity.JSMapActivity;
import com.bratelin.ui.activity.JSRichEditorActivity;
import com.bratelin.ui.activity.JSScanActivity;
import com.bratelin.ui.activity.ScanTest;
import com.bratelin.ui.activity.UserDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.ShadowDeviceCamera.class)
public class JSBridgeTest {

	@Before
	public void noOtherPages() {
		// JSMessageHandler is reached through getInstance, so what it holds outlives a test.
		// Clearing it first leaves only the pages built in this test reachable, which the
		// broadcast test relies on.
		JSMessageHandler.getInstance().clearAll();
	}

	/**
	 * setup runs the activity through create, start and resume, so the web view and its chrome
	 * client exist before Page.call uses them. The URL and title go under their string extra keys.
	 */
	private static ExWebActivity page(String url) {
		Intent intent = new Intent().putExtra("PARAM_KEY_URL", url).putExtra("PARAM_KEY_TITLE", "Page");
		return Robolectric.buildActivity(ExWebActivity.class, intent).setup().get();
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so successive calls in one
	 * test each see their own screen. A call that starts nothing fails at getComponent rather than
	 * at the assertion.
	 */
	private static Intent started(ExWebActivity web, String action, String callback, String params, Class<?> screen) {
		Page.call(web.getWebView(), action, callback, params);
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void thePageOpensTheAppsScreensItCallsFor() {
		ExWebActivity web = page("https://apps.example.org/tasks");

		// The user_id from the params reaches the profile screen inside the UserWrapper extra.
		Intent profile = started(web, "openUserProfile", null, "{\"user_id\":12}", UserDetailActivity.class);
		assertEquals(12, ((UserDetailActivity.UserWrapper) profile.getSerializableExtra("userWrapper")).getUserId());
		// The file params become a FileValue extra; file_id is compared as a long, 501L.
		Intent file = started(web, "OpenAttachment", null, "{\"file_id\":501,\"name\":\"plan.pdf\",\"size\":2048}", AttachDetailActivity.class);
		assertEquals("plan.pdf", ((FileValue) file.getSerializableExtra("fileValue")).getName());
		assertEquals(501L, (long) ((FileValue) file.getSerializableExtra("fileValue")).getFileId());
		// The callback name travels to the map screen as an extra so its result can be routed
		// back. The latitude 31.2 is compared with zero tolerance.
		Intent map = started(web, "getLocation", "cb_map", "{\"position\":{\"lat\":31.2,\"lng\":121.5}}", JSMapActivity.class);
		assertEquals(31.2, map.getDoubleExtra("EXTRA_KEY_LAT", 0), 0);
		assertEquals("cb_map", map.getStringExtra("EXTRA_KEY_CALLBACK"));
		Intent editor = started(web, "OpenRichEditor", "cb_rich", "{\"title\":\"Notes\",\"value\":\"<b>hi</b>\"}", JSRichEditorActivity.class);
		assertEquals("<b>hi</b>", editor.getStringExtra(JSRichEditorActivity.KEY_RICH_EDITOR_CONTENT));
		// table_id 2001 becomes the int extra intentAppIdKey, and the filters object is passed on
		// as its JSON text, exactly {"and":[]}.
		Intent filter = started(web, "openFilter", "cb_filter", "{\"space_id\":3,\"table_id\":2001,\"filters\":{\"and\":[]}}", ItemListFilterActivity.class);
		assertEquals(2001, filter.getIntExtra("intentAppIdKey", 0));
		assertEquals("{\"and\":[]}", filter.getStringExtra("intentAppFilterStrKey"));
		started(web, "OpenItemDiff", null, "{\"item_id\":3001}", ItemDiffActivity.class);
	}

	@Test
	public void aCodeScannedForThePageGoesBackToItsCallback() throws Exception {
		ExWebActivity web = page("https://apps.example.org/stock");
		// needResult true makes the page expect the scanned text back. ScanTest.show makes the
		// scanner read SKU-7781.
		Intent scan = started(web, "scanQRCode", "cb_scan", "{\"needResult\":true}", JSScanActivity.class);
		JSScanActivity scanner = Robolectric.buildActivity(JSScanActivity.class, scan).setup().get();
		ScanTest.show(scanner, "SKU-7781");
		// Replays the scanner's result code and intent to the web activity as the answer to the
		// request that started the scanner.
		shadowOf(web).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// The reply names the page's callback and nests the scanned text under result.result, sent
		// through HB.bridgeCallback.
		assertEquals("javascript:HB.bridgeCallback({\"callback\":\"cb_scan\",\"result\":{\"result\":\"SKU-7781\"}});", Page.script(web.getWebView()));

		// The same action without needResult is expected to start no screen.
		Page.call(web.getWebView(), "scanQRCode", "cb_scan", "{}");
		assertEquals(null, shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void richTextEditedForThePageGoesBackToItsCallback() {
		ExWebActivity web = page("https://apps.example.org/notes");
		Intent edit = started(web, "OpenRichEditor", "cb_rich", "{\"title\":\"Notes\",\"value\":\"<b>hi</b>\"}", JSRichEditorActivity.class);
		JSRichEditorActivity editor = Robolectric.buildActivity(JSRichEditorActivity.class, edit).setup().get();
		// The OK menu item is tapped before saveContent supplies the edited HTML. Idling the main
		// looper then runs posted work so the editor's result is set before it is read.
		shadowOf(editor).clickMenuItem(R.id.action_ok);
		editor.saveContent("<b>hi</b> there");
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(web).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		String script = Page.script(web.getWebView());
		// Rich text comes back through HB.bridgeEmit rather than bridgeCallback. Only the callback
		// prefix and the edited content are checked.
		assertTrue(script, script.startsWith("javascript:HB.bridgeEmit({\"callback\":\"cb_rich\"") && script.contains("<b>hi</b> there"));
	}

	@Test
	public void aBroadcastReachesEveryPageAndUnknownCallsDoNothing() {
		ExWebView sender = page("https://apps.example.org/a").getWebView();
		ExWebActivity other = page("https://apps.example.org/b");
		Page.call(sender, "broadcast", null, "{\"event\":\"saved\"}");
		// The broadcast sent from one page shows up as the other page's last loaded script, with
		// the action and params passed through.
		assertEquals("javascript:HB.bridgeEmit({\"action\":\"broadcast\",\"params\":{\"event\":\"saved\"}});", Page.script(other.getWebView()));

		Page.call(other.getWebView(), "noSuchAction", "cb", "{}");
		Page.call(other.getWebView(), "openUserProfile", null, "{not json");
		assertEquals(null, shadowOf(other).getNextStartedActivity());
		// After an unknown action and malformed params, no screen is started and the other page's
		// last script is still the broadcast.
		assertTrue(Page.script(other.getWebView()).contains("saved"));
	}
}
