/*
 * Tests the Home screen: which installed apps it lists, its options menu, and the uninstall flow
 * through uninstaller and uninstallerok. install registers fake packages in Robolectric's package
 * manager and backs them with real files under a temp folder, so a successful uninstall can be
 * checked by those files disappearing. Home keeps its list in the static fields sysapps and
 * appAdapter, which the tests read directly.
 */
package com.fenreren.rootuninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import com.fenreren.atwpub.activity.AtwApps;
import com.fenreren.atwpub.activity.AtwFeedBack;
import com.fenreren.atwpub.model.client.ClientDao;
import com.fenreren.host.StubServer;
import com.fenreren.test.Wait;
import com.syvinex.softsdk.widget.Recommend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;

	/** 横幅、商店等请求都落到本机的空服务器上 */
	@Before
	public void startServer() throws Exception {
		server = StubServer.start(tmp.newFolder("server"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 在包管理器里装一个应用，apk 放在 root/system/app 下，有 bytes 个字节 */
	public static ApplicationInfo install(File root, String pkg, String label, int flags, int bytes) throws Exception {
		File apk = new File(root, "system/app/" + label + ".apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[bytes]);
		File data = new File(root, "data/" + label);
		data.mkdirs();
		new File(data, "settings").createNewFile();
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		app.flags = flags;
		app.sourceDir = app.publicSourceDir = apk.getPath();
		app.dataDir = data.getPath();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return app;
	}

	/**
	 * Installs three FLAG_SYSTEM apps and one user app. Empty has a 0-byte apk and Game is not a
	 * system app, so Home is expected to list two rows, sorted by label: Clock, then Music.
	 */
	private Home startHome() throws Exception {
		install(tmp.getRoot(), "com.example.music", "Music", ApplicationInfo.FLAG_SYSTEM, 2048);
		install(tmp.getRoot(), "com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, 100);
		install(tmp.getRoot(), "com.example.empty", "Empty", ApplicationInfo.FLAG_SYSTEM, 0);
		install(tmp.getRoot(), "com.example.game", "Game", 0, 100);
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	@Test
	public void listsSystemAppsWithFilesByName() throws Exception {
		Home home = startHome();
		assertEquals(2, Home.appAdapter.getCount());
		assertEquals("Clock", Home.sysapps.get(0).getAppLabel());
		// Sizes come from the apk length: 100 bytes stays "100B", and 2048 bytes is 2048 / 1024 =
		// 2, shown as "2.00KB".
		assertEquals("100B", Home.sysapps.get(0).getSize());
		assertEquals("Music", Home.sysapps.get(1).getAppLabel());
		assertEquals("2.00KB", Home.sysapps.get(1).getSize());
		assertTrue(home.findViewById(R.id.applist).isShown());
	}

	@Test
	public void startsLaunchLogAndMenuOpensTheBuiltInParts() throws Exception {
		// No apps are installed here. The test waits up to 10 seconds for the launch log written
		// at startup to be readable, meaning fetchLogs no longer returns null.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Wait.until(() -> new ClientDao(home).fetchLogs() != null, 10);
		String[] screens = { AtwApps.class.getName(), AtwFeedBack.class.getName(), Recommend.class.getName() };
		// Menu item ids 1, 2 and 3 must open AtwApps, AtwFeedBack and Recommend, in that order.
		for (int item = 1; item <= 3; item++) {
			shadowOf(home).clickMenuItem(item);
			assertEquals(screens[item - 1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** 点 position 行，确认两次，等卸载界面走完 */
	private Intent uninstallRow(Home home, int position) throws Exception {
		// The click passes a null view, so Home must handle it by position alone.
		android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.applist);
		list.performItemClick(null, position, position);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(uninstaller.class.getName(), open.getComponent().getClassName());
		// Robolectric records started intents but does not launch them, so the intent is replayed
		// into a new uninstaller activity.
		uninstaller screen = Robolectric.buildActivity(uninstaller.class, open).setup().get();
		screen.findViewById(R.id.OkBt).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Back is checked after the second confirmation, while removal is running. onKeyDown must
		// return false at that point.
		assertFalse("卸载中按返回键无效", screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The uninstaller finishes by itself when removal ends. When removal fails, its next
		// started activity is null.
		Wait.until(() -> screen.isFinishing(), 30);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void uninstallRemovesApkDataAndRow() throws Exception {
		Home home = startHome();
		// Row 1 is Music. Its apk and data paths are read before uninstalling, because the row is
		// gone afterwards.
		File apk = new File(Home.sysapps.get(1).getSourceDir());
		File data = new File(Home.sysapps.get(1).getDataDir());
		Intent done = uninstallRow(home, 1);
		assertFalse(apk.exists());
		assertFalse(data.exists());
		assertEquals(1, Home.sysapps.size());
		assertEquals("Clock", Home.sysapps.get(0).getAppLabel());
		assertEquals(uninstallerok.class.getName(), done.getComponent().getClassName());
		assertEquals("Music", done.getStringExtra("appname"));
	}

	@Test
	public void failedRemovalKeepsRow() throws Exception {
		Home home = startHome();
		// Deleting Clock's apk beforehand makes the removal fail. The row must then stay, and the
		// list keeps both entries.
		new File(Home.sysapps.get(0).getSourceDir()).delete();
		assertNull("删不掉 apk 时不显示卸载成功", uninstallRow(home, 0));
		assertEquals("卸载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Home.sysapps.size());
		assertEquals("Clock", Home.sysapps.get(0).getAppLabel());
	}
}
