/*
 * Tests the app update flow against the test server. A published release is found either from the
 * version entry in the settings or at login as a forced update, and a dialog button starts
 * DownloadApkService. downloadAndInstall plays the system download manager: it takes the single
 * queued request, copies the bytes from its URL to its destination, marks it successful and
 * broadcasts completion. It then expects the app to start a package install view of that file.
 * After each test the release is withdrawn and the static force-update fields are reset, since
 * they outlive a test.
 */
package com.bratelin.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.config.AppConstants;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.service.DownloadApkService;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilTest {

	/**
	 * Bytes of the published release, compared with the downloaded file.
	 */
	private static final byte[] APK = "the 2.8.0 release".getBytes();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void withdraw() {
		ApiServer.get().withdrawReleases();
		// Static fields persist across tests in the process, so they are put back to their
		// defaults here.
		AppConstants.NEED_FORCE_UDDATE = false;
		AppConstants.FORCE_UPDATE_VOLLEY_ERROR = null;
	}

	/** Starts the service the app asked for, then plays the system's download manager: fetches what it queued and reports it done. */
	private File downloadAndInstall() throws Exception {
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!DownloadApkService.class.getName().equals(start.getComponent().getClassName()));
		Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Exactly one queued download is expected; a second request would mean the service
		// enqueued twice.
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		File target = new File(shadowOf(request).getDestination().getPath());
		// Fetches the request's URL for real, so the file holds exactly what the server published.
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The status is set before the broadcast so that whatever handles completion finds the
		// download successful.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
		// Waits up to 1000 for the install screen to be started.
		Intent install = Host.nextStartedActivity(1000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the app opens sdcard/download, the system saves to its Download folder: one folder on a device, two here
		assertEquals(target.getName(), install.getData().getLastPathSegment());
		return target;
	}

	@Test
	public void aNewerReleaseFoundFromTheSettingsIsDownloadedAndInstalled() throws Exception {
		AuthorizationManager.getInstance().logout();
		Intent intent = Host.signIn("136" + (System.nanoTime() % 100000000L), "abc123");
		// Version code 206, name 2.8.0, not forced.
		ApiServer.get().publishApp(206, "2.8.0", "修复了一些问题", false, APK);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.main_tab_mine).performClick();
		main.findViewById(R.id.single_ic_setting_version_update).performClick();
		// Waits until the latest dialog is the update dialog, recognised by its version text view.
		Host.await("the update dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_material_design_dialog_version) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.update_version, "2.8.0"),
				((TextView) dialog.findViewById(R.id.tv_material_design_dialog_version)).getText().toString());
		assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.tv_material_design_dialog_content)).getText().toString());
		button(dialog, R.string.update).performClick();
		assertArrayEquals(APK, Files.readAllBytes(downloadAndInstall().toPath()));

		// The running app is still the old version, so a second check offers the same release
		// again.
		main.findViewById(R.id.single_ic_setting_version_update).performClick();
		// The dialog must be a new one, not the first dialog still being the latest.
		Host.await("the update dialog again", () -> ShadowDialog.getLatestDialog() != dialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_material_design_dialog_version) != null);
		Dialog again = ShadowDialog.getLatestDialog();
		button(again, R.string.upate_later).performClick();
		// Choosing later dismisses a release that is not forced.
		assertFalse(again.isShowing());
	}

	/** The dialog's button that reads this label. */
	private static View button(Dialog dialog, int label) {
		// The buttons are the siblings of the first dialog button; they are matched by label
		// rather than by position.
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.btn_material_design_dialog_01).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// contentEquals compares the label string with the button's CharSequence text.
			if (dialog.getContext().getString(label).contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
				return buttons.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + dialog.getContext().getString(label));
	}

	@Test
	public void aForcedReleaseRefusesTheOldVersionAndItsDialogDownloadsTheReleaseOfTheAppsChannel() throws Exception {
		AuthorizationManager.getInstance().logout();
		// Version code 300, forced, with empty notes.
		ApiServer.get().publishApp(300, "3.0.0", "", true, APK);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// Login sets this flag once the server refuses the old version.
		Host.await("the refusal", () -> AppConstants.NEED_FORCE_UDDATE);
		// The dialog is looked up only after the login screen has paused and resumed with the flag
		// set.
		login.pause().resume();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前版本已停止使用，请更新到 3.0.0",
				((TextView) dialog.findViewById(R.id.tv_material_design_dialog_content)).getText().toString());
		// The second dialog button starts the download.
		dialog.findViewById(R.id.btn_material_design_dialog_02).performClick();
		assertArrayEquals(APK, Files.readAllBytes(downloadAndInstall().toPath()));
		// A forced update dialog stays showing after the download so the old version cannot be
		// used.
		assertTrue(dialog.isShowing());
	}
}
