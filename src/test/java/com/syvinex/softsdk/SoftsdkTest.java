/*
 * Tests Softsdk.checkUpdate. It asks an update endpoint served by StubServer, closes the given
 * wait dialog, and then shows either an upgrade AlertDialog or a toast. Each test writes the
 * answer file at CHECK and sets WiFi and a mounted SD card through TestKit.device. A plain
 * Activity hosts a ProgressDialog used as the wait dialog. server.requests() shows whether a check
 * stopped on a configuration error before sending any request.
 */
package com.syvinex.softsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.fenreren.host.StubServer;
import com.fenreren.test.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SoftsdkTest {
	/**
	 * Host and path, without a scheme, under which TestKit.answer stores the update-check answer
	 * file.
	 */
	private static final String CHECK = "api.softsdk.example/apkUpdate/getUpadateApk.html";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;
	private Activity activity;
	private ProgressDialog waitDialog;

	@Before
	public void start() {
		server = StubServer.start(tmp.getRoot());
		TestKit.device(ConnectivityManager.TYPE_WIFI);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		waitDialog = new ProgressDialog(activity);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Builds a state-1 answer with package_url and the given version_code. answer(2) leads to the
	 * upgrade prompt, and answer(1) to the up-to-date toast.
	 */
	private static String answer(int versionCode) {
		return "{\"state\":1,\"data\":{\"package_url\":\"http://files.sdk-service.example:9000/new.apk\",\"version_code\":"
				+ versionCode + "}}";
	}

	/** 查完更新后等待框关掉，返回弹出的提示 */
	private String check() throws Exception {
		// Toasts are reset first, so the wait ends only on a toast raised by this check and not on
		// one left from the previous check.
		ShadowToast.reset();
		Softsdk.checkUpdate(activity, waitDialog);
		Wait.until(() -> !waitDialog.isShowing() && ShadowToast.getTextOfLatestToast() != null, 10);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newerVersionAsksAndUpgradeDownloadsThePackage() throws Exception {
		TestKit.answer(tmp.getRoot(), CHECK, answer(2));
		Softsdk.checkUpdate(activity, waitDialog);
		// Waits until some dialog other than the wait dialog is the latest one, meaning the
		// upgrade prompt has appeared.
		Wait.until(() -> ShadowDialog.getLatestDialog() != waitDialog, 10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first recorded request is a GET carrying id=fgup1001 as its query.
		assertEquals("GET https://api.softsdk.example:8688//apkUpdate/getUpadateApk.html?id=fgup1001", server.requests().get(0));
		assertFalse(waitDialog.isShowing());
		assertEquals("升级提示", String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is run so the click's download request reaches DownloadManager before
		// downloads() reads it.
		Wait.idle();
		assertEquals(Arrays.asList("http://files.sdk-service.example:9000/new.apk"), TestKit.downloads());
	}

	@Test
	public void updateCheckBranches() throws Exception {
		TestKit.answer(tmp.getRoot(), CHECK, answer(1));
		assertEquals("当前版本是最新版本，无需升级", check());

		// Deleting the answer file leaves the check with no usable answer, which must produce the
		// network-error toast.
		new File(tmp.getRoot(), "http/" + CHECK).delete();
		assertEquals("网络异常，请稍后再试。", check());

		// With FG_APPID removed from the app metadata, the check reports a configuration error.
		// The request count stays at 2, from the two checks above, so this check sent nothing.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.remove("FG_APPID");
		assertEquals("应用配置信息错误.", check());
		assertEquals(2, server.requests().size());
	}

	/** 服务器没有升级（state 不是 1）或没配升级 id 时，等待框也关掉并提示 */
	@Test
	public void updateCheckWithoutUpdateClosesTheWait() throws Exception {
		// A state-0 answer gets the same up-to-date toast as an answer with an older version.
		TestKit.answer(tmp.getRoot(), CHECK, "{\"state\":0}");
		assertEquals("当前版本是最新版本，无需升级", check());

		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.remove("FG_UPDATEID");
		assertEquals("应用配置信息错误.", check());
		// Only the state-0 check reached the server. The check without FG_UPDATEID stopped before
		// sending a request.
		assertEquals(1, server.requests().size());
	}
}
