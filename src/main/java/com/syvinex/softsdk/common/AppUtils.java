/*
 * Small helpers over the package manager and app meta-data: look up an installed package's info or
 * icon, read two meta-data keys through Util.getMetaData, launch an installed app by package name,
 * and report a network as present when Util.getNetworkMode gives anything but -1. The lookups turn
 * a missing package into null rather than an exception.
 */
package com.syvinex.softsdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.syvinex.softsdk.Util;

public class AppUtils {

	/**
	 * 取已安装应用的包信息，没有安装时返回null.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 取已安装应用的图标.
	 */
	public static Drawable getPackIcon(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationInfo(packageName, 0).loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			// Same null result as getPackageInfo when the package is not installed.
			return null;
		}
	}

	/**
	 * 渠道(FG_ADKEY).
	 */
	public static String getAdKey(Context context) {
		return Util.getMetaData(context, "FG_ADKEY");
	}

	/**
	 * 统计id(FG_STATID).
	 */
	public static String getSTATID(Context context) {
		return Util.getMetaData(context, "FG_STATID");
	}

	/**
	 * 按包名打开已安装的应用.
	 */
	public static void startAppFromPackage(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package with no launchable activity gives a null intent, and then nothing is started.
		if (intent != null) {
			// NEW_TASK lets the activity start from a non-activity context such as a service or
			// the application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 是否有可用网络.
	 */
	public static boolean isNetworkConnected(Context context) {
		// Only -1 counts as offline; any other mode, whatever it stands for, counts as connected.
		return Util.getNetworkMode(context) != -1;
	}
}
