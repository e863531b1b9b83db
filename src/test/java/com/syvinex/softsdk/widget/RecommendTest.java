/*
 * Robolectric tests for Recommend. The first serves a ten-app list from the StubServer data folder
 * and checks paging, the title and what a tap on an app does in three cases. The second lets the
 * list request fail and checks the retry count and the reload button. The third calls splitList
 * directly to check page sizes.
 */
package com.syvinex.softsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenreren.host.StubServer;
import com.fenreren.test.Wait;
import com.syvinex.softsdk.TestKit;
import com.talvodex.notify.entity.RecommendList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started only by the tests that need it and stopped after each test, because start points the
	 * JVM's HTTP proxy settings at this server.
	 */
	private StubServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/** 点第 position 个应用的图标 */
	private static void click(GridView grid, int position) {
		// Builds the item view straight from the adapter, so the grid does not need to be laid
		// out, then clicks the item's first child.
		ViewGroup item = (ViewGroup) grid.getAdapter().getView(position, null, grid);
		item.getChildAt(0).performClick();
	}

	@Test
	public void listsInPagesOfNineAndLaunchesDownloadsOrAsks() throws Exception {
		StringBuilder list = new StringBuilder();
		// Ten apps, g0 to g9, go into the JSON list. With nine per page that gives two pages: nine
		// apps, then g9 on its own.
		for (int i = 0; i < 10; i++)
			list.append(i == 0 ? "" : ",").append("{\"name\":\"游戏").append(i).append("\",\"icon\":\"x.png\",")
					.append("\"apk_package_name\":\"com.example.g").append(i)
					.append("\",\"apk_path\":\"http://files.sdk-service.example:9000/g").append(i).append(".apk\"}");
		TestKit.answer(tmp.getRoot(), "api.sdk-service.example/recommendApp/getAppList.html",
				"{\"data\":{\"result\":{\"title\":\"精品推荐\",\"list\":[" + list + "]}}}");
		server = StubServer.start(tmp.getRoot());
		TestKit.device(ConnectivityManager.TYPE_WIFI);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Only g0 is installed, and it has a MAIN/LAUNCHER activity. A tap on g0 is therefore
		// expected to launch it, while g1 and g9 are not installed.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.g0";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(pm).installPackage(installed);
		ComponentName main = new ComponentName("com.example.g0", "com.example.g0.Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);

		Recommend recommend = Robolectric.buildActivity(Recommend.class).setup().get();
		ViewPager pager = (ViewPager) recommend.findViewById(10010);
		// The list arrives in the background, so the test polls until the pager has an adapter,
		// passing 10 as Wait.until's limit.
		Wait.until(() -> pager.getAdapter() != null, 10);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("精品推荐", ((TextView) recommend.findViewById(10002)).getText().toString());
		ViewGroup indicators = (ViewGroup) recommend.findViewById(10050);
		assertEquals(2, indicators.getChildCount());
		assertEquals(View.VISIBLE, indicators.getVisibility());
		GridView first = (GridView) ((Recommend.MyPagerAdapter) pager.getAdapter()).mListViews.get(0);
		GridView second = (GridView) ((Recommend.MyPagerAdapter) pager.getAdapter()).mListViews.get(1);
		assertEquals(9, first.getAdapter().getCount());
		assertEquals(1, second.getAdapter().getCount());

		// Three outcomes are checked. The installed g0 starts its launcher component. g1 on Wi-Fi
		// is downloaded at once. g9 after switching to mobile data opens DialogActivity with the
		// APK in its path extra and queues nothing, so the list still holds one URL.
		click(first, 0);
		assertEquals(main, shadowOf(recommend).getNextStartedActivity().getComponent());
		click(first, 1);
		assertEquals(Arrays.asList("http://files.sdk-service.example:9000/g1.apk"), TestKit.downloads());
		TestKit.device(ConnectivityManager.TYPE_MOBILE);
		click(second, 0);
		Intent ask = shadowOf(recommend).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("http://files.sdk-service.example:9000/g9.apk", ask.getStringExtra("path"));
		assertEquals(1, TestKit.downloads().size());
	}

	@Test
	public void failureShowsReloadAfterThreeRetries() throws Exception {
		server = StubServer.start(tmp.getRoot());
		TestKit.device(ConnectivityManager.TYPE_WIFI);
		Recommend recommend = Robolectric.buildActivity(Recommend.class).setup().get();
		// 内容：标题、重新加载、加载中、翻页
		View reload = ((ViewGroup) ((ViewGroup) recommend.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		// The reload view is found by its position in the content layout listed above. No reply
		// file exists, so StubServer.handle answers 404. Four requests (the first try plus three
		// retries) must arrive before reload shows, and one click must make exactly one more
		// request.
		Wait.until(() -> server.requests().size() == 4 && reload.getVisibility() == View.VISIBLE, 10);
		reload.performClick();
		Wait.until(() -> server.requests().size() == 5 && reload.getVisibility() == View.VISIBLE, 10);
	}

	@Test
	public void splitListMakesPagesOfNine() {
		// The sizes of each page are appended, with -1 closing each count. So 0 apps give no
		// pages, 9 give [9], 10 give [9, 1] and 19 give [9, 9, 1].
		List<Integer> sizes = new ArrayList<Integer>();
		for (int count : new int[] { 0, 9, 10, 19 }) {
			List<RecommendList> apps = new ArrayList<RecommendList>();
			for (int i = 0; i < count; i++)
				apps.add(new RecommendList());
			for (List<RecommendList> page : Recommend.splitList(apps, 9))
				sizes.add(page.size());
			sizes.add(-1);
		}
		assertEquals(Arrays.asList(-1, 9, -1, 9, 1, -1, 9, 9, 1, -1), sizes);
	}
}
