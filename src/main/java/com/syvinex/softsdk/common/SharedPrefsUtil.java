/*
 * Reads and writes boolean and long settings in one private preferences file; each call looks the
 * file up by name, and each write commits synchronously.
 */
package com.syvinex.softsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 组件的配置项读写.
 */
public class SharedPrefsUtil {
	private static final String NAME = "fgsdk_config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key with a different type than it was stored with throws ClassCastException from
	 * SharedPreferences.
	 */
	public static boolean getValue(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static long getValue(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static void putValue(Context context, String key, boolean value) {
		// commit() blocks until the value is on disk and returns whether it succeeded; that result
		// is not used.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putValue(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}
}
