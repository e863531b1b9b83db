/*
 * Downloads an app's APK to external storage in an AsyncTask while an ongoing notification shows
 * progress, then opens the package installer. execute takes a Context and an App in that order.
 * doInBackground builds the notification, checks the storage state and downloads through
 * FileDownloader, then returns a status string that onPostExecute turns into an install prompt or
 * a toast. The static isDownloading flag is shared by all instances so that a second task reports
 * DOWNLOADING instead of starting another download.
 */
package com.fenreren.atwpub;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RemoteViews;

import com.fenreren.atwpub.model.server.App;
import com.fenreren.atwpub.net.DownloadProgressListener;
import com.fenreren.atwpub.net.FileDownloader;
import com.fenreren.ctrl.ViewController;
import com.fenreren.rootuninstall.R;

import java.io.File;

/**
 * 功能说明 应用下载通知
 * 
 *
 */
public class PubNotification extends AsyncTask<Object, Integer, String> {

	// 临时目录
	private static final String TEMPDIR = "impromptu/temp";
	// APK目录
	private static final String APKDIR = "impromptu/apks";

	/**
	 * Every stage uses this one id, so posting again updates the same notification.
	 */
	private static final int ATW_DOWNLOAD_NOTIFICATION = 3;
	// 下载线程数
	private static final int DOWNTHREADS = 1;

	// 无SD卡
	private static final String NOSD = "nosdcard";
	// 网络异常
	private static final String NETERROR = "neterror";
	// 正在下载
	private static final String DOWNLOADING = "downloading";
	// 结束下载
	private static final String FINISH = "finish";

	/**
	 * 标明当前是否正在下载
	 */
	public static boolean isDownloading = false;

	private App app;
	private Context context;
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * apkFile is set only on the external-storage path and is read by onPostExecute when the
	 * result is FINISH.
	 */
	private File apkFile;
	private boolean indeterminate;
	private long length;
	/**
	 * updateCount counts progress callbacks and is used only to thin out notification updates.
	 */
	private int updateCount;

	@Override
	protected String doInBackground(Object... params) {
		this.context = (Context) params[0];
		this.app = (App) params[1];

		// Returning here builds no notification and leaves notificationManager null, which is fine
		// because the DOWNLOADING branch only shows a toast.
		if (isDownloading) {
			return DOWNLOADING;
		}

		isDownloading = true;

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 收到时间为当前时间
		long when = System.currentTimeMillis();
		// 新建一个通知，指定图标、概要、时间
		notification = new Notification(
				android.R.drawable.stat_sys_download, context.getResources()
						.getString(R.string.atwdowning), when);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.sound = null;
		// 设置内容
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.atwnotify);
		notification.contentView = rv;
		Intent noneIntent = new Intent();
		PendingIntent nonePendingIntent = PendingIntent.getActivity(context,
				0, noneIntent, 0);
		notification.contentIntent = nonePendingIntent;
		String logoUrl = app.getLogo();
		// The logo is looked up by file name without its extension under "atw" on external
		// storage; for example, a logo URL ending "/img/icon.png" gives ".../atw/icon". A missing
		// file just leaves the layout's icon.
		Bitmap logoBitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory()
				+ "/atw/"
				+ logoUrl.substring(logoUrl.lastIndexOf("/") + 1,
						logoUrl.lastIndexOf(".")));
		if (logoBitmap != null)
			notification.contentView.setImageViewBitmap(R.id.notifyicon,
					logoBitmap);
		notification.contentView.setTextViewText(R.id.appname, app.getName());
		// The bar starts indeterminate with max 0 until the file size is known.
		notification.contentView.setProgressBar(
				R.id.update_notification_progressbar, 0, 0, true);
		notification.contentView.setTextViewText(
				R.id.update_notification_progresstext, "0%");
		// 通知
		postNotify();

		// 有SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String apkUrl = app.getApkurl();
			// 获取文件名
			String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
			File apkDir = new File(Environment.getExternalStorageDirectory(),
					APKDIR);
			if (!apkDir.exists())
				apkDir.mkdirs();
			apkFile = new File(apkDir, apkName);
			// 如果文件已存在
			if (apkFile.exists()) {
				isDownloading = false;
				return FINISH;
			} else {
				File tempfile = new File(
						Environment.getExternalStorageDirectory(), TEMPDIR);
				try {
					FileDownloader downloader = new FileDownloader(context,
							apkUrl, tempfile, DOWNTHREADS);
					length = downloader.getFileSize();
					// A size of 0 or less keeps the progress bar indeterminate for the whole
					// download.
					indeterminate = (length <= 0);

					File tempFile = downloader.getApkFile();
					// 开始下载
					downloader
							.download(new DownloadProgressListener() {
								public void onDownloadSize(int size) {
									updateCount++;
									// Only every fifth callback is published, for example the 5th,
									// 10th and 15th, to limit notification updates.
									if (updateCount % 5 == 0)
										publishProgress(size);
								}
							});

					// Writing to the temp directory and renaming afterwards means the APK
					// directory only receives the file once download has returned.
					tempFile.renameTo(apkFile);

					isDownloading = false;
					return FINISH;
				} catch (Exception e) {
					isDownloading = false;
					return NETERROR;
				}
			}
		}
		// 没SD卡
		else {
			isDownloading = false;
			return NOSD;
		}
	}

	/**
	 * 完成下载后处理
	 */
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// On FINISH the installer is started immediately and the same intent becomes the
		// notification's tap action. FLAG_AUTO_CANCEL replaces the ongoing flag so the
		// notification can be dismissed.
		if (result.equals(FINISH)) {
			Uri uri = Uri.fromFile(apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			// 设置内容
			PendingIntent installPendingIntent = PendingIntent.getActivity(
					context, 0, intent, 0);
			notification.contentIntent = installPendingIntent;
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.tickerText = context.getResources().getString(
					R.string.atwfinish_down);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView.setTextViewText(
					R.id.update_notification_progresstext, "100%");
			notification.contentView.setProgressBar(
					R.id.update_notification_progressbar, 1, 1, false);
			// 通知
			postNotify();
		} else if (result.equals(NOSD)) {
			// Both failure results remove the download notification after the toast.
			ViewController.showToast(context, R.string.atwinsert_sd);
			notificationManager
					.cancel(ATW_DOWNLOAD_NOTIFICATION);
		} else if (result.equals(NETERROR)) {
			ViewController.showToast(context, R.string.atwfail_down);
			notificationManager
					.cancel(ATW_DOWNLOAD_NOTIFICATION);
		} else if (result.equals(DOWNLOADING)) {
			ViewController.showToast(context, R.string.atwwaitfor_down);
		}
	}

	/**
	 * 正在下载中进度显示
	 */
	protected void onProgressUpdate(Integer... progress) {
		// progress[0] is the downloaded size from onDownloadSize, and length is used as the bar's
		// maximum.
		notification.contentView.setProgressBar(
				R.id.update_notification_progressbar, (int) length,
				progress[0], indeterminate);
		// 文件大小未知时不计算百分比
		notification.contentView.setTextViewText(
				R.id.update_notification_progresstext,
				(length > 0 ? progress[0] * 100L / length : 0) + "%");
		// 通知
		postNotify();
		super.onProgressUpdate(progress);
	}

	/**
	 * Notify failures are swallowed so that progress and result handling carry on.
	 */
	private void postNotify() {
		try {
			notificationManager.notify(ATW_DOWNLOAD_NOTIFICATION,
					notification);
		} catch (Exception e) {
		}
	}
}
