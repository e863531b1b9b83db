/*
 * Robolectric tests for the receivers in the notify package. An unlock fetches a push from
 * StubServer and posts one notification for each push type. A connectivity change queues a failed
 * download again. A completed download either starts the installer or drops its row. A
 * package-added broadcast logs an install event. The helpers at the end read the download table by
 * URL or by id.
 */
package com.talvodex.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.fenreren.host.StubServer;
import com.fenreren.test.Wait;
import com.syvinex.softsdk.common.SharedPrefsUtil;
import com.syvinex.softsdk.widget.DetailActivity;
import com.syvinex.softsdk.widget.OpenWeb;
import com.syvinex.softsdk.widget.Recommend;
import com.talvodex.down.DataBaseManager;
import com.talvodex.down.DownloaddataBase;
import com.talvodex.down.Downloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NotifyReceiverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private StubServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	@Test
	public void unlockPostsPushOfEachType() throws Exception {
		// The reply file sits at http/<host>/<path> under tmp, the layout StubServer.handle reads.
		// It is rewritten for each type before that type's unlock.
		File push = new File(tmp.getRoot(), "http/api.sdk-service.example/push/getPush.html");
		push.getParentFile().mkdirs();
		server = StubServer.start(tmp.getRoot());
		// 首次启动已过 48 小时
		SharedPrefsUtil.putValue(app, "daytime", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Class<?>[] targets = { DetailActivity.class, OpenWeb.class, Recommend.class };
		// Before each unlock, AlreadyPush and the pref_time preferences (whose time key
		// PushRulesTest uses as the last run) are reset, so the previous round's unlock does not
		// hold this one back.
		for (int type = 1; type <= 3; type++) {
			Files.write(push.toPath(), ("{\"data\":{\"result\":{\"typte\":" + type + ",\"push_title\":\"标题" + type
					+ "\",\"push_desc\":\"描述\",\"push_url\":\"http://page.example/a\",\"name\":\"游戏\",\"size\":\"1.5\"}}}")
					.getBytes(StandardCharsets.UTF_8));
			SharedPrefsUtil.putValue(app, "AlreadyPush", 0L);
			app.getSharedPreferences("pref_time", Context.MODE_PRIVATE).edit().clear().commit();
			final int count = type;
			app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			// Notifications pile up, so after type N there must be N in all. This round's
			// notification is then picked out by its title.
			Wait.until(() -> shadowOf(nm).getAllNotifications().size() == count, 10);
			Notification n = null;
			for (Notification each : shadowOf(nm).getAllNotifications())
				if (("标题" + type).equals(shadowOf(each).getContentTitle()))
					n = each;
			// Type 1 must open DetailActivity with size in the Size extra. Type 2 must open
			// OpenWeb with push_url as path. Type 3 must open Recommend.
			Intent target = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(targets[type - 1].getName(), target.getComponent().getClassName());
			if (type == 1)
				assertEquals("1.5", target.getStringExtra("Size"));
			if (type == 2)
				assertEquals("http://page.example/a", target.getStringExtra("path"));
		}
		// The push request is expected as a POST to port 8688 with app_id fg1001, double slash
		// included.
		assertTrue(server.requests().stream()
				.anyMatch(r -> r.startsWith("POST http://api.sdk-service.example:8688//push/getPush.html?app_id=fg1001")));
		// 推送时刻按完整的毫秒数记下
		assertTrue(SharedPrefsUtil.getValue(app, "AlreadyPush", 0L) > System.currentTimeMillis() - 60000);
	}

	/** 只有 wifi 的设备（没有移动网络）上网络改变时，续下失败的下载 */
	@Test
	public void networkChangeResumesFailedDownload() {
		String url = "http://files.example/a.apk";
		new Downloader(app).download(url, "apk", "甲");
		long first = idOf(url);
		// The first request is marked FAILED before the broadcast. The test then expects a second
		// request for the same URL under a new id, with the row's downloading value set to 1.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		shadowOf(shadowOf(dm).getRequest(first)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Wait.idle();
		assertEquals(2, shadowOf(dm).getRequestCount());
		long second = idOf(url);
		assertTrue(second != first);
		assertEquals(Uri.parse(url), shadowOf(shadowOf(dm).getRequest(second)).getUri());
		assertEquals(1, downloading(second));
	}

	@Test
	public void downloadCompleteInstallsOrDropsRow() {
		Downloader downloader = new Downloader(app);
		downloader.download("http://files.example/ok.apk", "apk", "好");
		downloader.download("http://files.example/bad.apk", "apk", "坏");
		long ok = idOf("http://files.example/ok.apk"), bad = idOf("http://files.example/bad.apk");
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		shadowOf(shadowOf(dm).getRequest(ok)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		shadowOf(shadowOf(dm).getRequest(bad)).setStatus(DownloadManager.STATUS_FAILED);

		// On success an activity must start whose data is the downloaded file and whose type is
		// the APK MIME type, and downloading becomes 2. On failure the 下载失败 toast shows and the
		// row is deleted, so downloading reads -1.
		complete(ok);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(shadowOf(shadowOf(dm).getRequest(ok)).getDestination().getPath(), install.getData().getPath());
		assertEquals(2, downloading(ok));

		complete(bad);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, downloading(bad));
	}

	@Test
	public void packageAddedCountsInstall() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "小游戏";
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		// Robolectric 登记清单里的接收器时不带 data 条件，带 package: 的广播发不到，只好交给登记的接收器
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added))
			receiver.onReceive(app, added);
		boolean counted = false;
		// Every StatService log entry is checked. The test passes if any entry reads event 14 with
		// the label, the package and a count of 1.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService"))
			counted |= item.msg.equals("onEvent 14 小游戏(com.example.game) 1");
		assertTrue(counted);
	}

	private void complete(long id) {
		// The id travels as EXTRA_DOWNLOAD_ID on an ACTION_DOWNLOAD_COMPLETE broadcast, then the
		// test waits before reading results.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Wait.idle();
	}

	private SQLiteDatabase db() {
		return DataBaseManager.getDownloaddataBase(app, DownloaddataBase.DATABASE).getWritableDatabase();
	}

	/**
	 * Exactly one row must match the URL, so a duplicated row fails here instead of returning one
	 * of the ids.
	 */
	private long idOf(String url) {
		Cursor c = db().query(DownloaddataBase.TABLE, new String[] { "id" }, "url=?", new String[] { url }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/** 行的 downloading 值，没有这行为 -1 */
	private int downloading(long id) {
		Cursor c = db().query(DownloaddataBase.TABLE, new String[] { "downloading" }, "id=?",
				new String[] { "" + id }, null, null, null);
		// A false moveToFirst is how a deleted row shows up.
		int value = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return value;
	}
}
