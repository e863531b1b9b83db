/*
 * Reacts to unlock, connectivity, download-complete and package-added broadcasts. Unlock and
 * connectivity events are throttled through the "AlreadyPush" preference and start a background
 * server request. The reply comes back through handler and becomes one of three kinds of
 * notification. Connectivity events also restart failed downloads. A completed download is looked
 * up in the local download table, counted, and handed to the package installer. NineDown reads the
 * database field, so that field must be set before any NineDown method runs.
 */
package com.talvodex.notify;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talvodex.down.DataBaseManager;
import com.talvodex.down.DownloaddataBase;
import com.talvodex.down.Downloader;
import com.talvodex.notify.entity.Push;
import com.talvodex.notify.entity.PushResult;
import com.syvinex.softsdk.Util;
import com.syvinex.softsdk.common.AppClient;
import com.syvinex.softsdk.common.SharedPrefsUtil;
import com.syvinex.softsdk.widget.DetailActivity;
import com.syvinex.softsdk.widget.OpenWeb;
import com.syvinex.softsdk.widget.Recommend;

import java.io.File;

public class NotifyReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of every onReceive; the notify methods, called later from handler, read it
	 * instead of taking a context parameter.
	 */
	private Context context;

	// 关联数据库
	private DownloaddataBase downloaddataBase;
	/**
	 * Opened by the connectivity and download-complete branches and shared with NineDown, which
	 * has no database of its own.
	 */
	private SQLiteDatabase database;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();
		// 手机解锁
		if (action.equals(Intent.ACTION_USER_PRESENT)) {

			// Allows at most one push per 10000 ms, and the default of 1 lets the first event
			// through. For example, a stored time of 1,000,000 gives 1,010,000, which is later
			// than a clock of 1,005,000, so nothing happens.
			if (SharedPrefsUtil.getValue(context, "AlreadyPush", 1L) + 10000 <= System.currentTimeMillis()) {
				push(context);
				// Written even when push itself declines to send, so the 10000 ms wait restarts on
				// every event that passes the check.
				SharedPrefsUtil.putValue(context, "AlreadyPush", System.currentTimeMillis());
			}

		}
		// 网络改变
		else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// mobile 3G Data Network
			// 没有移动网络（或 wifi）的设备上 getNetworkInfo 返回 null
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			// wifi
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			// The quiet branch runs only when both infos exist and neither is CONNECTED. If either
			// is null the else branch runs, so a device lacking one of the two network types
			// always goes on to the throttle check.
			if ((wifi != null && mobile != null)
					&& (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != mobile)) {
				// 无网络连接时不处理
			} else {
				if (SharedPrefsUtil.getValue(context, "AlreadyPush", 1L) + 10000 <= System.currentTimeMillis()) {
					push(context);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						// The database must be opened here, before NineDown is created, because
						// checkGoOnDown queries the outer database field.
						downloaddataBase = DataBaseManager.getDownloaddataBase(context,
								DownloaddataBase.DATABASE);
						database = downloaddataBase.getWritableDatabase();
						NineDown nineDown = new NineDown();
						nineDown.checkGoOnDown(context);
					}
					SharedPrefsUtil.putValue(context, "AlreadyPush", System.currentTimeMillis());
				}

			}

		}
		// 系统广播--对于下载完成弹出安装管理--针对9及以上
		else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

			// 统计--下载完成
			downloaddataBase = DataBaseManager.getDownloaddataBase(context,
					DownloaddataBase.DATABASE);
			database = downloaddataBase.getWritableDatabase();
			// Defaults to 0 when the broadcast carries no id; the table's id column is matched
			// against this DownloadManager id.
			long downkey = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			Cursor cursor = database.query(DownloaddataBase.TABLE, new String[] { "filename", "name" }, "id=?",
					new String[] { downkey + "" }, null, null, null);
			// Both stay empty when no row matches, so the statistics event below is skipped, but
			// TaskFind still runs.
			String filename = "";
			String nameString = "";
			if (cursor.moveToFirst()) {
				filename = cursor.getString(0);
				nameString = cursor.getString(1);
			}
			cursor.close();
			if (!(filename == null || "".equals(filename))) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					// Event "13" is sent with the app's display name and a count of 1, only for
					// downloads found in the table.
					StatService.onEvent(context, "13", nameString, 1);
				}
			}

			NineDown nineDown = new NineDown();
			nineDown.TaskFind(context, downkey, filename);

		}
		// 安装广播
		else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			String packageName = intent.getDataString();
			PackageManager pm = context.getPackageManager();
			// getDataString gives a "package:" URI such as "package:com.example.app", so index 1
			// of the split is the package name.
			String[] uriString = packageName.split(":");
			// 统计
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(uriString[1],
						PackageManager.GET_META_DATA);
				String name = appInfo.loadLabel(pm).toString();
				// The label looks like "Name(com.example.app)"; a package that cannot be found is
				// only printed.
				StatService.onEvent(context, "14", name + "(" + uriString[1] + ")", 1);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * 推送----从服务器获取推送信息--并根据规则解析推送
	 */
	private void push(final Context context) {
		// 推送--先判断是否应该推送
		if (Pref.ondaypush(context) && Pref.canrun(context)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The request runs on a new thread; handler is passed along, and its
					// handleMessage is where the reply is parsed.
					AppClient.postdata("/push/getPush.html?app_id=" + Util.getAppid(context) + "&device_id="
							+ Util.getIMEI(context), null, handler);
				}
			}).start();
		}

	}

	/*
	 * 苏醒
	 */
	private void wake(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppClient.postdata("/push/getPush.html?push_type=1&mac=" + Util.getSerial(context) + "&network="
						+ Util.getNetworkType(context), null, wakeHandler);
			}
		}).start();
	}

	private Handler wakeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * 处理推送消息
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages whose what is 1 are parsed, and msg.obj must then be a String for
			// Push.getPush.
			if (msg.what == 1) {
				try {
					Push entity = Push.getPush((String) msg.obj);
					// Type 1 opens an app detail screen, 2 a web page and 3 the recommend screen;
					// any other type shows nothing. A parse failure or a null in the getter chain
					// lands in the catch and is only printed.
					switch (entity.getPushData().getPushResult().getType()) {
					case 1:// 应用推送
						notifyPush(entity.getPushData().getPushResult().getPush_title(), entity.getPushData()
								.getPushResult().getPush_desc(), entity.getPushData().getPushResult());
						break;
					case 2://URL
						notifyURLPush(entity.getPushData().getPushResult().getPush_title(), entity.getPushData()
								.getPushResult().getPush_desc(), entity.getPushData().getPushResult().getPush_url());
						break;
					case 3:// 广告页--推荐应用
						notifyRecommendPush(entity.getPushData().getPushResult().getPush_title(), entity.getPushData()
								.getPushResult().getPush_desc());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private NotificationManager notifyManager;

	/*
	 * ---应用推送
	 */
	private void notifyPush(String title, String desc, PushResult entity) {

		// The extras carry the pushed app's download path, images, name, size, version, icon and
		// package name to DetailActivity; "type" is "2" in all three notify methods.
		Intent myintent = new Intent(context, DetailActivity.class);
		myintent.putExtra("type", "2");
		myintent.putExtra("Apk_path", entity.getApk_path());
		myintent.putExtra("Img_list", entity.getImg_list());
		myintent.putExtra("Name", entity.getName());
		myintent.putExtra("Size", entity.getSize());
		myintent.putExtra("Version_name", entity.getVersion_name());
		myintent.putExtra("Icon", entity.getIcon());
		myintent.putExtra("apk_package_name", entity.getApk_package_name());
		myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification mNotification = new Notification(android.R.drawable.stat_sys_download_done, title,
				System.currentTimeMillis());
		// Request code 1 with FLAG_UPDATE_CURRENT means repeated notifications for the same
		// activity share one PendingIntent, so an older one still showing opens with the extras
		// from the latest call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, myintent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, title, desc, contentIntent);
		// Assigning instead of or-ing leaves FLAG_AUTO_CANCEL as the only flag, so the
		// notification clears when tapped.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the clock truncated to int, so each call normally gets a new id and adds a
		// notification instead of replacing the last one.
		notifyManager.notify((int) System.currentTimeMillis(), mNotification);
	}

	/*
	 * ---广告页推送
	 */
	private void notifyRecommendPush(String title, String desc) {
		// Only title, desc and the "type" extra reach this notification; the Recommend screen
		// receives no other push content.
		Intent myintent = new Intent(context, Recommend.class);
		myintent.putExtra("type", "2");
		myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification mNotification = new Notification(android.R.drawable.stat_sys_download_done, title,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, myintent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, title, desc, contentIntent);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.notify((int) System.currentTimeMillis(), mNotification);
	}

	/*
	 * ----URL推送
	 */
	private void notifyURLPush(String title, String desc, String push_url) {
		Intent myintent = new Intent(context, OpenWeb.class);
		// push_url is passed as "path", and the title is passed on to the web screen.
		myintent.putExtra("path", push_url);
		myintent.putExtra("type", "2");
		myintent.putExtra("title", title);
		myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification mNotification = new Notification(android.R.drawable.stat_sys_download_done, title,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, myintent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, title, desc, contentIntent);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.notify((int) System.currentTimeMillis(), mNotification);
	}

	/**
	 * 9及以上调用系统方法下载
	 * 
	 */
	class NineDown {

		/*
		 * 网络下--自动继续下载
		 */
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		private void checkGoOnDown(Context context) {
			// One Downloader serves every failed row in the loop.
			Downloader downloader = new Downloader(context);
			// 查询数据库--开始后台下载
			Cursor cursor = database.query(DownloaddataBase.TABLE, new String[] { "id", "url", "name" },
					"downloading=?", new String[] { "1" }, null, null, null);
			// Each row with downloading=1 is checked against DownloadManager by its id, which must
			// parse as a long or parseLong throws.
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String url = cursor.getString(1);
				String name = cursor.getString(2);
				// 自动检查下载
				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(Long.parseLong(id));
				Cursor c = dm.query(query);
				if (c.moveToFirst()) {
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					// Only STATUS_FAILED triggers a retry; pending, running, paused or successful
					// downloads leave the row as it is.
					if (status == DownloadManager.STATUS_FAILED) {// 如果下载失败--重新下载
						database.delete(DownloaddataBase.TABLE, "url = ?", new String[] { url });
						downloader.download(url, "apk", name);
					}
				}
				// Each per-row DownloadManager cursor is closed inside the loop, before the next
				// row is read.
				c.close();
			}
			cursor.close();

		}

		/**
		 * 下载完成--提示用户--或者直接安装APK
		 * 
		 * @param context
		 * @param downkey
		 * @param filename
		 */
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		private void TaskFind(Context context, long downkey, String filename) {
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downkey);
			Cursor c = dm.query(query);
			// If DownloadManager has no entry for this id, nothing happens besides closing the
			// cursor.
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					// 更新数据库
					ContentValues values = new ContentValues();
					// 2 marks a finished download, so checkGoOnDown, which selects only rows with
					// downloading=1, never retries it.
					values.put("downloading", 2);
					database.update(DownloaddataBase.TABLE, values, "id=?", new String[] { downkey + "" });
					// Without an SD path the row is still marked finished, but no installer is
					// launched.
					if (Downloader.getSDPath(context) != null) {
						// For example, an SD path of /mnt/sdcard and a filename of app.apk give
						// /mnt/sdcard/app.apk.
						Uri uri = Uri.fromFile(new File(Downloader.getSDPath(context) + "/" + filename));
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(uri, "application/vnd.android.package-archive");
						// NEW_TASK is needed because a receiver's context has no activity task to
						// start into.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}

				} else if (status == DownloadManager.STATUS_FAILED) {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					// 如果失败--删除本地数据库数据
					database.delete(DownloaddataBase.TABLE, "id = ?", new String[] { downkey + "" });

				}
			}
			c.close();
		}

	}
}
