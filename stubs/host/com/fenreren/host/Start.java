// 启动命令：在 Robolectric 里扮演一部手机（代替真机），让应用连上 StubServer 跑一遍，并打印主界面和服务器收到的请求。
package com.fenreren.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.fenreren.bean.AppInfo;
import com.fenreren.rootuninstall.Home;
import com.fenreren.test.Wait;
import com.syvinex.softsdk.SplashSdkActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** 手机上的几个系统应用：包名、名称、apk 文件名、大小 */
	private static final Object[][] SYSTEM_APPS = {
			{ "com.android.browser", "浏览器", "Browser.apk", 36 * 1024 },
			{ "com.android.email", "电子邮件", "Email.apk", 20 * 1024 },
			{ "com.android.calendar", "日历", "Calendar.apk", 12 * 1024 } };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void start() throws Exception {
		server = StubServer.start(new File("stubs/data"));
		Application app = RuntimeEnvironment.getApplication();
		// 手机插着 SD 卡，装着几个系统应用
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		installSystemApps(app);

		// 手机解锁：系统发出 USER_PRESENT，PubReceiver 到期时启动 PubService，由系统把服务跑起来
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Wait.idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			await("服务 " + cls.getSimpleName() + " 做完", () -> shadowOf(service.get()).isStoppedBySelf());
		}

		// 点开桌面图标：启动 SplashSdkActivity，再按它发出的 Intent 打开主界面
		Robolectric.buildActivity(SplashSdkActivity.class).setup();
		// 取出它要打开的界面（后开的先出）：最早的那个是去主界面的 Intent，别的留到最后列出
		List<Intent> opened = new ArrayList<Intent>();
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
			opened.add(0, started);
		Intent next = opened.remove(0);
		ResolveInfo target = app.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
		Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), next).setup();
		await("广告条和升级检测的请求", () -> has("/ads/getBanner.html") && has("/apkUpdate/getUpadateApk.html"));
		await("PubInterface 的升级提示", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// 启动器收到应用要装的桌面快捷方式（好玩游戏），桌面上点开它
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				Intent shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				Robolectric.buildActivity(Class.forName(shortcut.getComponent().getClassName()).asSubclass(Activity.class),
						shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
				await("推荐列表的请求", () -> has("/recommendApp/getAppList.html"));
			}
		}
		Wait.idle();

		System.out.println("==== 主界面（Home）的系统应用 ====");
		for (int i = 0; i < Home.appAdapter.getCount(); i++) {
			AppInfo row = (AppInfo) Home.appAdapter.getItem(i);
			System.out.println(row.getAppLabel() + "\t" + row.getSize() + "\t" + row.getSourceDir());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("对话框：" + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
			opened.add(started);
		for (Intent other : opened)
			System.out.println("应用还要打开：" + (other.getComponent() == null ? other.getAction() : other.getComponent().getClassName()));
		System.out.println("==== StubServer 收到的请求 ====");
		for (String line : server.requests())
			System.out.println(line);
	}

	/** 像系统分区里的应用那样装上：FLAG_SYSTEM，apk 在 .../system/app/X.apk */
	private void installSystemApps(Application app) throws Exception {
		File dir = new File(tmp.getRoot(), "system/app");
		dir.mkdirs();
		for (Object[] sys : SYSTEM_APPS) {
			File apk = new File(dir, (String) sys[2]);
			try (RandomAccessFile out = new RandomAccessFile(apk, "rw")) {
				out.setLength((Integer) sys[3]);
			}
			PackageInfo info = new PackageInfo();
			info.packageName = (String) sys[0];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = (String) sys[1];
			info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
			info.applicationInfo.sourceDir = apk.getPath();
			info.applicationInfo.publicSourceDir = apk.getPath();
			info.applicationInfo.dataDir = "/data/data/" + info.packageName;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	private boolean has(String path) {
		for (String line : server.requests())
			if (line.contains(path))
				return true;
		return false;
	}

	/** 等后台的交换做完，最多 30 秒；等不到只记一笔，照样打印 */
	private void await(String what, Callable<Boolean> done) throws Exception {
		try {
			Wait.until(done, 30);
		} catch (AssertionError e) {
			System.out.println("没等到：" + what);
		}
	}
}
