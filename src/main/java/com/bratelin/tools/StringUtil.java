package com.bratelin.tools;

public class StringUtil {

	/** The file name of a path or URL: the text after the last '/'. */
	public static String splitFilePath(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
