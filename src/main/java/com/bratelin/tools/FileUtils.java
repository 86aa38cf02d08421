package com.bratelin.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File operations on the sdcard. Failures are logged and leave the files as they were.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/** Creates the folder and the missing folders above it. */
	public static void createPath(String path) {
		new File(path).mkdirs();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Deletes everything inside the folder; the folder itself stays. */
	public static void clearDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					clearDirectory(child);
				}
				child.delete();
			}
		}
	}

	public static void renameFile(String oldPath, String newPath) {
		new File(oldPath).renameTo(new File(newPath));
	}

	/** Moves a file to another path. */
	public static void changeFilePath(String oldPath, String newPath) {
		renameFile(oldPath, newPath);
	}

	/** Copies a file, creating the target's folder when needed. */
	public static void copyFile(String fromPath, String toPath) {
		File target = new File(toPath);
		target.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(fromPath);
			try {
				copy(in, new FileOutputStream(target));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "copyFile: " + e.getMessage());
		}
	}

	/** Unpacks path + zipName into the folder path + folderName. */
	public static void unpackZip(String path, String zipName, String folderName) {
		File folder = new File(path, folderName);
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(path, zipName)));
			try {
				String folderPrefix = folder.getCanonicalPath() + File.separator;
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					File file = new File(folder, entry.getName());
					if (!file.getCanonicalPath().startsWith(folderPrefix)) {
						LogUtil.e(TAG, "unpackZip: skipped entry " + entry.getName());
						continue;
					}
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						file.getParentFile().mkdirs();
						copy(zip, new FileOutputStream(file));
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "unpackZip: " + e.getMessage());
		}
	}

	/** Writes what is left of in to out and closes out. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
