package com.syvinex.softsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvinex.softsdk.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OpenWebTest {

	@Test
	public void opensPageGoesBackInItAndDownloadsFileLinks() {
		TestKit.device(ConnectivityManager.TYPE_WIFI);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenWeb.class);
		intent.putExtra("path", "www.example.com/page.html");
		intent.putExtra("type", "2");
		intent.putExtra("title", "活动");
		OpenWeb web = Robolectric.buildActivity(OpenWeb.class, intent).setup().get();
		// The WebView is taken as the second child of the parent of the view with id 10001, so
		// this lookup depends on the child order OpenWeb builds.
		WebView view = (WebView) ((ViewGroup) web.findViewById(10001).getParent()).getChildAt(1);
		ShadowWebView page = shadowOf(view);
		assertEquals("http://www.example.com/page.html", page.getLastLoadedUrl());

		// 页面里的链接在本页打开，返回键回到上一页
		view.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/next.html");
		assertEquals("http://www.example.com/next.html", page.getLastLoadedUrl());
		// 网页引擎记下打开过的两页
		page.pushEntryToHistory("http://www.example.com/page.html");
		page.pushEntryToHistory("http://www.example.com/next.html");
		// With two history entries the WebView has a page to go back to. Back must therefore be
		// consumed, call goBack exactly once and leave the activity running.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(web.isFinishing());

		String apk = "http://files.sdk-service.example:9000/file.apk";
		page.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
		assertEquals(Arrays.asList(apk), TestKit.downloads());
		assertTrue(web.isFinishing());
	}
}
