/*
 * SQLite helper for the download table at schema version 1, one row per download keyed by the
 * DownloadManager id, with its URL, name, file name and state.
 */
package com.talvodex.down;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库：一次下载一行。
 * id 为 DownloadManager 的下载编号，downloading 1 下载中，2 已完成
 */
public class DownloaddataBase extends SQLiteOpenHelper {

	public static final String DATABASE = "fgsdk_download.db";
	public static final String TABLE = "download";

	public DownloaddataBase(Context context, String name) {
		// The database file name comes from the caller; Downloader passes DATABASE.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY, so inserting the same download id twice fails.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (id INTEGER PRIMARY KEY, url TEXT, name TEXT, filename TEXT, downloading INTEGER)");
	}

	/**
	 * Called only when the version passed to the constructor is raised above 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
