/*
 * Records analytics events in the local database. Each method looks up the event's code in
 * MobClickEventManager.EVENT_ID_MAP, stamps the current time, fills a Data payload and passes the
 * EventLog to DBManager for asynchronous insert. Event names with no mapped code are dropped
 * without notice. The shorter insertEventLog overloads pass empty strings for missing ids, which
 * the full overload leaves unset.
 */
package com.bratelin.tools;

import android.text.TextUtils;

import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.EventLog;
import com.bratelin.model2.MonitorException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventLogAgent {

	public static void insertEventLog(String eventName) {
		// Only this one-argument overload writes the debug trace.
		HBDebug.v("developer1", "EventLogAgent:" +  eventName);
		insertEventLog(eventName, "", "", "");
	}

	public static void insertEventLog(String eventName, String spaceId) {
		insertEventLog(eventName, spaceId, "", "");
	}

	public static void insertEventLog(String eventName, String spaceId, String appId) {
		insertEventLog(eventName, spaceId, appId, "");
	}

	public static void insertEventLog(String eventName, String spaceId, String appId, String itemId) {
		String eventCode = MobClickEventManager.EVENT_ID_MAP.get(eventName);
		if (eventCode != null) {
			EventLog eventLog = new EventLog();
			eventLog.setCode(eventCode);
			eventLog.setCreatedOn(getEventLogTime());
			EventLog.Data data = new EventLog.Data();
			// Null or empty ids are skipped, so the payload carries only ids that were given.
			if (!TextUtils.isEmpty(spaceId)) {
				data.setSpaceId(spaceId);
			}

			if (!TextUtils.isEmpty(appId)) {
				data.setAppId(appId);
			}

			if (!TextUtils.isEmpty(itemId)) {
				data.setItemId(itemId);
			}

			eventLog.setData(data);
			DBManager.getInstance().asyncInsertEventLog(eventLog);
		}
	}

	public static void insertMonitorEventLog(String eventStrName, MonitorException monitorException) {
		String eventCode = MobClickEventManager.EVENT_ID_MAP.get(eventStrName);
		if (eventCode != null) {
			EventLog eventLog = new EventLog();
			eventLog.setCode(eventCode);
			eventLog.setCreatedOn(getEventLogTime());
			EventLog.Data data = new EventLog.Data();
			// The exception details go into the payload's generic object field instead of the id
			// fields.
			data.setObject(monitorException);
			eventLog.setData(data);
			DBManager.getInstance().asyncInsertEventLog(eventLog);
		}
	}

	public static void insertEventLogWithUserId(String eventName, String userId) {
		String eventCode = MobClickEventManager.EVENT_ID_MAP.get(eventName);
		if (eventCode != null) {
			EventLog eventLog = new EventLog();
			eventLog.setCode(eventCode);
			EventLog.Data data = new EventLog.Data();
			// Sets userId even when it is null or empty, unlike insertEventLog.
			data.setUserId(userId);
			eventLog.setData(data);
			eventLog.setCreatedOn(getEventLogTime());
			DBManager.getInstance().asyncInsertEventLog(eventLog);
		}

	}

	public static void insertEventLogWithApplicationId(String eventName, String applicationId) {
		String eventIdName = MobClickEventManager.EVENT_ID_MAP.get(eventName);
		if (eventIdName != null) {
			EventLog eventLog = new EventLog();
			eventLog.setCode(eventIdName);
			eventLog.setCreatedOn(getEventLogTime());
			EventLog.Data data = new EventLog.Data();
			data.setApplicationId(applicationId);
			eventLog.setData(data);
			DBManager.getInstance().asyncInsertEventLog(eventLog);
		}
	}

	public static String getEventLogTime() {
		Date currentTime = new Date();
		// A new formatter is built on each call; Locale.CHINA affects only formatting, and the
		// time zone is the device default.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return formatter.format(currentTime);
	}
}
