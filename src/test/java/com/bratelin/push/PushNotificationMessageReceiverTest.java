/*
 * Delivers push messages to the receivers as the push services would, then reads the notifications
 * from the shadow NotificationManager and the intent saved in each one's PendingIntent. The tapped
 * intent depends on whether ActivityManager reports a running task whose base activity is
 * MainActivity. With such a task it opens MainActivity, which selects the notification tab and
 * starts ItemActivity for the pushed item. Without it, the intent goes to WelcomeActivity flagged
 * fromNotification. Notifications pile up within a test, so the newest is read from the end of the
 * list.
 */
package com.bratelin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.PushNotification;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.WelcomeActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationMessageReceiverTest {

	/** Delivers a pass-through message as the MiPush service does; returns the intent its notification opens. */
	private static Intent push(String content) {
		// Payloads use single-quoted JSON; the ticker text must equal the message's title.
		Context app = RuntimeEnvironment.getApplication();
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		new PushNotificationMessageReceiver().onReceivePassThroughMessage(app, message);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Notification last = shown.get(shown.size() - 1);
		assertEquals("新评论", last.tickerText);
		// getSavedIntent yields the intent the notification's PendingIntent wraps, which is what a
		// tap would send.
		return shadowOf(last.contentIntent).getSavedIntent();
	}

	/** A signed-in user whose shell is the running task. */
	private static void signedInWithTheAppRunning(String phone) {
		// Pausing the choreographer, then logging out the singleton's user before signing in,
		// resets the state a previous test may have left.
		ShadowChoreographer.setPaused(true);
		AuthorizationManager.getInstance().logout();
		Host.signIn(phone, "secret");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		// A single task with MainActivity as its base makes the app look already running.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void aPushWhileTheAppRunsOpensItsItemFromTheNotificationCentre() {
		signedInWithTheAppRunning("13900005901");

		Intent tapped = push("{'title':'新评论','content':'Lee 评论了 Big deal','data':{'type':'item','app_id':'5','item_id':'9'}}");
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		assertTrue(main.findViewById(R.id.main_tab_notification).isSelected());
		Intent item = Host.nextStartedActivity(2000);
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
		// item_id arrives as the string '9' in the payload but reaches ItemActivity as the int
		// extra 9.
		assertEquals(9, item.getIntExtra("EXTRA_ITEM_ID", 0));
	}

	@Test
	public void aPushWhileTheAppIsClosedStartsItFromTheWelcomeScreen() {
		// No sign-in and no running task here, so the notification routes through the welcome
		// screen.
		Intent tapped = push("{'title':'新评论','content':'Lee 评论了 Big deal','data':{'type':'item','app_id':'5','item_id':'9'}}");
		assertEquals(WelcomeActivity.class.getName(), tapped.getComponent().getClassName());
		assertTrue(tapped.getBooleanExtra("fromNotification", false));
	}

	@Test
	public void anOlderNotificationStillOpensItsOwnMessage() {
		push("{'title':'新评论','content':'Lee 评论了 Big deal','data':{'type':'item','app_id':'5','item_id':'9'}}");
		push("{'title':'新评论','content':'Lee 评论了 Small deal','data':{'type':'item','app_id':'5','item_id':'7'}}");
		List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The second-to-last notification still carries item 9 although a later one carries item
		// 7. The two notifications' extras do not overwrite each other.
		Intent older = shadowOf(shown.get(shown.size() - 2).contentIntent).getSavedIntent();
		assertEquals("9", ((PushNotification.Data) older.getSerializableExtra("notificationData")).getItemId());
	}

	@Test
	public void aGetuiPayloadWhileTheAppRunsOpensItsItem() {
		signedInWithTheAppRunning("13900005902");
		Context app = RuntimeEnvironment.getApplication();
		// This receiver takes the payload as raw bytes under "payload", with the action code under
		// "action".
		app.sendBroadcast(new Intent().setClass(app, PushNotificationReceiver.class).putExtra("action", 10001)
				.putExtra("payload", "{'title':'新评论','content':'Lee 评论了 Big deal','data':{'type':'item','app_id':'5','item_id':'7'}}".getBytes()));
		// Idling the main looper delivers the broadcast before the notifications are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals("新评论", shown.get(shown.size() - 1).tickerText);
		Intent tapped = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, tapped).setup();
		// The tapped intent from this path opens item 7 in the same way as the MiPush path.
		assertEquals(7, Host.nextStartedActivity(2000).getIntExtra("EXTRA_ITEM_ID", 0));
	}
}
