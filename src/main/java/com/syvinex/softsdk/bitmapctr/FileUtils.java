/*
 * Returns the last path segment of a URL or path, or an empty string when the input is null or
 * empty.
 */
package com.syvinex.softsdk.bitmapctr;

public class FileUtils {

	/**
	 * 取网址或路径最后的文件名.
	 */
	public static String getFileName(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return "";
		}
		// With no '/', lastIndexOf gives -1, so the whole string comes back; "a/b.png" gives
		// "b.png", and "dir/" gives "".
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
