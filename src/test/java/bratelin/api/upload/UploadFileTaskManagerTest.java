package bratelin.api.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.jalsalio.sdk.domain.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import apiserver.ApiServer;

import bratelin.api.file.FileResult;

@RunWith(RobolectricTestRunner.class)
public class UploadFileTaskManagerTest {

	/** What the attachment field hears of an upload, as ItemEditActivity's listener does. */
	static final class Heard extends UploadFileTaskListener {
		/**
		 * These fields are volatile so the test thread, polling in Host.await, sees values set by
		 * the listener.
		 */
		volatile long progress;
		volatile FileResult result;
		volatile String error;

		@Override
		public void onProgress(long progress) {
			// Keeps the highest value heard, so a late lower report can't lower it.
			this.progress = Math.max(this.progress, progress);
		}

		@Override
		public void onSucceed(FileResult result) {
			this.result = result;
		}

		@Override
		public void onError(String error) {
			this.error = error;
		}
	}

	/** A local file of the given size, as ItemEditActivity hands it to the upload (with a local id). */
	static File attachment(String name, int size, byte[][] content) throws IOException {
		byte[] bytes = new byte[size];
		// Seeded with the size, so a given size gives the same bytes on every run.
		new Random(size).nextBytes(bytes);
		java.io.File local = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		local.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(local)) {
			out.write(bytes);
		}
		// Hands the written bytes back to the caller through the one-slot array.
		content[0] = bytes;
		File file = new File();
		file.setSourceLink(local.getPath());
		file.setName(name);
		file.setSize(size);
		// A local id for the file, distinct per call; the break-point cache is keyed by it.
		file.setFileId(System.nanoTime());
		return file;
	}

	static byte[] download(String link) throws IOException {
		try (InputStream in = new URL(link).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	static Heard upload(File file) {
		Heard heard = new Heard();
		UploadFileTaskManager.getInstance().uploadFile(file, heard);
		// Ends on either outcome; the caller asserts which one it was.
		Host.await("the upload of " + file.getName(), () -> heard.result != null || heard.error != null);
		return heard;
	}

	@Test
	public void aLargeAttachmentGoesUpInPartsTheServerJoinsAndASmallOneInOneRequest() throws IOException {
		Host.signIn("13800001931", "abc123");
		byte[][] bytes = new byte[1][];
		// Just over two and a half part-sizes, so the upload is split into parts.
		Heard large = upload(attachment("survey.mp4", 5 * UploadFilePartTask.PER_PIECE_SIZE / 2 + 123, bytes));
		assertNull(large.error);
		// Progress is expected to reach 100 once the joined file is done.
		assertEquals(100, large.progress);
		assertEquals(bytes[0].length, (int) large.result.getSize());
		assertArrayEquals(bytes[0], download(large.result.getLink().getSource()));

		Heard small = upload(attachment("notes.txt", 4000, bytes));
		assertNull(small.error);
		assertArrayEquals(bytes[0], download(small.result.getLink().getSource()));
	}

	@Test
	public void aLargeAttachmentWhoseFileIsGoneReportsAnError() throws IOException {
		Host.signIn("13800001933", "abc123");
		byte[][] bytes = new byte[1][];
		// The file is described first and its bytes removed afterwards, so the upload starts from
		// a path that no longer exists.
		File file = attachment("gone.mp4", 5 * UploadFilePartTask.PER_PIECE_SIZE / 2, bytes);
		new java.io.File(file.getSourceLink()).delete();
		Heard gone = upload(file);
		assertNotNull(gone.error);
		assertNull(gone.result);
	}

	@Test
	public void partsThatFailAreResumedFromTheBreakPoint() throws Exception {
		Host.signIn("13800001932", "abc123");
		byte[][] bytes = new byte[1][];
		// Five bytes short of three part-sizes, so the last part is slightly smaller than the
		// others.
		File file = attachment("site.pdf", 3 * UploadFilePartTask.PER_PIECE_SIZE - 5, bytes);
		Heard failed = new Heard();
		UploadFileTaskManager.getInstance().uploadFile(file, failed);
		// the upload is open and its answer on the way to the main thread: the session ends before the parts go
		for (long end = System.currentTimeMillis() + 15000 * Host.SLACK; !ApiServer.get().uploading("13800001932"); Thread.sleep(5)) {
			assertTrue("the upload opened", System.currentTimeMillis() < end);
		}
		// Once the sessions end, the part requests fail, which should leave a break point.
		ApiServer.get().endSessions("13800001932");
		Host.await("the break point", () -> failed.error != null && FilePieceBreakPointCache.hasCached(file.getFileId()));
		FilePieceBreakPoint point = FilePieceBreakPointCache.get(file.getFileId());
		// All three parts are still pending, numbered from 1.
		assertEquals(Arrays.asList(1, 2, 3), point.pieceList);

		// Signs in again through the login screen itself, because Host.signIn would register the
		// account again.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("13800001932");
		((EditText) login.findViewById(R.id.et_password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		Host.await("signed in again", () -> shadowOf(login).getNextStartedActivity() != null);
		Heard resumed = new Heard();
		// Only the cached break point is passed in, not the File.
		UploadFileTaskManager.getInstance().uploadBreakPointFile(point, resumed);
		Host.await("the resumed upload", () -> resumed.result != null || resumed.error != null);
		assertNull(resumed.error);
		assertArrayEquals(bytes[0], download(resumed.result.getLink().getSource()));
	}
}
