package com.bratelin.tools;

import android.os.Environment;

import java.io.File;

/** Albums in the camera folder of the external storage, for systems before Froyo. */
public class BaseAlbumDirFactory extends AlbumStorageDirFactory {
	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
	}
}
