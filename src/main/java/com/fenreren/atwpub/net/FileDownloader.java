/*
 * Single-connection HTTP downloader. The constructor opens the connection and requires HTTP 200.
 * download then streams the body once into a file named after the URL's last path segment and
 * reports the running byte count. download must follow the constructor and can run only once,
 * because it disconnects at the end.
 */
package com.fenreren.atwpub.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：文件下载器，下载到保存目录，并报告已下载的字节数
 */
public class FileDownloader {
	private static final int TIMEOUT = 8000;

	private int fileSize;
	private File saveFile;
	private HttpURLConnection conn;

	/**
	 * 连接下载地址，取得文件大小
	 * 
	 * @param context
	 * @param downloadUrl 下载地址
	 * @param fileSaveDir 保存目录
	 * @param threadNum 下载线程数
	 * @throws IOException 服务器无响应
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum)
			throws IOException {
		if (!fileSaveDir.exists())
			fileSaveDir.mkdirs();
		conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// getResponseCode sends the request, so any status other than 200 makes construction fail.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("服务器无响应: " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
		// Everything after the last slash becomes the file name; for example, .../files/app.apk is
		// saved as app.apk in fileSaveDir.
		saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
	}

	/**
	 * 文件大小，未知时为-1
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载保存的文件
	 */
	public File getApkFile() {
		return saveFile;
	}

	/**
	 * 开始下载，下载过程中报告已下载的字节数
	 * 
	 * @param listener 进度监听
	 * @throws Exception 下载失败
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		FileOutputStream out = new FileOutputStream(saveFile);
		try {
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int downloadSize = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadSize += len;
				// The listener gets the running total after every chunk, not the size of that
				// chunk.
				listener.onDownloadSize(downloadSize);
			}
			in.close();
		} finally {
			out.close();
			conn.disconnect();
		}
	}
}
