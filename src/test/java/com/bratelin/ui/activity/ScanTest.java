/*
 * Robolectric tests of the scanner screens. A shadow camera reports focus modes, and show() drives
 * a scan: it fires surfaceCreated on the preview, draws a QR code of the text into a preview
 * frame, passes that frame through the shadow camera's preview callback and waits for the screen
 * to finish. opened() starts the scanner in open mode from a bare activity and returns the
 * activity the scanned text leads to, or null. The tests cover link routing, the clipboard
 * fallback, search and text-field modes, and the home-screen widget.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.view.appwidget.ScanAppWidgetProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.value.TextValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.ShadowDeviceCamera.class)
public class ScanTest {

	/**
	 * Prefix of the app links the scanner routes, built from the app's configured host.
	 */
	private static final String APP = "https://app." + com.bratelin.config.Config.HOST;

	/** The host's camera reports its focus modes, as a device's camera does. */
	@Implements(Camera.class)
	public static class ShadowDeviceCamera extends ShadowCamera {
		@Implementation
		@Override
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			// Camera.Parameters reads "focus-mode-values" as a comma-separated list, so
			// getSupportedFocusModes then returns auto and continuous-picture.
			parameters.set("focus-mode-values", "auto,continuous-picture");
			return parameters;
		}
	}

	/** Shows the QR code of text to the screen's camera, as its preview frames do, and waits for the screen to read it. */
	public static void show(ScanActivity scan, String text) throws WriterException {
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Iterates over a copy, so callbacks added or removed during surfaceCreated don't disturb
		// the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The screen keeps its opened camera in this field; the frame size must match that
		// camera's preview size.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Encoding at the preview size makes each pixel of the matrix one luminance byte of the
		// frame.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// Sized as a YUV 4:2:0 frame: a full luminance plane plus half as many chroma bytes. A
		// 640x480 preview gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Setting 128 everywhere leaves the chroma neutral; the luminance plane is overwritten
		// below.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luminance 0 and light ones 255, which gives maximum contrast
				// for the decoder.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Host.await("the code read", scan::isFinishing);
	}

	private static HBScanActivity scanner(Intent intent, String text) throws WriterException {
		HBScanActivity scan = Robolectric.buildActivity(HBScanActivity.class, intent).setup().get();
		show(scan, text);
		return scan;
	}

	private static Intent opened(String text) throws WriterException {
		// A plain activity acts as the caller, so the scanner intent it starts can be read from
		// its shadow.
		Activity caller = Robolectric.setupActivity(Activity.class);
		HBScanActivity.startForOpen(caller);
		HBScanActivity scan = scanner(shadowOf(caller).getNextStartedActivity(), text);
		// The raw text is always returned as the result; what the scanner then starts, or null, is
		// the value returned.
		assertEquals(text, shadowOf(scan).getResultIntent().getStringExtra(HBScanActivity.EXTRA_KEY_RESULT));
		return shadowOf(scan).getNextStartedActivity();
	}

	@Test
	public void aScannedLinkOpensTheItemTableSpaceOrPageItNames() throws WriterException {
		// The query string after the item path doesn't stop the table and item ids being read.
		Intent item = opened(APP + "/tables/2001/items/3001?from=qr");
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(2001, item.getIntExtra(ItemActivity.EXTRA_APP_ID, 0));
		assertEquals(3001, item.getIntExtra(ItemActivity.EXTRA_ITEM_ID, 0));

		Intent table = opened(APP + "/tables/2001");
		assertEquals(ItemListActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(2001, table.getIntExtra(ItemListActivity.PARAM_KEY_TABLE_ID, 0));
		// A trailing /app/7 adds the application id to the table's list screen.
		Intent app = opened(APP + "/tables/2001/app/7");
		assertEquals(2001, app.getIntExtra(ItemListActivity.PARAM_KEY_TABLE_ID, 0));
		assertEquals(7, app.getIntExtra(ItemListActivity.PARAM_KEY_APPLICATION_ID, 0));

		Intent space = opened(APP + "/spaces/1001");
		assertEquals(MainActivity.class.getName(), space.getComponent().getClassName());
		// Opening a space also stores its id as the default space before starting the main screen.
		assertEquals("1001", App.getInstance().getSettings().DEDAULT_SPACE.getValue());

		Intent page = opened("https://example.org/menu");
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("https://example.org/menu"), page.getData());
	}

	@Test
	public void otherTextIsCopiedAndAMalformedLinkOpensNothing() throws WriterException {
		// Text that is not a link starts nothing; it is copied to the clipboard and a toast says
		// so.
		assertEquals(null, opened("Room 4 key: 8812"));
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Room 4 key: 8812", clipboard.getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_clipboard_prefix, "Room 4 key: 8812"), ShadowToast.getTextOfLatestToast());

		// This table id is larger than an int can hold (2147483647), and the link opens nothing.
		assertEquals(null, opened(APP + "/tables/99999999999"));
	}

	@Test
	public void aScanForASearchOrATextFieldReturnsTheCode() throws WriterException {
		Activity caller = Robolectric.setupActivity(Activity.class);
		// Search mode returns the code with RESULT_OK and starts no other screen.
		HBScanActivity.startForSearch(caller);
		HBScanActivity scan = scanner(shadowOf(caller).getNextStartedActivity(), "6901234567892");
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("6901234567892", shadowOf(scan).getResultIntent().getStringExtra(HBScanActivity.EXTRA_KEY_RESULT));
		assertEquals(null, shadowOf(scan).getNextStartedActivity());

		TextField field = new TextField("barcode");
		field.addValue(new TextValue("old"));
		Intent intent = new Intent(caller, HBScanActivity.class);
		intent.putExtra("EXTRA_TEXTFIELD", field);
		// Request type 2 with a text field makes the scanner return that field as "fieldUpdate",
		// whose old value is replaced by the scanned one.
		intent.putExtra("EXTRA_KEY_REQ_TYPE", 2);
		scan = scanner(intent, "SN-0042");
		TextField updated = (TextField) shadowOf(scan).getResultIntent().getSerializableExtra("fieldUpdate");
		assertEquals(1, updated.valuesCount());
		assertEquals("SN-0042", ((TextValue) updated.getValue(0)).getValue());
	}

	@Test
	public void theHomeScreenWidgetOpensTheScannerForASignedInUser() throws WriterException {
		Host.signIn("13800001902", "abc123");
		Context context = RuntimeEnvironment.getApplication();
		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int id = shadowOf(widgets).createWidget(ScanAppWidgetProvider.class, R.layout.appwidget_scan_provider_layout);
		// The widget's button starts the welcome screen, which goes on to open the scanner for a
		// signed-in user.
		shadowOf(widgets).getViewFor(id).findViewById(R.id.imgBtn_scan).performClick();
		Intent welcome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		Intent scanner = Host.nextStartedActivity(15000);
		assertEquals(HBScanActivity.class.getName(), scanner.getComponent().getClassName());
		HBScanActivity scan = scanner(scanner, APP + "/tables/2001");
		// A table link read through the widget's path opens the table's list, as it does in open
		// mode.
		assertEquals(ItemListActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
	}
}
