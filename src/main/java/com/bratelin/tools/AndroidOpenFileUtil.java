package com.bratelin.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.bratelin.base.App;

import java.io.File;

public class AndroidOpenFileUtil {

	/** Request code of the system file picker; the screens read its result under this code. */
	public static final int REQ_CODE_FILE_CHOOSER = 100;

	/** Opens the file in the app the system picks for its extension (e.g. "apk", "pdf"). */
	public static void openFile(File file, String extension) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		App.getAppContext().startActivity(intent);
	}

	/** Lets the user pick any file; context must be an Activity. */
	public static void showFileChooser(Context context) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		((Activity) context).startActivityForResult(Intent.createChooser(intent, null), REQ_CODE_FILE_CHOOSER);
	}
}
