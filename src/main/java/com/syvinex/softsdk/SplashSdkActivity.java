/*
 * Splash activity that does start-up work and hands off at once. It configures the statistics
 * service and adds a launcher shortcut to the Recommend screen, guarded by a marker file. It then
 * starts an asynchronous update check and launches the activity registered for a package-derived
 * action, finishing itself straight away. The update check's Handler lives on the main Looper, so
 * its reply can still start UpDateActivity after this activity has finished. onResume and onPause
 * report page time to the statistics service.
 */
package com.syvinex.softsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.talvodex.down.Downloader;
import com.talvodex.notify.entity.Update;
import com.syvinex.softsdk.common.AppClient;
import com.syvinex.softsdk.common.AppUtils;
import com.syvinex.softsdk.common.SharedPrefsUtil;
import com.syvinex.softsdk.widget.Recommend;
import com.syvinex.softsdk.widget.UpDateActivity;

import java.io.File;
import java.io.IOException;

public class SplashSdkActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 配置属性
		StatService.setAppChannel(AppUtils.getAdKey(this));
		StatService.setAppKey(AppUtils.getSTATID(this));

		// Runs before finish(), because the shortcut broadcast and the preference writes use this
		// activity as their context.
		installShortCut(getPackageName(),Recommend.class.getCanonicalName(), "好玩游戏");
		update();
		Intent intent = new Intent();
		// The action is the package name plus a fixed suffix, e.g. "com.a.b" gives
		// "com.a.b.com.fgdirect.to". The host app must declare an activity for it.
		intent.setAction(getPackageName()+".com.fgdirect.to");
		startActivity(intent);
		// Finishing here does not cancel the update request; its reply is handled later on the
		// main Looper and uses this finished activity as its context.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


	/**
	 * 判断当前是否有桌面快捷方式。
	 */
	public boolean hasShortcut(Activity context) {
		// Whether a shortcut exists is tracked only by this marker file, not by asking the
		// launcher, so deleting the file lets the shortcut be requested again.
		File file  = new File(Downloader.getSDPath(context)+ "/.shortcut.data");
		return file.exists();		
	}


	/**
	 * 添加快捷方式
	 */
	private void installShortCut(String packageName, String clazz, String name) {

		// The shortcut opens the Recommend class of the given package, labelled with the given
		// name and a system download-done icon; "duplicate" false asks the launcher not to add a
		// second copy.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

		shortcut.putExtra("duplicate", false); // 不允许重复创建
		Intent shortcutIntent = new Intent();
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setComponent(new ComponentName(packageName, clazz));
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(this, android.R.drawable.stat_sys_download_done);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// The event is counted and the broadcast sent only while no marker exists. The marker is
		// created afterwards, and a failed createNewFile is only printed, so the next launch
		// repeats both.
		if (!hasShortcut(this)) {
			// 统计快捷方式
			StatService.onEvent(this, "1", Util.AppName(this), 1);
			sendBroadcast(shortcut);
			File file  = new File(Downloader.getSDPath(this)+ "/.shortcut.data");

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Records the first run of this method once: the flag and the current time in milliseconds
		// are stored only when the flag is still false.
		if (!SharedPrefsUtil.getValue(SplashSdkActivity.this, "ShortCut", false)) {
			SharedPrefsUtil.putValue(SplashSdkActivity.this, "ShortCut", true);
			SharedPrefsUtil.putValue(SplashSdkActivity.this, "daytime", System.currentTimeMillis());
		}
	}
	
	/**
	 * sdk自更新
	 */
	private void update(){
		// Sends the app id and ad key as query parameters to a relative path on the service behind
		// AppClient. Null ids are concatenated as the text "null".
		String url = "/apkUpdate/getUpadateApk.html?app_id="+Util.getAppid(this)+
				"&ad_key="+AppUtils.getAdKey(this);
		
		AppClient.post(url, null, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Code 1 carries the raw response string; an empty string is skipped.
					// Otherwise it is parsed into Update, e.g. installed code 3 and server "4"
					// opens UpDateActivity with the apk path and type "update".
					if( !"".equals(msg.obj)){
						PackageInfo packageInfo = AppUtils.getPackageInfo(SplashSdkActivity.this,
								SplashSdkActivity.this.getPackageName());
						Update update = Update.getUpdate((String)msg.obj);
						//检验软件更新
						if (update != null
								&& packageInfo != null
								&& packageInfo.versionCode < Integer.parseInt(update.getUpdateData()
										.getUpdateResult().getVersion_code())) {
							Intent intent = new Intent(SplashSdkActivity.this, UpDateActivity.class);
							intent.putExtra("path", update.getUpdateData().getUpdateResult().getApk_path());
							intent.putExtra("type", "update");
							startActivity(intent);
						}
					}
					break;

				default:
					break;
				}
			}
		});
	}
}
