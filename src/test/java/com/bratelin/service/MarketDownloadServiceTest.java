/*
 * Tests the service that keeps the local market page in step with the server. Each test logs out,
 * signs in and opens the main shell, which queues a start of the market download service.
 * runTheStartedService then takes that queued start and runs it by hand. With nothing published,
 * the bundled page is unpacked and version 0 is stored. With version 3 published, its page is
 * written, 3 is stored and the market tab loads the local page again. Releases are withdrawn after
 * each test so the next one starts with none.
 */
package com.bratelin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import apiserver.ApiServer;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.fragments.main.MarketFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.tools.FileUtils;
import com.bratelin.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MarketDownloadServiceTest {

	/**
	 * The page both tests read back, under the Market folder of the service's destination.
	 */
	private static final File PAGE = new File(MarketDownloadService.DESTINATION_PATH + "Market/index.html");
	private MainActivity main;

	@Before
	public void openTheShell() {
		// frames run as the clock advances: a feed ticker started by an answer arriving late lets the looper idle
		ShadowChoreographer.setPaused(true);
		AuthorizationManager.getInstance().logout();
		// Eight clock-derived digits make the sign-in name vary from run to run.
		Intent intent = Host.signIn("132" + (System.nanoTime() % 100000000L), "abc123");
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@After
	public void withdraw() {
		ApiServer.get().withdrawReleases();
	}

	/** Runs the check the shell started when it opened. */
	private void runTheStartedService() {
		Intent start;
		do {
			// Skips queued starts of other services; if the queue runs out first, the null start
			// makes the loop throw.
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!MarketDownloadService.class.getName().equals(start.getComponent().getClassName()));
		// Flags 0 and start id 1, as a single first start would bring.
		Robolectric.buildService(MarketDownloadService.class, start).create().startCommand(0, 1);
	}

	private static byte[] zip(String page) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(page.getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	@Test
	public void withNothingNewerOnTheServerTheBundledPageIsUnpacked() throws IOException {
		// a device without the page yet (the sdcard folder outlives a test here)
		FileUtils.clearDirectory(new File(MarketDownloadService.DESTINATION_PATH));
		runTheStartedService();
		Host.await("the bundled page", PAGE::exists);
		assertTrue(new String(Files.readAllBytes(PAGE.toPath()), "UTF-8").contains("installPackage"));
		// The stored market version stays 0 when only the bundled page is in place.
		assertEquals(0, App.getInstance().getGlobalSettings().MARKET_VERSION.getValue());
	}

	@Test
	public void aNewerBundleIsDownloadedAndUnpackedAndTheMarketTabReloadsIt() throws IOException {
		main.findViewById(R.id.main_tab_market).performClick();
		WebView page = (WebView) main.findViewById(R.id.exwebView_market);
		assertEquals(MarketFragment.MARKET_LOCAL_PATH, shadowOf(page).getLastLoadedUrl());
		// Blanking the view first means the later wait can only pass once the tab loads the local
		// path again.
		page.loadUrl("about:blank");
		// Version 3 is above the stored version, so the service should fetch this archive instead
		// of unpacking the bundle.
		ApiServer.get().publishMarket(3, zip("<html>market 3</html>"));

		runTheStartedService();
		Host.await("the market tab reloaded", () -> MarketFragment.MARKET_LOCAL_PATH.equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals("<html>market 3</html>", new String(Files.readAllBytes(PAGE.toPath()), "UTF-8"));
		assertEquals(3, App.getInstance().getGlobalSettings().MARKET_VERSION.getValue());
	}
}
