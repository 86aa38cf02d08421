/*
 * Works out an attachment's name, size and openable link once in onCreate, then opens it when the
 * button is tapped. A web link goes to whatever app handles ACTION_VIEW; anything else is treated
 * as a local file and handed to AndroidOpenFileUtil, with the text after its last dot as the
 * extension.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.tools.AndroidOpenFileUtil;
import com.bratelin.tools.GetFileSize;
import com.jalsalio.sdk.domain.File;
import com.jalsalio.sdk.domain.field.value.FileValue;

/**
 * One attachment: its icon, name and size, and a button that opens it in another app. The file
 * comes as "fileValue" (a field or web attachment) or as a path or URL from the file library.
 */
public class AttachDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra set by startForViewFile; it is read only when no "fileValue" extra came in.
	 */
	private static final String EXTRA_KEY_FILE_PATH = "EXTRA_KEY_FILE_PATH";
	/** A local path or an http(s) URL; null when the attachment has neither. */
	private String mLink;

	public static void startForViewFile(Activity activity, String path) {
		Intent intent = new Intent(activity, AttachDetailActivity.class);
		intent.putExtra(EXTRA_KEY_FILE_PATH, path);
		activity.startActivity(intent);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_attach_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.see_detail);
		FileValue fileValue = (FileValue) getIntent().getSerializableExtra("fileValue");
		String name;
		long size;
		if (fileValue != null) {
			name = fileValue.getName();
			size = fileValue.getSize() == null ? 0 : fileValue.getSize();
			// A local copy wins only if it still exists on disk; otherwise the link's source is
			// used, then the value's source link, and mLink stays null if all of them are missing.
			if (!TextUtils.isEmpty(fileValue.getLocalLink()) && new java.io.File(fileValue.getLocalLink()).exists()) {
				mLink = fileValue.getLocalLink();
			} else if (fileValue.getLink() != null) {
				mLink = fileValue.getLink().getSource();
			} else if (fileValue.getValue() != null) {
				mLink = fileValue.getValue().getSourceLink();
			}
		} else {
			// Name and size come from the path itself; File.length gives 0 for a file that does
			// not exist on disk, such as a URL.
			mLink = getIntent().getStringExtra(EXTRA_KEY_FILE_PATH);
			java.io.File file = new java.io.File(mLink);
			name = file.getName();
			size = file.length();
		}
		((ImageView) findViewById(R.id.iv_attach_icon)).setImageResource(File.Type.mimeTypeOf(name).drawableResId);
		((TextView) findViewById(R.id.tv_attach_name)).setText(name);
		((TextView) findViewById(R.id.tv_attach_size)).setText(GetFileSize.formatFileSize(size));
		findViewById(R.id.btn_attach_open).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(mLink)) {
			show(R.string.invalid_file);
			return;
		}
		try {
			if (mLink.startsWith("http://") || mLink.startsWith("https://")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
			} else {
				// E.g. "/sdcard/a.pdf" gives "pdf"; with no dot, lastIndexOf returns -1 and the
				// whole path is taken.
				String extension = mLink.substring(mLink.lastIndexOf('.') + 1);
				AndroidOpenFileUtil.openFile(new java.io.File(mLink), extension);
			}
		} catch (ActivityNotFoundException e) {
			// No app on the device can show this link or file.
			show(R.string.invalid_file);
		}
	}
}
