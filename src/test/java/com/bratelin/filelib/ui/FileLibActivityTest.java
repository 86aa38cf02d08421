/*
 * Tests FileLibActivity against a real library folder. files clears the folder before each test
 * and writes notes.txt and report.v2.pdf with modified times 1000 and 2000, and the list shows the
 * newer one first. open starts the screen in browse or select mode and waits until the expected
 * rows are laid out; touch taps or long-presses a row with synthetic events; fromSheet picks an
 * entry of the add sheet; listed polls for a new row. The tests cover opening, renaming and
 * deleting files, picking one file for a caller, adding from the gallery, camera and system
 * picker, and recording audio.
 */
package com.bratelin.filelib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.DeviceProvider;
import com.bratelin.filelib.service.AudioRecorderService;
import com.bratelin.photopicker.ui.MultiSelectImageActivity;
import com.bratelin.photopicker.ui.ViewLargerImageActivity;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.tools.UriToPath;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ValueAnimator;
import com.bratelin.ui.activity.AttachDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileLibActivityTest {

	private final File lib = new File(Config.SDCARD_FILE_LIB_PATH);

	@Before
	public void files() throws IOException {
		// The library lives on external storage, so storage is reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a panel animation an earlier test left running lost its next frame with that test's looper, and holds up new ones
		ValueAnimator.clearAllAnimations();
		lib.mkdirs();
		// Removes the previous test's files so every test starts with exactly two.
		for (File f : lib.listFiles()) {
			f.delete();
		}
		write(new File(lib, "notes.txt"), 1000);
		write(new File(lib, "report.v2.pdf"), 2000);
	}

	static void write(File f, long modified) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(("content of " + f.getName()).getBytes());
		}
		// Set after the write, which would otherwise leave the time at now; the fixed times fix
		// the list order.
		f.setLastModified(modified);
	}

	static FileLibActivity open(boolean select, int count) {
		Activity caller = Robolectric.setupActivity(Activity.class);
		if (select) {
			FileLibActivity.startForSelectFile(caller);
		} else {
			FileLibActivity.start(caller);
		}
		Intent intent = shadowOf(caller).getNextStartedActivity();
		FileLibActivity screen = Robolectric.buildActivity(FileLibActivity.class, intent).setup().get();
		RecyclerView list = screen.getRecyclerView();
		// Waits on both counts, because touch and name use getChildAt, which needs the rows laid
		// out, not just the adapter filled.
		Host.await("the file list", () -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
		return screen;
	}

	static String name(RecyclerView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_file_name)).getText().toString();
	}

	static void touch(RecyclerView list, int row, boolean longPress) {
		View v = list.getChildAt(row);
		// Touches 5 px in from the row's left edge, at its vertical middle.
		float x = v.getLeft() + 5, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress) {
			// Holding 800 ms of the app's clock goes past the platform's default long-press
			// timeout.
			Host.await("a long press", () -> SystemClock.uptimeMillis() > t + 800);
		}
		// The up event keeps the down time t, so both events belong to one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void browsesRenamesAndDeletesTheLibraryFiles() {
		FileLibActivity screen = open(false, 2);
		RecyclerView list = screen.getRecyclerView();
		// The newer file, modified at 2000, is listed first.
		assertEquals("report.v2.pdf", name(list, 0));
		assertEquals("notes.txt", name(list, 1));
		touch(list, 0, false);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(AttachDetailActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(new File(lib, "report.v2.pdf").getPath(), view.getStringExtra("EXTRA_KEY_FILE_PATH"));

		touch(list, 0, true);
		// The dialog shows the name without its last extension, so report.v2 becomes q3 and .pdf
		// is kept.
		rename(screen, "report.v2", "q3");
		assertTrue(new File(lib, "q3.pdf").exists());
		assertFalse(new File(lib, "report.v2.pdf").exists());
		Host.await("the renamed file listed", () -> list.getChildCount() == 2 && name(list, 0).equals("q3.pdf"));

		touch(list, 1, true);
		shadowOf(screen).clickMenuItem(R.id.menu_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_right).performClick();
		Host.await("the file deleted", () -> !new File(lib, "notes.txt").exists());
		// The deleted file is gone from the adapter as well as from disk.
		assertEquals(1, list.getAdapter().getItemCount());
	}

	/** Renames the ticked file through the menu; the dialog must offer the name shown. */
	private static void rename(FileLibActivity screen, String shown, String name) {
		shadowOf(screen).clickMenuItem(R.id.menu_rename_file);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.et_input);
		assertEquals(shown, input.getText().toString());
		input.setText(name);
		dialog.findViewById(R.id.tv_button_right).performClick();
	}

	@Test
	public void renamesTheFileTickedAfterTheLongPress() {
		FileLibActivity screen = open(false, 2);
		RecyclerView list = screen.getRecyclerView();
		// The long press ticks row 0, the tap on row 1 ticks notes.txt and the tap on row 0
		// unticks report.v2.pdf, so the rename must offer notes.
		touch(list, 0, true);
		touch(list, 1, false);
		touch(list, 0, false);
		rename(screen, "notes", "todo");
		assertTrue(new File(lib, "todo.txt").exists());
		assertTrue(new File(lib, "report.v2.pdf").exists());
	}

	@Test
	public void picksOneNonEmptyFileForTheCaller() throws IOException {
		// An empty file modified at 500 sorts last, at row 2.
		new FileOutputStream(new File(lib, "empty.doc")).close();
		new File(lib, "empty.doc").setLastModified(500);
		FileLibActivity screen = open(true, 3);
		RecyclerView list = screen.getRecyclerView();

		shadowOf(screen).clickMenuItem(R.id.menu_complete);
		// Completing with nothing ticked only shows a toast.
		assertEquals(screen.getString(R.string.tips_message_at_least_one_file_selected), ShadowToast.getTextOfLatestToast());
		touch(list, 2, false);
		// The empty file cannot be picked, and the screen stays open.
		assertEquals(screen.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		touch(list, 1, false);
		shadowOf(screen).clickMenuItem(R.id.menu_complete);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		ArrayList<?> picked = (ArrayList<?>) shadowOf(screen).getResultIntent().getSerializableExtra(FileLibActivity.EXTRA_KEY_SELECT_FILES);
		assertEquals(1, picked.size());
		// The result carries the SDK's file objects, not java.io.File.
		assertEquals("notes.txt", ((com.jalsalio.sdk.domain.File) picked.get(0)).getName());
	}

	static void fromSheet(FileLibActivity screen, int item) {
		screen.findViewById(R.id.fab).performClick();
		// Idling the main looper lets the bottom sheet's fragment be added before it is looked up
		// by tag.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag(FileLibActivity.CHOSE_FILE_BOTTOM_SHEET_DIALOG);
		sheet.getView().findViewById(item).performClick();
	}

	/**
	 * name is a regular expression; the result is true only when a shown row matches it and the
	 * adapter holds exactly count items, and false when no row matches.
	 */
	static boolean listed(RecyclerView list, int count, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name(list, i).matches(name)) {
				return list.getAdapter().getItemCount() == count;
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the gallery's thumbnail as Android does, into the bitmap Fresco hands it
	public void addsAPhotoGalleryPicturesAndAPickedFile() throws IOException {
		// Installs a provider under the media authority, so the gallery's query finds the picture
		// added next.
		DeviceProvider media = DeviceProvider.install(MediaStore.AUTHORITY);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		File holiday = new File(pictures, "holiday.jpg");
		try (FileOutputStream out = new FileOutputStream(holiday)) {
			// An 800 × 600 JPEG at quality 90 gives the thumbnail something real to decode.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		media.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, holiday);
		FileLibActivity screen = open(false, 2);
		RecyclerView list = screen.getRecyclerView();

		fromSheet(screen, R.id.item_container_gallery);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		MultiSelectImageActivity picker = Robolectric.buildActivity(MultiSelectImageActivity.class, gallery).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid_view);
		Host.await("the gallery's thumbnail shown", () -> ((SimpleDraweeView) grid.getChildAt(0).findViewById(R.id.sdv_image)).getHierarchy().hasImage());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(picker).clickMenuItem(R.id.action_ok);
		shadowOf(screen).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Host.await("the gallery picture listed", () -> listed(list, 3, "holiday.jpg"));
		// The new picture is the newest file, so it is at row 0.
		assertEquals("holiday.jpg", name(list, 0));
		touch(list, 0, false);
		Intent large = shadowOf(screen).getNextStartedActivity();
		assertEquals(new File(lib, "holiday.jpg").getPath(), large.getStringArrayListExtra(ViewLargerImageActivity.EXTRA_KEY_IMAGE_LIST).get(0));
		Robolectric.buildActivity(ViewLargerImageActivity.class, large).setup();

		fromSheet(screen, R.id.item_container_take_photo);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Resolves the output URI the camera intent carries and writes the photo there, as a
		// camera app would.
		File shot = new File(UriToPath.getPath(screen, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		write(shot, System.currentTimeMillis());
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo is listed under 32 hex characters plus .jpg, and the file at the camera's
		// output path is no longer there afterwards.
		Host.await("the photo listed", () -> listed(list, 4, "[0-9a-f]{32}\\.jpg"));
		assertFalse(shot.exists());

		File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		download.mkdirs();
		File plan = new File(download, "plan.pdf");
		write(plan, System.currentTimeMillis());
		fromSheet(screen, R.id.item_container_system);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser answers with a content URI from the installed provider, not a file path.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(media.addFile(MediaStore.Files.getContentUri("external"), plan)));
		Host.await("the picked file listed", () -> listed(list, 5, "plan.pdf"));

		fromSheet(screen, R.id.item_container_system);
		chooser = shadowOf(screen).getNextStartedActivity();
		// Picking a file that is already in the library only shows the file-exists toast.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(lib, "plan.pdf"))));
		assertEquals(screen.getString(R.string.tip_message_file_existed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordsAudioIntoTheLibrary() {
		// Each read sleeps size × 1000 / 176,400 ms, pacing data at 44100 × 4 bytes per second, so
		// 17,640 bytes take 100 ms; the bytes are filled with i % 64.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size * 1000L / (44100 * 4));
				} catch (InterruptedException e) {
					// An interrupted read returns 0 bytes.
					return 0;
				}
				for (int i = offset; i < offset + size; i++) {
					data[i] = (byte) (i % 64);
				}
				return size;
			}
		});
		FileLibActivity screen = open(false, 2);
		RecyclerView list = screen.getRecyclerView();
		View panel = screen.findViewById(R.id.record_view);
		TextView time = (TextView) screen.findViewById(R.id.tv_record_time);

		fromSheet(screen, R.id.item_container_record);
		// The record panel replaces the add button, which is gone while recording.
		Host.await("the record panel", () -> panel.isShown() && screen.findViewById(R.id.fab).getVisibility() == View.GONE);
		screen.findViewById(R.id.recordBtn).performClick();
		Intent start = shadowOf(screen).getNextStartedService();
		// Builds the service by hand from the recorded intent, since a started service is only
		// recorded under Robolectric.
		Robolectric.buildService(AudioRecorderService.class, start).create().startCommand(0, 1);
		// The fixed-width mm:ss text compares correctly as a string, so "00:02" or later means two
		// seconds recorded.
		Host.await("two seconds recorded", () -> time.getText().toString().compareTo("00:02") >= 0);
		screen.findViewById(R.id.completeBtn).performClick();
		Host.await("the recording listed", () -> listed(list, 3, "录音.*\\.wav"));
		// A file longer than the 44-byte WAV header holds recorded samples.
		assertTrue(new File(lib, name(list, 0)).length() > 44);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fab).getVisibility());
	}
}
