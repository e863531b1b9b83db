/*
 * Decodes a bitmap from a local file, and writes a bitmap to a path, creating any missing folders
 * and choosing PNG or JPEG by the file's extension.
 */
package com.syvinex.softsdk.bitmapctr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 读取本地图片.
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 把图片存到SD卡，.png 存为PNG，其余存为JPEG.
	 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {
		// A null bitmap writes nothing and creates no file or folder.
		if (bitmap == null) {
			return;
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		// Parent folders are made first because FileOutputStream fails when its directory does not
		// exist.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The extension test ignores case, so "A.PNG" is saved as PNG; quality is passed
			// through, and PNG, being lossless, ignores it.
			bitmap.compress(filePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
