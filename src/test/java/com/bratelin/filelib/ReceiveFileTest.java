/*
 * Checks that a Word file opened with the app ends up in the file library. WelcomeActivity is the
 * first activity resolved for the VIEW intent. Launched with it, WelcomeActivity starts
 * MainActivity within 15 s, which passes the file on by starting FileLibActivity, and that
 * activity's setup stores a file with the same name and length under Config.SDCARD_FILE_LIB_PATH.
 */
package com.bratelin.filelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.bratelin.Host;
import com.bratelin.config.Config;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiveFileTest {

	@Test
	public void aFileOpenedWithTheAppLandsInTheFileLibrary() throws IOException {
		Host.signIn("13800001901", "abc123");
		File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		download.mkdirs();
		File sent = new File(download, "minutes.docx");
		try (FileOutputStream out = new FileOutputStream(sent)) {
			out.write("minutes of the meeting".getBytes());
		}
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sent), "application/msword");
		List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
		// WelcomeActivity must come first among the handlers, so it is the one that opens the
		// file.
		assertEquals(WelcomeActivity.class.getName(), handlers.get(0).activityInfo.name);

		Robolectric.buildActivity(WelcomeActivity.class, view).setup();
		Intent main = Host.nextStartedActivity(15000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity shell = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// MainActivity passes the file on by starting the library screen as it is set up.
		Intent lib = shadowOf(shell).getNextStartedActivity();
		assertEquals(FileLibActivity.class.getName(), lib.getComponent().getClassName());

		Robolectric.buildActivity(FileLibActivity.class, lib).setup();
		File kept = new File(Config.SDCARD_FILE_LIB_PATH, "minutes.docx");
		assertTrue(kept.exists());
		// An equal length shows the whole content was stored, not just an empty file with the same
		// name.
		assertEquals(sent.length(), kept.length());
	}
}
