package com.bratelin.ui.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.TakePhotoActivity;

/**
 * A small dialog: take a photo or pick one from the gallery. The processed picture comes back
 * with RESULT_OK as "filePath" (the copy to upload) and "avatarPath" (the thumbnail to show).
 */
public class SelectPhotoDialogActivity extends TakePhotoActivity implements View.OnClickListener {

	@Override
	protected int getContentViewId() {
		return R.layout.dialog_select_photo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.tv_select_camera).setOnClickListener(this);
		findViewById(R.id.tv_select_gallery).setOnClickListener(this);
		findViewById(R.id.tv_select_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_select_camera) {
			takePhoto();
		} else if (v.getId() == R.id.tv_select_gallery) {
			takeGallery();
		} else {
			finish();
		}
	}

	/**
	 * Runs on the photo task's thread, after both copies are written.
	 */
	@Override
	protected void handlePhoto(ChatAttachment attachment) {
		final Intent data = new Intent();
		data.putExtra("filePath", Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(attachment.getFileId()) + ".jpg");
		data.putExtra("avatarPath", attachment.getLocalLink());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
