/*
 * Holds the push timing rules. canrun compares a "time" value in the pref_time preferences with
 * AppConfig's push delay. ondaypush compares a separately stored "daytime" with
 * AppConfig.DAY_TIME.
 */
package com.talvodex.notify;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvinex.softsdk.common.AppConfig;
import com.syvinex.softsdk.common.SharedPrefsUtil;

public class Pref {

	/**
	 * 保存当前时间
	 * 
	 * @param context
	 */
	public static void setTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("pref_time",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("time", System.currentTimeMillis());
		edit.commit();
	}

	/**
	 * 从preference中获取上一次的时间
	 */
	public static long getTime(Context context) {

		return context.getSharedPreferences("pref_time", Context.MODE_PRIVATE)
				.getLong("time", 0);
	}

	/**
	 * 比较时间
	 */
	public static boolean canrun(Context context) {

		long currentTime = System.currentTimeMillis();
		long lastTime = getTime(context);

		// canrun saves the new time whenever it returns true, which starts the next wait.
		if ((currentTime - lastTime) > AppConfig.getPushDelay(context)) {
			setTime(context);
			return true;
		}
		return false;

	}

	/**
	 * 48h推送检测
	 * 
	 * @param context
	 * @return
	 */
	public static boolean ondaypush(Context context) {
		// With no "daytime" stored, the default is read after the first clock call, so the
		// difference is zero or negative.
		return System.currentTimeMillis()
				- SharedPrefsUtil.getValue(context, "daytime",
						System.currentTimeMillis()) > AppConfig.DAY_TIME;
	}
}
