package com.fenreren.atwpub.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：文件下载器，按线程数分段下载到保存目录，并报告已下载的字节数
 */
public class FileDownloader {
	private static final int TIMEOUT = 8000;

	private String downloadUrl;
	private int threadNum;
	private int fileSize;
	private File saveFile;
	private HttpURLConnection conn;
	private int downloadSize;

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
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		if (!fileSaveDir.exists())
			fileSaveDir.mkdirs();
		conn = open(null);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("服务器无响应: " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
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
	 * @throws Exception 下载失败或不完整
	 */
	public void download(final DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(0);
		file.close();
		downloadSize = 0;
		// 大小未知或只有一个线程时，用已建立的连接一次下完
		if (threadNum <= 1 || fileSize <= 0) {
			save(conn, 0, listener);
		} else {
			conn.disconnect();
			int block = (fileSize + threadNum - 1) / threadNum;
			Thread[] threads = new Thread[threadNum];
			final Exception[] errors = new Exception[threadNum];
			for (int i = 0; i < threadNum; i++) {
				final int index = i;
				final int start = i * block;
				final int end = Math.min(fileSize, start + block) - 1;
				threads[i] = new Thread() {
					public void run() {
						try {
							if (start > end)
								return;
							HttpURLConnection c = open("bytes=" + start + "-" + end);
							if (c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
								throw new IOException("服务器不支持分段: " + c.getResponseCode());
							save(c, start, listener);
						} catch (Exception e) {
							errors[index] = e;
						}
					}
				};
				threads[i].start();
			}
			for (int i = 0; i < threadNum; i++) {
				threads[i].join();
				if (errors[i] != null)
					throw errors[i];
			}
		}
		if (fileSize > 0 && downloadSize != fileSize)
			throw new IOException("下载不完整: " + downloadSize + "/" + fileSize);
	}

	private HttpURLConnection open(String range) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(downloadUrl).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		if (range != null)
			c.setRequestProperty("Range", range);
		return c;
	}

	/**
	 * 把一个连接的内容写到文件的 start 处
	 */
	private void save(HttpURLConnection c, long start, DownloadProgressListener listener)
			throws IOException {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			file.seek(start);
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				synchronized (this) {
					downloadSize += len;
					listener.onDownloadSize(downloadSize);
				}
			}
			in.close();
		} finally {
			file.close();
			c.disconnect();
		}
	}
}
