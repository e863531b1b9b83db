/*
 * Checks that two Downloader.download calls for the same URL queue only one DownloadManager
 * request and keep one row for it. The row's id, name, filename and downloading columns must match
 * the queued request.
 */
package com.talvodex.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	@Test
	public void oneRequestAndOneRowPerUrl() {
		Application app = RuntimeEnvironment.getApplication();
		// The SD card is marked mounted before downloading, since the asserted destination lies
		// under Downloader.getSDPath.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = "http://files.example/game.apk";
		new Downloader(app).download(url, "apk", "游戏");
		new Downloader(app).download(url, "apk", "游戏");

		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		Cursor c = DataBaseManager.getDownloaddataBase(app, DownloaddataBase.DATABASE).getReadableDatabase()
				.query(DownloaddataBase.TABLE, new String[] { "id", "name", "filename", "downloading" }, "url=?",
						new String[] { url }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The row's id column holds the DownloadManager request id, which is how the shadow
		// request is found here.
		DownloadManager.Request request = shadowOf(dm).getRequest(c.getLong(0));
		assertEquals(Uri.parse(url), shadowOf(request).getUri());
		assertEquals("游戏", c.getString(1));
		// 存到 SD 卡的 fgsdk 目录，文件名即 filename 列（相对 SD 卡）
		File dest = new File(shadowOf(request).getDestination().getPath());
		assertEquals(new File(Downloader.getSDPath(app), "fgsdk"), dest.getParentFile());
		// filename is stored relative to the SD path, so joining the two must give the request's
		// destination. downloading is expected to read 1 while the request is queued.
		assertEquals(dest, new File(Downloader.getSDPath(app) + "/" + c.getString(2)));
		assertTrue(dest.getName().endsWith(".apk"));
		assertEquals(1, c.getInt(3));
		c.close();
	}
}
