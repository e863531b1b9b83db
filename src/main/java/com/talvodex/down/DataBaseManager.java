/*
 * Keeps a single download database helper, rebuilt only when a different application context is
 * passed in.
 */
package com.talvodex.down;

import android.content.Context;

/**
 * 取得下载记录数据库（同一应用共用一个）
 */
public class DataBaseManager {

	private static DownloaddataBase downloaddataBase;
	private static Context appContext;

	/**
	 * Synchronized so two threads can't both see null and create two helpers.
	 */
	public static synchronized DownloaddataBase getDownloaddataBase(Context context, String name) {
		// The name is only used when creating; a later call with another name still returns the
		// existing helper.
		if (downloaddataBase == null || appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			downloaddataBase = new DownloaddataBase(appContext, name);
		}
		return downloaddataBase;
	}
}
