/*
 * Robolectric tests of the AtwApp detail page. Each test seeds the catalogue, mounts storage and
 * starts a stub server, then opens the page with a stored App as the "app" extra. It checks the
 * shown fields, that the button downloads and installs an app that isn't installed, and that it
 * opens one that is.
 */
package com.fenreren.atwpub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenreren.atwpub.Atw;
import com.fenreren.atwpub.PubNotification;
import com.fenreren.host.StubServer;
import com.fenreren.rootuninstall.R;
import com.fenreren.test.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtwAppTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// The static download flag is cleared so an earlier test can't block the download here.
		PubNotification.isDownloading = false;
		server = StubServer.start(Atw.DATA);
		// Mounted so the download button gets past the insert-SD check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Atw.seed();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AtwApp open(int id) {
		// Passing the App as an extra requires it to be Serializable or Parcelable.
		Intent intent = new Intent(Atw.app(), AtwApp.class).putExtra("app", Atw.storedApp(id));
		// setup takes the activity through create, start and resume, so its views are filled
		// before the checks.
		return Robolectric.buildActivity(AtwApp.class, intent).setup().get();
	}

	private String text(AtwApp page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** 一个应用：显示详情与截图；未安装时按钮下载（通知后调起安装），已安装时按钮打开它 */
	@Test
	public void showsAppAndDownloadsOrOpens() throws Exception {
		AtwApp page = open(1002);
		assertEquals("随手便签", text(page, R.id.name));
		assertEquals("版本：1.2", text(page, R.id.version));
		assertEquals("大小：0.2M", text(page, R.id.size));
		assertEquals("作者：fenreren", text(page, R.id.author));
		assertEquals("随时记下要做的事", text(page, R.id.intro));
		// The stored app has one screenshot, shown as one child view.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.screenshots)).getChildCount());
		assertEquals("下载", text(page, R.id.actionBtn));

		page.findViewById(R.id.actionBtn).performClick();
		// The download runs in the background; the install intent is the sign it finished.
		Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null, 20);
		assertEquals("application/vnd.android.package-archive", shadowOf(page).getNextStartedActivity().getType());
		// The stub's request log proves the APK was fetched from the catalogue URL.
		assertTrue(server.requests().contains("GET https://www.pubstore.example/pubcom/apk/notes.apk"));
		NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification remains after the download.
		assertEquals(1, shadowOf(nm).size());

		// 1001 is the app under test, which is installed, so the button reads "打开" (open).
		AtwApp own = open(1001);
		assertEquals("打开", text(own, R.id.actionBtn));
		own.findViewById(R.id.actionBtn).performClick();
		// Pressing it starts SplashSdkActivity.
		assertEquals("com.syvinex.softsdk.SplashSdkActivity",
				shadowOf(own).getNextStartedActivity().getComponent().getClassName());
	}
}
