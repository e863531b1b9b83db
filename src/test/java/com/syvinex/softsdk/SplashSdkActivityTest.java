/*
 * Tests SplashSdkActivity start-up. The splash finishes during its own setup and logs channel and
 * key values under the StatService tag. It starts the home action and UpDateActivity, and it sends
 * a launcher shortcut broadcast only on the first run.
 */
package com.syvinex.softsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenreren.host.StubServer;
import com.fenreren.test.Wait;
import com.syvinex.softsdk.widget.Recommend;
import com.syvinex.softsdk.widget.UpDateActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashSdkActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void splashSetsKeysAddsShortcutOnceChecksUpdateAndGoesHome() throws Exception {
		// This update answer has its own shape: data.result, with version_code given as the string
		// "2" and the download in apk_path. It differs from the answer format used in SoftsdkTest.
		TestKit.answer(tmp.getRoot(), "api.sdk-service.example/apkUpdate/getUpadateApk.html",
				"{\"data\":{\"result\":{\"version_code\":\"2\",\"apk_path\":\"http://files.sdk-service.example:9000/new.apk\"}}}");
		server = StubServer.start(tmp.getRoot());
		TestKit.device(ConnectivityManager.TYPE_WIFI);
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);

		// The splash finishes during its own setup.
		assertTrue(Robolectric.buildActivity(SplashSdkActivity.class).setup().get().isFinishing());
		String log = ShadowLog.getLogsForTag("StatService").toString();
		assertTrue(log, log.contains("setAppChannel fgad1001") && log.contains("setAppKey fgstat1001"));
		// 先进主界面；升级检测的应答到了再打开升级提示
		List<Intent> started = new ArrayList<Intent>();
		// Each poll drains every started intent collected so far, stopping once two have arrived.
		// UpDateActivity is started only after the update answer comes back.
		Wait.until(() -> {
			for (Intent next; (next = shadowApp.getNextStartedActivity()) != null;)
				started.add(next);
			return started.size() >= 2;
		}, 10);
		assertEquals(2, started.size());
		// The home screen is opened through this action string rather than an explicit component.
		assertEquals("com.fenreren.rootuninstall.com.fgdirect.to", started.get(started.size() - 1).getAction());
		Intent update = started.get(0);
		assertEquals(UpDateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("http://files.sdk-service.example:9000/new.apk", update.getStringExtra("path"));

		// 第二次启动不再建快捷方式
		Robolectric.buildActivity(SplashSdkActivity.class).setup();
		List<Intent> shortcuts = new ArrayList<Intent>();
		for (Intent sent : shadowApp.getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()))
				shortcuts.add(sent);
		assertEquals(1, shortcuts.size());
		// The shortcut's name must be 好玩游戏, and its target intent must open Recommend.
		assertEquals("好玩游戏", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Recommend.class.getName(), target.getComponent().getClassName());
	}
}
