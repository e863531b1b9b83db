/*
 * Tests DetailActivity opened from a push intent built with the extras it reads. The size text is
 * built from the "Size" extra in megabytes. On a mobile network, the try-now button finishes the
 * screen and asks through DialogActivity. Confirming that dialog queues the apk in
 * DownloadManager.
 */
package com.syvinex.softsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.syvinex.softsdk.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Test
	public void pushedAppAsksOnMobileAndConfirmDownloads() {
		String apk = "http://files.sdk-service.example:9000/game.apk";
		// Mobile network makes the try-now click ask before downloading, instead of starting the
		// download directly.
		TestKit.device(ConnectivityManager.TYPE_MOBILE);
		Intent push = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		push.putExtra("Apk_path", apk);
		push.putExtra("Img_list", new ArrayList<String>(Arrays.asList("http://files.sdk-service.example:9000/s1.png",
				"http://files.sdk-service.example:9000/s2.png")));
		push.putExtra("Name", "小游戏");
		// Size is passed as a string of megabytes. The screen shows it as "大小：1.2MB".
		push.putExtra("Size", "1.2");
		push.putExtra("Version_name", "1.0");
		push.putExtra("Icon", "http://files.sdk-service.example:9000/icon.png");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, push).setup().get();
		assertNotNull(TestKit.findText(detail.getWindow().getDecorView(), "大小：1.2MB"));

		// 立即体验
		((ViewGroup) detail.findViewById(10090)).getChildAt(1).performClick();
		assertTrue(detail.isFinishing());
		Intent ask = shadowOf(detail).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());

		// The asking intent is replayed into a real DialogActivity, whose prompt carries the Name
		// extra.
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		assertNotNull(TestKit.findText(dialog.getWindow().getDecorView(), "是否下载小游戏?"));
		// The confirm button must finish the dialog and hand the apk URL to DownloadManager.
		TestKit.findText(dialog.getWindow().getDecorView(), "确定").performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Arrays.asList(apk), TestKit.downloads());

		// 只有一张截图的推送也能打开
		push.putExtra("Img_list", new ArrayList<String>(Arrays.asList("http://files.sdk-service.example:9000/s1.png")));
		detail = Robolectric.buildActivity(DetailActivity.class, push).setup().get();
		assertNotNull(TestKit.findText(detail.getWindow().getDecorView(), "大小：1.2MB"));
	}
}
