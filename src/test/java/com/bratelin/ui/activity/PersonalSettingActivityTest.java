/*
 * Robolectric tests of the personal profile screen, opened before each test from the main screen's
 * mine tab with a freshly signed-in account. Edits are submitted through the OK menu item or a
 * list dialog, and each test waits until ContactsManager2's user holds the server's new value. The
 * avatar tests chain the photo-choice dialog: the gallery or camera intent it starts is answered
 * by hand with a generated PNG. The dialog's result goes back to the profile, and the uploaded
 * picture is then downloaded and compared byte for byte with the local file.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.DeviceProvider;
import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.User;
import com.bratelin.ui.activity.dialog.SelectPhotoDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

	/**
	 * The main screen that opens the profile; it receives the profile's result.
	 */
	private MainActivity shell;
	/**
	 * The intent that started the profile, kept so its result can be handed back to the main
	 * screen.
	 */
	private Intent opened;
	private PersonalSettingActivity profile;

	/** Opens the profile from the settings tab, as the user does. */
	@Before
	public void openFromTheSettings() {
		// frames run as the clock advances: a feed ticker started by an answer arriving late lets the looper idle
		ShadowChoreographer.setPaused(true);
		// Clears any earlier session so the sign-in below starts fresh.
		AuthorizationManager.getInstance().logout();
		// Takes the nanosecond clock modulo 100000000 so each run gets a new account. For example,
		// a clock ending in 123456789 gives 23456789, which makes "13323456789". The remainder is
		// not zero-padded, so a small one gives a shorter number.
		Intent main = Host.signIn("133" + (System.nanoTime() % 100000000L), "abc123");
		shell = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		shell.findViewById(R.id.main_tab_mine).performClick();
		shell.findViewById(R.id.single_ic_setting_personal_info).performClick();
		// The settings tap can start other activities first, so intents are taken from the queue
		// until the profile's own appears.
		do {
			opened = shadowOf(shell).getNextStartedActivityForResult().intent;
		} while (!PersonalSettingActivity.class.getName().equals(opened.getComponent().getClassName()));
		profile = Robolectric.buildActivity(PersonalSettingActivity.class, opened).setup().get();
		// as on a device, the first text field has the focus when the screen opens
		focus(R.id.et_username);
	}

	/** The user taps the field (Robolectric tracks the activity's focused view apart). */
	private EditText focus(int field) {
		EditText text = (EditText) profile.findViewById(field);
		text.requestFocus();
		shadowOf(profile).setCurrentFocus(text);
		return text;
	}

	private static User user() {
		// The signed-in user as the app's contacts manager holds it; the tests poll this until the
		// server-confirmed value arrives.
		return ContactsManager2.getInstance().getUser();
	}

	@Test
	public void theNameAndTitleEditedInPlaceAreStoredOnTheServerAndAnEmptyOneIsRefused() {
		EditText name = (EditText) profile.findViewById(R.id.et_username);
		assertEquals(user().getName(), name.getText().toString());
		// A name of spaces only counts as empty: OK is refused with the required-fields toast.
		name.setText("  ");
		shadowOf(profile).clickMenuItem(R.id.action_ok);
		assertEquals(profile.getString(R.string.required_fields_no_empty), ShadowToast.getTextOfLatestToast());

		focus(R.id.et_username);
		name.setText("王小明");
		shadowOf(profile).clickMenuItem(R.id.action_ok);
		Host.await("the new name", () -> "王小明".equals(user().getName()));
		// A successful save sets RESULT_OK, which the main screen later uses to refresh its
		// header.
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

		EditText title = focus(R.id.et_job);
		title.setText("产品经理");
		shadowOf(profile).clickMenuItem(R.id.action_ok);
		Host.await("the new title", () -> "产品经理".equals(user().getTitle()));
		// Saving the title leaves the name just stored in its field.
		assertEquals("王小明", name.getText().toString());

		// Hands the profile's result code back to the main screen, which then shows the new name.
		shadowOf(shell).receiveResult(opened, shadowOf(profile).getResultCode(), null);
		assertEquals("王小明", ((TextView) shell.findViewById(R.id.personal_user_name)).getText().toString());
	}

	@Test
	public void theGenderChosenInTheListIsStoredOnTheServer() {
		profile.findViewById(R.id.gender_container).performClick();
		ListView genders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Position 1 of the dialog's list is expected to store "female"; no row view is passed to
		// the click.
		genders.performItemClick(null, 1, 1);
		Host.await("the new gender", () -> "female".equals(user().getGender()));
		assertEquals(profile.getString(R.string.female), ((TextView) profile.findViewById(R.id.tv_gender)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picture as Android does, through its file descriptor
	public void aPictureFromTheGalleryIsUploadedAndBecomesTheAvatar() throws Exception {
		String before = user().getAvatar();
		profile.findViewById(R.id.avatar_container).performClick();
		Intent choose = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(SelectPhotoDialogActivity.class.getName(), choose.getComponent().getClassName());
		SelectPhotoDialogActivity select = Robolectric.buildActivity(SelectPhotoDialogActivity.class, choose).setup().get();
		select.findViewById(R.id.tv_select_gallery).performClick();
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A blank 40x40 PNG in the app's cache is the picture the gallery returns.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery's answer is given by hand as a file URI.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The dialog finishes once it has processed the picture and set its result.
		Host.await("the chosen picture", select::isFinishing);
		Intent chosen = shadowOf(select).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

		becomesTheAvatar(before, choose, chosen);
	}

	private void becomesTheAvatar(String before, Intent choose, Intent chosen) throws Exception {
		// The dialog's result goes back to the profile, which uploads the file named in it.
		shadowOf(profile).receiveResult(choose, Activity.RESULT_OK, chosen);
		// Waits until the user's avatar link differs from the one before the upload.
		Host.await("the new avatar", () -> !before.equals(user().getAvatar()));
		// Downloads the new avatar and compares it with the file named in the result's filePath
		// extra, so the server holds exactly the processed file.
		try (InputStream in = new URL(user().getAvatar()).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(chosen.getStringExtra("filePath")).toPath()), in.readAllBytes());
		}
		Host.await("the upload's toast", () -> profile.getString(R.string.upload_avatar_succeed).equals(ShadowToast.getTextOfLatestToast()));
		// the avatar kept for the sign-in screen is the new one
		assertEquals(user().getAvatar(), AuthorizationManager.getInstance().getUserAvatarLink());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploadedAsTheAvatarAndTheShotRemoved() throws Exception {
		// Camera capture needs external storage mounted, plus a provider under the media store's
		// authority, so that the dialog can create the entry the camera writes to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceProvider.install(MediaStore.AUTHORITY);
		String before = user().getAvatar();
		profile.findViewById(R.id.avatar_container).performClick();
		Intent choose = shadowOf(profile).getNextStartedActivityForResult().intent;
		SelectPhotoDialogActivity select = Robolectric.buildActivity(SelectPhotoDialogActivity.class, choose).setup().get();
		select.findViewById(R.id.tv_select_camera).performClick();
		Intent camera = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// the system hands the camera the media store's entry of the app's file
		File shot;
		// Resolves the EXTRA_OUTPUT URI to its DATA column, which is the path of the file the
		// camera would fill.
		try (Cursor entry = select.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
			entry.moveToFirst();
			shot = new File(entry.getString(0));
		}
		// Writes a 30x50 PNG to that path as the shot.
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera answers with no data, as a capture given EXTRA_OUTPUT does; the dialog reads
		// the file itself.
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
		Host.await("the processed shot", select::isFinishing);
		// The dialog deletes the shot once it has processed it.
		assertFalse(shot.exists());
		becomesTheAvatar(before, choose, shadowOf(select).getResultIntent());
	}
}
