package com.bratelin.tools;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of folders on the sdcard, for the cache entries of the settings.
 */
public class GetFileSize {

	/** Bytes in the file, or in all files under the folder. */
	public long getFileSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** Number of files under the folder, its sub-folders included. */
	public int getlist(File dir) {
		int count = 0;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				count += child.isDirectory() ? getlist(child) : 1;
			}
		}
		return count;
	}

	public String FormetFileSize(long size) {
		return formatFileSize(size);
	}

	/** E.g. 0B, 512B, 1.50KB, 2.00MB, 1.00GB. */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
