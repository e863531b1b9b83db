/*
 * Keeps the resolution string in a private SharedPreferences file; writes arrive only through
 * ClientDao.setResolution, because setResolution is package-private.
 */
package com.fenreren.atwpub.model.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenreren.atwpub.PubUtils;

/**
 * 屏幕分辨率，以 "宽*高" 保存在缓存里
 */
public class Resolution {
	private static final String RESOLUTION = "com.fenreren.atwpub.client.RESOLUTION";
	private static final String VALUE = "com.fenreren.atwpub.client.RESOLUTION.VALUE";

	/**
	 * 获取缓存里的分辨率，尚未保存时取当前屏幕的
	 * @param context
	 * @return 宽*高
	 */
	public static String getResolution(Context context) {
		SharedPreferences pref = context.getSharedPreferences(RESOLUTION, Context.MODE_PRIVATE);
		// Until a value is saved, the live screen size from PubUtils is returned and nothing is
		// stored.
		return pref.getString(VALUE, PubUtils.getResolution(context));
	}

	/**
	 * 保存分辨率
	 * @param context
	 * @param resolution 宽*高
	 */
	static void setResolution(Context context, String resolution) {
		SharedPreferences pref = context.getSharedPreferences(RESOLUTION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(VALUE, resolution);
		// commit writes synchronously; its success flag is not checked.
		editor.commit();
	}
}
