package com.bratelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false): starts the
 * stand-in API server, the app's API setting pointing at it, then the launcher activity of the manifest
 * under Robolectric; follows each activity the app starts, printing its name and writing a PNG of its
 * screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("StartApp: API stand-in at " + ApiServer.get().url);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int n = 1; intent != null && n <= 20; n++) {
			if (intent.getComponent() == null) {
				ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
				if (target == null) {
					System.out.println("StartApp: leaves the app: " + intent);
					break;
				}
				intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("StartApp: " + n + " " + type.getName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			Host.waitFor(500, () -> false);
			Host.screenshot(activity, new File(String.format("target/screens/%02d-%s.png", n, type.getSimpleName())));
			intent = Host.nextStartedActivity(10000);
		}
		System.out.println("StartApp: no further activity started");
	}
}
