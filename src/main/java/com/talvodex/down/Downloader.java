/*
 * Queues a download with the system DownloadManager into the APK_CACHE folder on external storage
 * and records it in the download table. download returns silently when storage isn't mounted or
 * when any row already has the same URL, so each URL is queued at most once while its row exists.
 * The row is written after the request is queued, with the DownloadManager id as its key.
 */
package com.talvodex.down;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.syvinex.softsdk.common.AppConfig;

import java.io.File;

/**
 * 用系统 DownloadManager 下载到 SD 卡的 AppConfig.APK_CACHE 目录，每个地址一次下载、一行记录
 */
public class Downloader {

	private Context context;

	public Downloader(Context context) {
		this.context = context;
	}

	/**
	 * SD 卡根目录，没有 SD 卡时为 null
	 */
	public static String getSDPath(Context context) {
		// Only the mounted state counts; read-only or removed storage gives null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 下载
	 * 
	 * @param url 下载地址
	 * @param type 文件类型（扩展名）
	 * @param name 名称
	 */
	public void download(String url, String type, String name) {
		String sdPath = getSDPath(context);
		if (sdPath == null) {
			return;
		}
		SQLiteDatabase database = DataBaseManager.getDownloaddataBase(context, DownloaddataBase.DATABASE)
				.getWritableDatabase();
		// 同一地址已在下载或已下载完成
		Cursor cursor = database.query(DownloaddataBase.TABLE, new String[] { "id" }, "url=?", new String[] { url },
				null, null, null);
		// True when any row has this URL, whether it is still downloading or finished.
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			return;
		}
		// APK_CACHE is appended straight to the storage path, which has no trailing separator, so
		// it needs a leading one to form a proper path.
		File dir = new File(sdPath + AppConfig.APK_CACHE);
		dir.mkdirs();
		// The timestamp keeps names unique: name "game" and type "apk" give APK_CACHE +
		// "game_<millis>.apk". The stored filename is relative to the storage root.
		String filename = AppConfig.APK_CACHE + name + "_" + System.currentTimeMillis() + "." + type;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(name);
		request.setDestinationUri(Uri.fromFile(new File(sdPath + filename)));
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns the id that becomes the row's primary key.
		long id = dm.enqueue(request);

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("url", url);
		values.put("name", name);
		values.put("filename", filename);
		// New rows start at 1, in progress.
		values.put("downloading", 1);
		database.insert(DownloaddataBase.TABLE, null, values);
	}
}
