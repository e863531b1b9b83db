package com.syvinex.softsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenreren.host.StubServer;
import com.fenreren.test.Wait;
import com.syvinex.softsdk.TestKit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;

	@After
	public void stop() {
		// adImageOpensRecommend starts no server, so stop() is called only when one exists.
		if (server != null)
			server.stop();
	}

	private static String banner(String img, String target, String typeVal) {
		return "{\"banner_img\":\"" + img + "\",\"banner_name\":\"广告\",\"banner_target\":\"" + target
				+ "\",\"banner_type\":\"1\",\"banner_type_val\":\"" + typeVal + "\"}";
	}

	@Test
	public void bannerPagesOpenTheirTargetsAndCloseHidesIt() throws Exception {
		String apk = "http://files.sdk-service.example:9000/b.apk";
		TestKit.answer(tmp.getRoot(), "api.sdk-service.example/ads/getBanner.html",
				"{\"state\":1,\"message\":\"\",\"data\":{\"url\":\"http://files.sdk-service.example:9000/img/\",\"result\":["
						+ banner("b0.png", "http://www.example.com/a.html", "1") + ","
						+ banner("b1.png", "app://com.fenreren.rootuninstall.fgdirect.to/7", "1") + ","
						+ banner("b2.png", apk, "2") + "]},\"error\":\"\"}");
		server = StubServer.start(tmp.getRoot());
		TestKit.device(ConnectivityManager.TYPE_WIFI);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only b0.png is served, copied from the fgsdk_apps.png asset, so page 0 is the only page
		// whose image download can succeed.
		File image = new File(tmp.getRoot(), "http/files.sdk-service.example/img/b0.png");
		image.getParentFile().mkdirs();
		Files.copy(activity.getAssets().open("fgsdk_apps.png"), image.toPath());
		AdView ad = new AdView(activity);
		activity.setContentView(ad);

		// 广告条、关闭按钮、页码点
		Wait.until(() -> ad.getChildCount() == 3, 10);
		AdGallery gallery = (AdGallery) ad.getChildAt(0);
		// Child 0 is the gallery, child 1 the close button and child 2 the dots container. The
		// dots container has one child per banner entry, three here.
		assertEquals(3, ((ViewGroup) ad.getChildAt(2)).getChildCount());
		ImageView web = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// 下载好的 70 像素宽的图换下 64 像素宽的默认图
		Wait.until(() -> ((BitmapDrawable) web.getDrawable()).getBitmap().getWidth() == 70, 10);
		web.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OpenWeb.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.example.com/a.html", next.getStringExtra("path"));

		gallery.getAdapter().getView(1, null, gallery).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.fenreren.rootuninstall.fgdirect.to", next.getAction());
		assertEquals("7", next.getStringExtra("ID"));

		View download = gallery.getAdapter().getView(2, null, gallery);
		// On WiFi, a type-2 entry is handed straight to DownloadManager. After switching to
		// mobile, the same click opens DialogActivity with the apk as "path" instead.
		download.performClick();
		assertEquals(Arrays.asList(apk), TestKit.downloads());
		TestKit.device(ConnectivityManager.TYPE_MOBILE);
		download.performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(apk, next.getStringExtra("path"));

		// Visibility is set first, so the GONE assertion can only come from clicking child 1.
		ad.setVisibility(View.VISIBLE);
		ad.getChildAt(1).performClick();
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void adImageOpensRecommend() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdImage image = new AdImage(activity);
		// DOWN, MOVE and UP at the same point, all at time 0 and position 0,0, must count as a
		// single tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Recommend.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		assertNull("一次点击只打开一次", shadowOf(activity).getNextStartedActivity());
	}
}
