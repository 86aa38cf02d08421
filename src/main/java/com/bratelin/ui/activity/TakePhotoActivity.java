/*
 * Runs the camera, gallery and file pick flows for chat screens. Subclasses call takePhoto,
 * takeGallery or takeFiles, and each of these starts an activity for result. onActivityResult then
 * routes the returned path by request code to handlePhoto or handleFile. The default handlePhoto
 * queues a BuildPhotoTask on APIQueue, which copies the image into the cache and picture folders,
 * shrinks it unless multi-select mode is on, and passes a ChatAttachment to the attachment
 * overload of handlePhoto. mCurrentPhotoPath and mImageUri are set before the camera starts and
 * read when it returns, and onPhotoTakenHandler opens and closes a progress dialog around the
 * background work.
 */
package com.bratelin.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.config.Config;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.AlbumStorageDirFactory;
import com.bratelin.tools.BaseAlbumDirFactory;
import com.bratelin.tools.BitmapUtils;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.FroyoAlbumDirFactory;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.UriToPath;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍照基类，处理图片存储和相关机制 需要重写handlePhoto(String photoPath, int from)、handlePhoto(ChatAttachment
 * attachment)
 */
public abstract class TakePhotoActivity extends BaseActivity {

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult to
	 * choose the branch.
	 */
	public static int TAKE_PHOTO_REQUEST_CODE = 111;
	public static int TAKE_GALLERY_REQUEST_CODE = 112;
	public static int TAKE_FILE_REQUEST_CODE = 113;
	/**
	 * Absolute path of the file the camera writes to. setUpPhotoFile sets it, a failed file setup
	 * clears it, and the camera branch passes it to handlePhoto.
	 */
	private String mCurrentPhotoPath;
	/**
	 * File URI given to the camera as EXTRA_OUTPUT; its path is what the media scanner scans and
	 * what onScanCompleted compares against.
	 */
	private Uri mImageUri;
	private MediaScannerConnection mScanner;

	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The directory factory is chosen once here, and getAlbumDir depends on it, so the picture
		// methods must run after onCreate.
		if (HBUtils.hasFroyo() && FileUtils.isExternalStorageWritable()) {
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// On cancel or failure nothing is processed, but recoveryPanel still runs 200 ms later on
		// the UI thread so subclasses can restore their layout.
		if (resultCode != RESULT_OK) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							recoveryPanel();
						}
					});

				}
			}, 200);
			return;
		}

		if (requestCode == TakePhotoActivity.TAKE_PHOTO_REQUEST_CODE) {

			try {

				// The camera result is handled only after the media scanner has indexed the new
				// file. connect leads to onMediaScannerConnected, which scans mImageUri's path,
				// and onScanCompleted then calls handlePhoto. If takePicture could not create a
				// file, mImageUri is null, the scanner just disconnects, and handlePhoto is never
				// called.
				mScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onMediaScannerConnected() {

						if (mImageUri != null) {
							mScanner.scanFile(mImageUri.getPath(), null);
						} else {
							mScanner.disconnect();
						}
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {

						if (path.equals(mImageUri.getPath())) {
							mScanner.disconnect();
							handlePhoto(mCurrentPhotoPath, TakePhotoActivity.TAKE_PHOTO_REQUEST_CODE);
						}
					}
				});

				mScanner.connect();

			} catch (Exception e) {
				LogUtil.d(TAG, "onActivityResult: e = " + e.getMessage());
				e.printStackTrace();
			}

		} else if (requestCode == TakePhotoActivity.TAKE_GALLERY_REQUEST_CODE) {
			// handle single image only
			Uri uri = data.getData();
			// Picks come back as URIs; UriToPath turns them into a filesystem path, and
			// handleChatPhoto later checks that this path exists.
			final String filePath = UriToPath.getPath(this, uri);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handlePhoto(filePath, requestCode);
				}
			});

		} else if (requestCode == TakePhotoActivity.TAKE_FILE_REQUEST_CODE) {
			Uri uri = data.getData();
			final String filePath = UriToPath.getPath(this, uri);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleFile(filePath, requestCode);
				}
			});
		}
	}

	/**
	 * 处理拍照的图片
	 */
	protected void handlePhoto(String photoPath, int from) {
		 // Default handling for camera and gallery images alike; a subclass that overrides this
		 // skips the copying and shrinking done by BuildPhotoTask.
		 handleChatPhoto(photoPath , from);
	}
	
	/**
	 * 处理选择的文件
	 */
	protected void handleFile(String filePath, int from) {
	}

	/**
	 * 对从相册和拍照的图片处理：拷贝到缓存目录，从相机来的需要删除，
	 * isMultiSelectPhotoMode()为true时不做缩小
	 */
	private void handleChatPhoto(String photoPath , int from) {
		// A missing source file only shows a toast; no recoveryPanel is scheduled and no task is
		// queued.
		if (!FileUtils.fileIsExists(photoPath)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HBToast.showToast("资源不存在");
				}
			});
			return;
		} else {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							recoveryPanel();
						}
					});
				}
			}, 200);
		}

		APIQueue.getInstance().execute(new BuildPhotoTask(photoPath , from));
	}

	/**
	 * 从相机中取图的子类需要重写方法，single与multi同理
	 */
	protected void handlePhoto(ChatAttachment attachment) {
	}

	protected void recoveryPanel() {
	}

	/**
	 * Builds a ChatAttachment from one image path. Message 0 opens the progress dialog and message
	 * 1 closes it, so handlePhoto(attachment) runs while the dialog is showing, on whatever thread
	 * APIQueue uses.
	 */
	public class BuildPhotoTask implements Runnable {

		private String photoPath;
		private int from;

		public BuildPhotoTask(String photoPath , int from) {
			this.photoPath = photoPath;
			this.from = from;
		}

		@Override
		public void run() {
			// The handler is read once. After onDestroy it is null and the task does nothing,
			// while a task that already passed this check keeps its local reference.
			Handler handler = onPhotoTakenHandler;
			if (handler != null) {
				handler.sendEmptyMessage(0);
				ChatAttachment attachment = new ChatAttachment();

				// generate file id
				String fileId = HBUtils.mucJID();
				attachment.setFileId(fileId);

				// copy to cache
				FileUtils.copyFile(photoPath , Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(fileId));
				// copy to download

				FileUtils.copyFile(photoPath ,Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(fileId) + ".jpg");

				// Both copies are named after the MD5 of the new file id: the cache copy has no
				// extension and the picture copy ends in .jpg. The attachment links to the cache
				// copy.
				attachment.setLocalLink(Config.SDCARD_CACHE_FILE_PATH +HBUtils.stringToMD5(fileId));

				// In single mode the cache copy is processed with 120 dp bounds and 40, and the
				// picture copy with 620 by 3000 and 70. The size read back from the picture copy
				// becomes the attachment's width and height. In multi-select mode width and height
				// stay unset.
				if (!isMultiSelectPhotoMode()) {
					// copy to thumbnail peculiar for photo
					BitmapUtils.decodeBitmapFromFile(Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(fileId), (float) HBUtils.dipToPx(120.0F), (float) HBUtils.dipToPx(120.0F), 40);
					BitmapUtils.decodeBitmapFromFile(Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(fileId) + ".jpg" ,620f, 3000f, 70);
					int[] WH = BitmapUtils.decodeBitmapSize(Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(fileId) + ".jpg" ,620f, 3000f);
					attachment.setWidth(WH[0]);
					attachment.setHeight(WH[1]);
				}

				// Only camera files are deleted, because takePicture created them; gallery
				// originals are left in place.
				if (from == TakePhotoActivity.TAKE_PHOTO_REQUEST_CODE) {
					FileUtils.deleteFile(photoPath);
				}

				handlePhoto(attachment);
				handler.sendEmptyMessage(1);
			}
		}
	}

	protected void takePhoto() {
		takePicture();
	}

	/**
	 * 为true时不对图片做缩小
	 */
	public boolean isMultiSelectPhotoMode() {
		return false;
	}

	/**
	 * If no file can be prepared, the camera still starts, but without EXTRA_OUTPUT and with both
	 * fields null.
	 */
	private void takePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			mImageUri = Uri.fromFile(setUpPhotoFile());
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		} catch (IOException e) {
			e.printStackTrace();
			mCurrentPhotoPath = null;
			mImageUri = null;
		}
		startActivityForResult(takePictureIntent, TakePhotoActivity.TAKE_PHOTO_REQUEST_CODE);
	}

	protected void takeGallery() {
		try {
			// pick single image
			Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentGallery, TAKE_GALLERY_REQUEST_CODE);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void takeFiles() {
		HBDebug.v("sam", "selected file"); 
		try {
			String type = "*/*";  //所有格式都显示
			String titleStr = "选择一个文件上传";
			
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(type);
			intent.addCategory(Intent.CATEGORY_OPENABLE);

			// Create intent to "my files" part
			Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
			sIntent.putExtra("CONTENT_TYPE", type);
			sIntent.addCategory(Intent.CATEGORY_DEFAULT);

			Intent chooserIntent;
			// When some activity resolves the custom PICK_DATA action, the chooser leads with it
			// and offers the generic GET_CONTENT intent as an initial extra. Otherwise only the
			// generic intent is offered.
			if (getPackageManager().resolveActivity(sIntent, 0) != null) {
				// it is device with samsung file manager
				chooserIntent = Intent.createChooser(sIntent, titleStr);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
			} else {
				chooserIntent = Intent.createChooser(intent, titleStr);
			}

			startActivityForResult(chooserIntent, TAKE_FILE_REQUEST_CODE);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private File setUpPhotoFile() throws IOException {

		File f = createImageFile();// 照片文件
		if (f == null) {
			throw new IOException("album directory unavailable");
		}
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	private File createImageFile() throws IOException {

		File imageF = null;
		// 文件名加上时间信息，避免覆盖掉同名的已存在文件
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile appends random characters to this timestamped prefix, so two photos taken
		// in the same second still get distinct names.
		String imageFileName = "HB_IMG_" + timeStamp + "_";
		File albumDir = getAlbumDir();
		if (albumDir != null) {
			File albumF = getAlbumDir();
			imageF = File.createTempFile(imageFileName, ".jpg", albumF);
		}
		return imageF;
	}

	private String getAlbumName() {
		return getString(R.string.album_name);
	}

	/**
	 * Returns null when external storage is not mounted, or when the folder can neither be created
	 * nor already exists. mkdirs also returns false for an existing folder, which is why exists is
	 * checked.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
			if (storageDir != null) {
				// Create a new folder if no folder named with the
				// above name exists.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						return null;
					}
				}
			}
		}
		return storageDir;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending dialog messages are dropped and the field is nulled, so any BuildPhotoTask run
		// afterwards skips its work.
		onPhotoTakenHandler.removeCallbacksAndMessages(null);
		onPhotoTakenHandler = null;
	}

	private Handler onPhotoTakenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DialogShow.showRoundProcessDialog(TakePhotoActivity.this, "正在处理...");
				break;
			case 1:
				DialogShow.closeDialog();
				break;
			default:
				break;
			}
		}
	};
}
