/*
 * Robolectric tests of the pub module against a StubServer serving stubs/data: launch logging and
 * the update prompt, the download failure toasts, the receiver-to-service exchange, the "none"
 * outer work, result codes, and the five-day schedule. Each test starts its own server and clears
 * PubNotification.isDownloading, a static flag that would otherwise leak between tests. Background
 * work is awaited with Wait.until, which polls a condition up to a limit.
 */
package com.fenreren.atwpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.fenreren.atwpub.model.client.ClientDao;
import com.fenreren.atwpub.model.client.Feedback;
import com.fenreren.atwpub.model.client.Request;
import com.fenreren.atwpub.model.server.App;
import com.fenreren.atwpub.model.server.Recommend;
import com.fenreren.atwpub.model.server.ServerDao;
import com.fenreren.host.StubServer;
import com.fenreren.rootuninstall.R;
import com.fenreren.test.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PubInterfaceTest {
	private StubServer server;
	private final Context ctx = Atw.app();

	@Before
	public void setUp() {
		// Reset because downloadFailuresToast sets this static flag, and left set it would block
		// downloads in the next test.
		PubNotification.isDownloading = false;
		// Started per test and stopped in tearDown, so its request log only covers the current
		// test.
		server = StubServer.start(Atw.DATA);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private NotificationManager nm() {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 启动：记日志；目录里本应用版本更高时弹升级框，立即更新则下载并调起安装 */
	@Test
	public void launchLogsAndOffersUpdate() throws Exception {
		// With storage removed the download would stop at the insert-SD toast instead of reaching
		// the install.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Seeding puts the catalogue in the local store, where the newer version of this app is
		// found.
		Atw.seed();
		Activity activity = Robolectric.setupActivity(Activity.class);
		// startInnerWork runs in the background; the dialog appearing is the sign it has got that
		// far.
		new PubInterface(activity).startInnerWork();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);

		ClientDao dao = new ClientDao(ctx);
		String entity = dao.fetchClientEntity().toString();
		dao.close();
		// Checked as one substring, so the keys must be serialized in exactly this order: app
		// 1001, version 1, channel 1, network "mobile".
		assertTrue(entity, entity.contains("\"appid\":1001,\"appversion\":1,\"channelid\":1,\"network\":\"mobile\""));
		// The launch time is only checked to begin with "20", so the test does not depend on the
		// clock.
		assertTrue(entity, entity.contains("\"launch\":\"20"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1，是否立即更新？", shadowOf(dialog).getMessage().toString());
		// The positive button starts the download; the test then waits for the install activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> shadowOf(Atw.app()).peekNextStartedActivity() != null, 20);

		Intent install = shadowOf(Atw.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at this file under impromptu/apks, and the file must not
		// be empty.
		File apk = new File(Environment.getExternalStorageDirectory(), "impromptu/apks/rootuninstall.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
		// The download notification, id 3, must have flags equal to FLAG_AUTO_CANCEL and nothing
		// else.
		Notification done = shadowOf(nm()).getNotification(3);
		assertEquals(Notification.FLAG_AUTO_CANCEL, done.flags);
	}

	/** 下载的三种失败：无SD卡、网络异常、已在下载 */
	@Test
	public void downloadFailuresToast() throws Exception {
		// Its APK URL is not served by the stub, so with storage mounted the download fails.
		App app = new App();
		app.setName("缺失");
		app.setLogo("http://www.pubstore.example/pubcom/logo/1002.png");
		app.setApkurl("http://www.pubstore.example/pubcom/apk/missing.apk");

		// Case 1: storage removed gives the insert-SD toast, and no notification is left.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		expectToast(app, R.string.atwinsert_sd);
		assertNull(shadowOf(nm()).getNotification(3));

		// Case 2: storage mounted, the download fails, giving the failure toast, and no
		// notification is left.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		expectToast(app, R.string.atwfail_down);
		assertNull(shadowOf(nm()).getNotification(3));

		// Case 3: the static flag alone brings the wait toast; setUp clears it again.
		PubNotification.isDownloading = true;
		expectToast(app, R.string.atwwaitfor_down);
	}

	/**
	 * Resets the toast shadow first so the wait can't match a toast left by an earlier case.
	 */
	private void expectToast(App app, int id) throws Exception {
		ShadowToast.reset();
		new PubNotification().execute(ctx, app);
		String want = ctx.getString(id);
		Wait.until(() -> want.equals(ShadowToast.getTextOfLatestToast()), 20);
	}

	/** 每5天一次的交换：PubReceiver → PubService → 发日志，新目录替换本地应用、消息与版本号 */
	@Test
	public void receiverExchangeStoresCatalogue() throws Exception {
		// The first run has no stored run time, so the receiver starts PubService.
		new PubReceiver().onReceive(ctx, new Intent(Intent.ACTION_USER_PRESENT));
		Intent started = shadowOf(Atw.app()).getNextStartedService();
		assertEquals(PubService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service from the
		// captured intent and calls startCommand itself.
		PubService service = Robolectric.buildService(PubService.class, started).create()
				.startCommand(0, 1).get();
		// The service stopping itself marks the end of the exchange.
		Wait.until(() -> shadowOf(service).isStoppedBySelf(), 30);

		// The stub logs each request as a line of text; the uploaded client entity is the one
		// starting with "entity ".
		String sent = server.requests().stream().filter(s -> s.startsWith("entity ")).findFirst().get();
		// Apps version 0 shows no catalogue was stored before this exchange.
		assertTrue(sent, sent.contains("\"appid\":1001") && sent.contains("\"appsversion\":0"));
		ServerDao serverDao = new ServerDao(ctx);
		assertEquals(3, serverDao.fetchApps().size());
		assertEquals("欢迎使用，更多应用请看这里", serverDao.fetchMessage());
		serverDao.close();
		ClientDao clientDao = new ClientDao(ctx);
		// The stored apps version becomes 3, matching the three apps received.
		assertEquals(3, clientDao.fetchRequest().getAppsversion());
		// Logs are cleared after the upload; the DAO gives null for an empty table, not an empty
		// list.
		assertNull(clientDao.fetchLogs());
		clientDao.close();
		assertEquals(1002, Recommend.getRecommendAppid(ctx));
	}

	/** none：清空日志与反馈；重要应用未安装时发通知，已安装则不发；之后重要标记归零 */
	@Test
	public void noneEmptiesAndNotifiesImportantApp() throws Exception {
		Atw.seed();
		ClientDao dao = new ClientDao(ctx);
		// Apps version 3 and one queued feedback give the outer work something to report and
		// clear.
		Request request = new Request();
		request.setAppsversion(3);
		dao.updateRequest(request);
		Feedback fb = new Feedback();
		fb.setContact("12345");
		fb.setContent("好用");
		dao.addFeedback(fb);
		dao.close();

		// 1001 is this app, which is installed, so no notification is shown, yet the important
		// mark still resets to 0.
		Recommend.setImportant(ctx, 1001);
		new PubInterface(ctx).startOuterWork();
		// Checked right after the call, so the outer work has finished by the time startOuterWork
		// returns.
		assertNull(shadowOf(nm()).getNotification(PubInterface.ATW_IMPORTANT_NOTIFICATION));
		assertEquals(0, Recommend.getImportant(ctx));

		// 1002 is not installed, so its notification appears with the app's name as the title.
		Recommend.setImportant(ctx, 1002);
		new PubInterface(ctx).startOuterWork();
		Notification n = shadowOf(nm()).getNotification(PubInterface.ATW_IMPORTANT_NOTIFICATION);
		assertEquals("随手便签", shadowOf(n).getContentTitle());
		assertEquals(0, Recommend.getImportant(ctx));
		dao = new ClientDao(ctx);
		assertNull(dao.fetchLogs());
		assertNull(dao.fetchFeedbacks());
		dao.close();
	}

	/** 10002 存一条 SYSTEM 反馈；10001 与 err 什么也不改 */
	@Test
	public void resultCodes() throws Exception {
		// doOuterResult is private, so reflection calls it with raw result codes.
		Method result = PubInterface.class.getDeclaredMethod("doOuterResult", String.class);
		result.setAccessible(true);
		PubInterface pub = new PubInterface(ctx);
		ClientDao dao = new ClientDao(ctx);
		// One log row lets the test see whether a code clears logs.
		dao.addLog();
		dao.close();

		result.invoke(pub, "10001");
		result.invoke(pub, "err");
		dao = new ClientDao(ctx);
		// After 10001 and "err" the single log remains and no feedback exists.
		assertEquals(1, dao.fetchLogs().size());
		assertNull(dao.fetchFeedbacks());
		dao.close();

		result.invoke(pub, "10002");
		dao = new ClientDao(ctx);
		Feedback fb = dao.fetchFeedbacks().get(0);
		dao.close();
		assertEquals("SYSTEM", fb.getContact());
		// The content is the code, a space, then a time string beginning with "20".
		assertTrue(fb.getContent().startsWith("10002 20"));
	}

	/** 定时：首次即运行，5天内不再运行，满5天再运行 */
	@Test
	public void receiverRunsEveryFiveDays() {
		PubReceiver receiver = new PubReceiver();
		Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
		receiver.onReceive(ctx, intent);
		// getNextStartedService also removes the intent it returns, so each later check sees only
		// new starts.
		assertNotNull(shadowOf(Atw.app()).getNextStartedService());
		receiver.onReceive(ctx, intent);
		// Called again at once: less than five days have passed, so nothing starts.
		assertNull(shadowOf(Atw.app()).getNextStartedService());

		String pref = "com.fenreren.atwpub.scheduler";
		// 5 × 24 × 3600 × 1000 = 432000000 ms, five days.
		long fiveDays = 432000000L;
		// One minute short of five days ago, which is still too soon.
		ctx.getSharedPreferences(pref, 0).edit()
				.putLong(pref + ".position", System.currentTimeMillis() - fiveDays + 60000).commit();
		receiver.onReceive(ctx, intent);
		assertNull(shadowOf(Atw.app()).getNextStartedService());
		// Five days ago plus the few milliseconds since, which is enough to run again.
		ctx.getSharedPreferences(pref, 0).edit()
				.putLong(pref + ".position", System.currentTimeMillis() - fiveDays).commit();
		receiver.onReceive(ctx, intent);
		assertNotNull(shadowOf(Atw.app()).getNextStartedService());
	}
}
