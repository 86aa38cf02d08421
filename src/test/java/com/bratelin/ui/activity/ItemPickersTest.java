/*
 * Tests of the item form's field pickers: scanning into a text field, the rich text editor, the
 * related-item search, the gallery and the system file chooser, and the map screens of a location
 * field. Most tests build a form with form(), click a field's control, and start the picker from
 * the form's next started intent. They then feed the picker's result back with back() and save
 * with saved(), which reads the stored item from the server. The static table id is set by form()
 * and place() and read by saved(), so each test must set it before saving.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.view.editor.BaseJavaScriptInterface;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The field pickers of the item form, and the images, files and places they show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.ShadowDeviceCamera.class)
public class ItemPickersTest {

	/**
	 * Id of the table made last; saved() uses it to find the new item.
	 */
	private static int table;

	/** The edit form of a new item of a new table with the given fields (signed in as a new user when a phone is given). */
	private static ItemEditActivity form(String phone, String fields) {
		// A null phone keeps the current user and space, so the related-item test can make its
		// related table first and then a form for the same user.
		if (phone != null) {
			Items.user(phone);
		}
		table = Items.table("表", fields);
		// A bare activity acts as the caller, so the form's start intent can be read back with
		// getNextStartedActivity.
		android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ItemEditActivity.startForCreate(caller, table);
		ItemEditActivity form = Items.start(ItemEditActivity.class, shadowOf(caller).getNextStartedActivity());
		Host.await("the form", () -> form.findViewById(R.id.left_title) != null);
		return form;
	}

	/** Hands the picker's answer back to the form, as the system does when the picker finishes. */
	private static void back(ItemEditActivity form, Intent pick, android.app.Activity picker) {
		// The picker must have finished itself; its result code and intent are then delivered to
		// the form as if the system returned them for that request.
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Saves the form; returns the item the server stored. */
	private static com.google.gson.JsonObject saved(ItemEditActivity form) {
		shadowOf(form).clickMenuItem(R.id.action_ok);
		Host.await("the item created", form::isFinishing);
		com.google.gson.JsonArray items = Items.call("POST", "v2/item/table/" + table + "/find", "{}")
				.getAsJsonObject().getAsJsonArray("items");
		// Takes the first item found, which is the newly saved one only because each table holds
		// just that item.
		return items.get(0).getAsJsonObject();
	}

	@Test
	public void fillsATextFieldByScanningAndARichTextInTheEditor() throws Exception {
		// Two fields: a single-line text with the barcode sub type, which offers the scan button,
		// and a rich text field.
		ItemEditActivity form = form("13716000501", "[{\"type\":\"text\",\"name\":\"编号\",\"config\":{\"type\":\"single\",\"sub_type\":\"barcode\"}},"
				+ "{\"type\":\"text\",\"name\":\"备注\",\"config\":{\"type\":\"rich\"}}]");
		form.findViewById(R.id.tv_scan).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		HBScanActivity scan = Robolectric.buildActivity(HBScanActivity.class, pick).setup().get();
		ScanTest.show(scan, "SN-7");
		back(form, pick, scan);

		form.findViewById(R.id.rich_text).performClick();
		pick = shadowOf(form).getNextStartedActivity();
		ItemRichTextNewActivity rich = Robolectric.buildActivity(ItemRichTextNewActivity.class, pick).setup().get();
		// The OK menu only asks the page to save, by loading javascript:save(); the content then
		// arrives through the RichEditor interface, which the test calls directly.
		shadowOf(rich).clickMenuItem(R.id.action_ok);
		WebView page = (WebView) rich.findViewById(R.id.wv_rich_editor);
		assertEquals("javascript:save()", shadowOf(page).getLastLoadedUrl());
		((BaseJavaScriptInterface) shadowOf(page).getJavascriptInterface("RichEditor")).saveContent("<b>加急</b>");
		Host.await("the text saved", rich::isFinishing);
		back(form, pick, rich);

		String stored = saved(form).toString();
		// The stored JSON is the assertion message, so a failure shows what the server kept.
		assertTrue(stored, stored.contains("\"SN-7\"") && stored.contains("<b>加急</b>"));
	}

	@Test
	public void picksARelatedItemFromTheSearch() {
		Items.user("13716000502");
		// A second table of customers with two items, which become the candidates of the relation
		// field's search.
		int other = Items.table("客户", "[{\"type\":\"text\",\"name\":\"客户名\",\"config\":{\"type\":\"single\"}}]");
		Items.item(other, "{\"" + Items.fieldId(other, 0) + "\":\"甲公司\"}");
		Items.item(other, "{\"" + Items.fieldId(other, 0) + "\":\"乙公司\"}");
		ItemEditActivity form = form(null, "[{\"type\":\"relation\",\"name\":\"客户\",\"config\":{\"table_id\":" + other + ",\"type\":\"single\"}}]");
		form.getWindow().getDecorView().findViewWithTag("add").performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		ItemFilterSearchRelateAppActivity relate = Items.start(ItemFilterSearchRelateAppActivity.class, pick);
		ListView rows = (ListView) relate.findViewById(R.id.listView);
		// Polls until the second customer is shown, meaning the whole candidate list has loaded.
		Host.await("the candidates", () -> Items.shown(relate).contains("乙公司"));
		rows.performItemClick(null, 2, 2);
		// The list entry at index 1 is the first customer, the name the saved item must contain.
		assertEquals("甲公司", ((RelationshipValue) rows.getAdapter().getItem(1)).getTitle());
		shadowOf(relate).clickMenuItem(R.id.menu_submit);
		back(form, pick, relate);
		assertTrue(Items.shown(form).contains("甲公司"));

		String stored = saved(form).toString();
		assertTrue(stored, stored.contains("甲公司"));
	}

	/** A picture in the device's pictures folder, as the gallery app hands it back. */
	static android.net.Uri picture() throws java.io.IOException {
		// Writes a 40x30 PNG into the public pictures folder and returns a file Uri; the width of
		// 40 is checked again once the item's picture is downloaded.
		java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "门店.png");
		file.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return android.net.Uri.fromFile(file);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the thumbnail as Android does, into the bitmap Fresco hands it
	public void uploadsAPictureAndAFileIntoTheNewItem() throws Exception {
		ItemEditActivity form = form("13716000503", "[{\"type\":\"image\",\"name\":\"照片\",\"config\":{}},{\"type\":\"file\",\"name\":\"合同\",\"config\":{}}]");
		form.getWindow().getDecorView().findViewWithTag("addImage").performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		GalleryActivity gallery = Items.start(GalleryActivity.class, pick);
		gallery.findViewById(R.id.gallery_gallery).performClick();
		Intent album = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Answers the gallery's ACTION_PICK request with the picture's Uri, as the album app
		// would.
		shadowOf(gallery).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(picture()));
		android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.gallery_grid);
		// Polls until the gallery holds one tile whose upload status is FINISH.
		Host.await("the picture uploaded", () -> grid.getAdapter().getCount() == 1
				&& ((com.bratelin.model2.ChatAttachment) grid.getAdapter().getItem(0)).getAttachStatus() == com.bratelin.model2.ChatAttachment.AttachStatus.FINISH);
		shadowOf(gallery).clickMenuItem(R.id.action_submit);
		back(form, pick, gallery);

		form.getWindow().getDecorView().findViewWithTag("add").performClick();
		// Runs pending main-looper work so the bottom sheet fragment is committed before it is
		// looked up by tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.support.v4.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag("ChoseFileUploadBottomSheetDialog")).getDialog().findViewById(R.id.item_container_pick_from_system).performClick();
		pick = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		java.io.File contract = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "合同.txt");
		contract.getParentFile().mkdirs();
		// The four CJK characters take 3 bytes each in UTF-8, 12 bytes in all, the size asserted
		// for the saved file.
		java.nio.file.Files.write(contract.toPath(), "甲乙双方".getBytes("UTF-8"));
		shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(contract)));
		// Each poll clicks the attachment row; the wait ends once a click starts an activity.
		Host.await("the file uploaded (its row opens once it is)", () -> {
			form.getWindow().getDecorView().findViewWithTag("attachment0").performClick();
			return shadowOf(form).getNextStartedActivity() != null;
		});

		com.google.gson.JsonObject saved = saved(form);
		com.google.gson.JsonArray fields = saved.getAsJsonArray("fields");
		// Field 0 is the image and field 1 the file, in the order the table was created with.
		com.google.gson.JsonObject image = fields.get(0).getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject();
		com.google.gson.JsonObject file = fields.get(1).getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject();
		assertTrue(image.toString(), image.get("size").getAsInt() > 0 && image.getAsJsonObject("link").has("medium"));
		assertEquals("合同.txt", file.get("name").getAsString());
		assertEquals(12, file.get("size").getAsInt());

		ItemActivity screen = ItemActivityTest.openFromList(table);
		Host.await("the item", () -> screen.getWindow().getDecorView().findViewWithTag("image0") != null);
		Host.await("the thumbnail shown", () -> ((SimpleDraweeView) screen.getWindow().getDecorView().findViewWithTag("image0")).getHierarchy().hasImage());
		screen.getWindow().getDecorView().findViewWithTag("image0").performClick();
		com.bratelin.photopicker.ui.ViewLargerImageActivity large = Items.start(com.bratelin.photopicker.ui.ViewLargerImageActivity.class, shadowOf(screen).getNextStartedActivity());
		// The title "1/1" means one picture, shown at position 1.
		assertEquals("1/1", large.getTitle().toString());
		android.widget.ImageView shown = (android.widget.ImageView) ((android.view.ViewGroup) large.findViewById(R.id.view_pager)).getChildAt(0);
		Host.await("the picture downloaded", () -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertEquals(40, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		screen.getWindow().getDecorView().findViewWithTag("attachment0").performClick();
		AttachDetailActivity detail = Items.start(AttachDetailActivity.class, shadowOf(screen).getNextStartedActivity());
		// Items.shown ends each text with '|', so the file name is followed by its size, 12.
		assertTrue(Items.shown(detail).contains("合同.txt|12"));
		detail.findViewById(R.id.btn_attach_open).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Opening the file starts ACTION_VIEW on the file's source link from the saved item.
		assertEquals(file.getAsJsonObject("link").get("source").getAsString(), open.getDataString());

		shadowOf(screen).clickMenuItem(R.id.action_edit);
		ItemEditActivity edit = Items.start(ItemEditActivity.class, shadowOf(screen).getNextStartedActivity());
		Host.await("the form", () -> edit.getWindow().getDecorView().findViewWithTag("image0") != null);
		edit.getWindow().getDecorView().findViewWithTag("image0").performClick();
		pick = shadowOf(edit).getNextStartedActivity();
		// As on a device that did not upload the picture: no record of it and no file of it before the editor's first open.
		com.bratelin.manager.ChatAttachmentManager.getInstance().clearManager();
		java.io.File cached = new java.io.File(com.bratelin.config.Config.SDCARD_CACHE_FILE_PATH + com.bratelin.tools.HBUtils.stringToMD5(image.get("file_id").getAsString()));
		// The delete must succeed, which proves the picture had been cached under the MD5 of its
		// file id.
		assertTrue(cached.delete());
		GalleryActivity pictures = Items.start(GalleryActivity.class, pick);
		android.widget.GridView tiles = (android.widget.GridView) pictures.findViewById(R.id.gallery_grid);
		Host.await("the item's picture downloaded and shown", () -> ((android.widget.ImageView) tiles.getChildAt(0).findViewById(R.id.adapter_gallery_image)).getDrawable() != null);
		assertEquals("the item's picture is not dimmed", View.GONE, tiles.getChildAt(0).findViewById(R.id.adapter_gallery_loading_layout).getVisibility());
		int side = Math.round(100 * pictures.getResources().getDisplayMetrics().density); // the tile layout's 100dp
		assertEquals("the picture's tile", side + "x" + side, tiles.getChildAt(0).getWidth() + "x" + tiles.getChildAt(0).getHeight());
		tiles.performItemClick(null, 0, 0);
		// Tapping the tile opens a dialog whose delete button removes the picture, leaving the
		// gallery empty.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_again_delete).performClick();
		assertEquals(0, tiles.getAdapter().getCount());
		shadowOf(pictures).clickMenuItem(R.id.action_ok);
		back(edit, pick, pictures);
		shadowOf(edit).clickMenuItem(R.id.action_ok);
		Host.await("the item updated", edit::isFinishing);
		com.google.gson.JsonArray left = Items.item(saved.get("item_id").getAsLong()).getAsJsonArray("fields");
		// After the update the item lists one field, the file field, so the picture's field no
		// longer appears.
		assertEquals(1, left.size());
		assertEquals("合同", left.get(0).getAsJsonObject().get("name").getAsString());
	}

	/** The screen of an item with a place, in a location field of the given config. */
	private static ItemActivity place(String phone, String config) {
		// A new user, a table with one location field of the given config, and an item placed at
		// lat 30.25, lon 120.15.
		Items.user(phone);
		table = Items.table("门店", "[{\"type\":\"location\",\"name\":\"地址\",\"config\":" + config + "}]");
		Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":{\"name\":\"西湖\",\"poi\":\"西湖\",\"address\":\"杭州西湖区\",\"coordinate\":{\"lat\":30.25,\"lon\":120.15}}}");
		ItemActivity screen = ItemActivityTest.openFromList(table);
		Host.await("the place", () -> Items.shown(screen).contains("杭州西湖区"));
		return screen;
	}

	@Test
	public void showsAPlaceOnTheMapAndOffersTheMapAppsToNavigate() {
		ItemActivity screen = place("13716000504", "{\"show_map\":true}");
		screen.findViewById(R.id.location_poi).performClick();
		MapActivity map = Items.start(MapActivity.class, shadowOf(screen).getNextStartedActivity());
		assertTrue(Items.shown(map).contains("杭州西湖区"));
		map.findViewById(R.id.navigator).performClick();
		// With no map app installed, the navigator button shows a toast instead of a list.
		assertEquals(map.getString(R.string.please_install_map_app), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
		// Installs a package named as entry 1 of the map app list, so the navigator offers it.
		amap.packageName = MapActivity.mapApps[1];
		amap.applicationInfo = new android.content.pm.ApplicationInfo();
		amap.applicationInfo.packageName = amap.packageName;
		amap.applicationInfo.nonLocalizedLabel = "高德地图";
		shadowOf(map.getPackageManager()).installPackage(amap);
		map.findViewById(R.id.navigator).performClick();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.support.v7.widget.RecyclerView apps = (android.support.v7.widget.RecyclerView) sheet.findViewById(R.id.lv_spaces);
		// The sheet's RecyclerView is measured and laid out by hand so it creates its rows before
		// getChildAt(0) is read.
		apps.measure(0, 0);
		apps.layout(0, 0, 1000, 1000);
		apps.getChildAt(0).performClick();
		Intent navigate = shadowOf(map).getNextStartedActivity();
		assertEquals(MapActivity.mapApps[1], navigate.getPackage());
		// The navigation Uri carries the item's coordinates, 30.25 and 120.15, in that order.
		assertTrue(navigate.getDataString(), navigate.getDataString().startsWith("androidamap://navi?lat=30.25&lon=120.15"));
	}

	@Test
	public void choosingAPlaceEndsInTheMessagesOfTheUnreachableSearchServer() {
		ItemActivity screen = place("13716000505", "{\"show_map\":false,\"mode\":\"custom\"}");
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		ItemEditActivity form = Items.start(ItemEditActivity.class, shadowOf(screen).getNextStartedActivity());
		Host.await("the form", () -> Items.shown(form).contains("杭州西湖区"));
		form.findViewById(R.id.location_poi).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		MapLocationChoiceActivity choice = Items.start(MapLocationChoiceActivity.class, pick);
		String cannot = choice.getString(R.string.tips_message_cannot_located);
		// The test expects the screen's attempt to locate to end in the cannot-locate toast.
		Host.await("the reverse geocode refused", () -> cannot.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		choice.findViewById(R.id.complete_button).performClick();
		assertEquals(choice.getString(R.string.alert_loading_location), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Completing without a resolved location shows the loading toast and keeps the screen
		// open.
		assertTrue(!choice.isFinishing());

		choice.findViewById(R.id.imageBtn_search).performClick();
		MapSearchActivity search = Items.start(MapSearchActivity.class, shadowOf(choice).getNextStartedActivity());
		((android.support.v7.widget.SearchView) search.findViewById(R.id.search_view)).setQuery("断桥", true);
		String none = search.getString(R.string.empty_map_search_result);
		Host.await("the search refused", () -> Items.shown(search).contains(none));
		search.onBackPressed();
		// Backing out of the search returns RESULT_CANCELED to the location choice screen.
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}
}
