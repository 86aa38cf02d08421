/*
 * Puts each album in the shared public pictures folder, as a subfolder named after the album.
 */
package com.bratelin.tools;

import android.os.Environment;

import java.io.File;

/** Albums in the shared pictures folder. */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
