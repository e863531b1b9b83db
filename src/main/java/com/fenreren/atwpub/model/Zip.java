/*
 * Static zip helpers over java.util.zip. upZipFile streams every entry of an archive into a
 * folder, and zipFiles writes a flat archive from a list of files. Both move bytes through the
 * shared copy loop and close each stream they open in a finally block.
 */
package com.fenreren.atwpub.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件的zip打包与解包
 */
public class Zip {

	/**
	 * 解压zip文件到指定目录
	 * 
	 * @param zipFile 要解压的文件
	 * @param folderPath 目标目录
	 * @throws IOException
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		if (!folder.exists())
			folder.mkdirs();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names are resolved under the target folder and keep their directory parts.
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list a file without a separate
				// directory entry for it.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					copy(zis, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 把一组文件打包成一个zip文件，条目名为文件名
	 * 
	 * @param files 要打包的文件
	 * @param zipFile 生成的zip文件
	 * @throws IOException
	 */
	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				// Only the bare file name is used, so two files with the same name in different
				// folders give a duplicate entry, which ZipOutputStream rejects with a
				// ZipException.
				zos.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, zos);
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads until -1, which for a ZipInputStream marks the end of the current entry rather
		// than the whole archive; neither stream is closed here, because the callers own them.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}
