/*
 * Tests the event log upload over three launches of WelcomeActivity against the test server, which
 * keeps every batch it receives. The first launch, with an empty store and the install not yet
 * reported, sends one batch whose uuid is the device id and whose first event has code "400", and
 * then sets the reported flag. Of the two events logged next, only the one named in the event map
 * is stored. The second launch uploads it and empties the store. The third launch has nothing
 * stored and sends no batch.
 */
package com.bratelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.bratelin.Host;
import com.bratelin.base.App;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.ui.activity.WelcomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

	/** The next batch the server receives after the first skip ones. */
	private static JsonObject batchAfter(int skip) {
		// Waits for more than skip batches, then requires exactly skip + 1, so an extra upload
		// also fails the test.
		Host.await("an event log upload", () -> ApiServer.get().eventLogs().size() > skip);
		List<JsonElement> logs = ApiServer.get().eventLogs();
		assertEquals(skip + 1, logs.size());
		return logs.get(skip).getAsJsonObject();
	}

	private static long stored() {
		// Rows currently in the local event log table.
		return DBManager.getInstance().getNewDaoSession().getEventLogDao().count();
	}

	@Test
	public void theFirstLaunchReportsTheInstallAndLaterLaunchesUploadTheLoggedEvents() {
		Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// a fresh install: no event stored yet, the install not reported
		DBManager.getInstance().deleteAllEventLogs();
		App.getInstance().getSettings().IS_FIRST_EVENT_LOG_REQUEST.setValue(false);
		// Batches are counted from this point on, since the server's list can already hold batches
		// sent earlier in the process.
		int before = ApiServer.get().eventLogs().size();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		JsonObject first = batchAfter(before);
		assertEquals("9774d56d682e549c", first.get("uuid").getAsString());
		assertEquals("400", first.getAsJsonArray("data").get(0).getAsJsonObject().get("code").getAsString());
		Host.await("the install reported", () -> App.getInstance().getSettings().IS_FIRST_EVENT_LOG_REQUEST.getValue());

		EventLogAgent.insertEventLog("v4_more_notification_on", "3");
		EventLogAgent.insertEventLog("not_an_app_event", "3");
		// Only one row is expected: the name missing from the event map is not stored.
		Host.await("the event stored", () -> stored() == 1);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		JsonArray events = batchAfter(before + 1).getAsJsonArray("data");
		assertEquals(1, events.size());
		JsonObject event = events.get(0).getAsJsonObject();
		// The uploaded code is the one mapped from the event name, and the second argument arrives
		// as space_id.
		assertEquals(MobClickEventManager.EVENT_ID_MAP.get("v4_more_notification_on"), event.get("code").getAsString());
		assertEquals("3", event.getAsJsonObject("data").get("space_id").getAsString());
		// Creation time is sent as yyyy-MM-dd HH:mm:ss.
		assertTrue(event.get("created_on").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		Host.await("the uploaded events cleared", () -> stored() == 0);

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The condition never holds, so this just lets the launch run for 1000 before checking
		// that no batch came.
		Host.waitFor(1000, () -> false);
		assertEquals(before + 2, ApiServer.get().eventLogs().size());
	}
}
