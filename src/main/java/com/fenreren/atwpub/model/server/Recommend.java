/*
 * Stores and reads two integers, a recommended app id and its importance, in one private
 * SharedPreferences file. Each getter returns 0 when nothing has been stored, and each setter
 * writes synchronously with commit, so a get that follows sees the new value.
 */
package com.fenreren.atwpub.model.server;

import android.content.Context;
import android.content.SharedPreferences;

public class Recommend {
	/**
	 * Name of the preferences file that holds both values; the two keys below live in it.
	 */
	private static final String RECOMMEND = "com.fenreren.atwpub.server.RECOMMEND";
	private static final String APPID = "com.fenreren.atwpub.server.RECOMMEND.APPID";
	private static final String IMPORTANT = "com.fenreren.atwpub.server.RECOMMEND.IMPORTANT";
	/**
	 * 获取缓存里的推介APPID
	 * @param context
	 * @return
	 */
	public static int getRecommendAppid(Context context){
		SharedPreferences pref = context.getSharedPreferences(RECOMMEND, Context.MODE_PRIVATE);
		// 0 comes back both when no id was ever stored and when 0 was stored, so callers cannot
		// tell these apart.
		return pref.getInt(APPID, 0);
	}
	/**
	 * 将更新拟或非更新拟的APPID推介到缓存
	 * @param context
	 * @param appid
	 */
	public static void setRecommendAppid(Context context,int appid){
		SharedPreferences pref = context.getSharedPreferences(RECOMMEND, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(APPID, appid);
		// commit blocks until the write is done; its boolean result is not used.
		editor.commit();
	}
	/**
	 * 获取推介的重要性
	 * @param context
	 * @return
	 */
	public static int getImportant(Context context){
		SharedPreferences pref = context.getSharedPreferences(RECOMMEND, Context.MODE_PRIVATE);
		return pref.getInt(IMPORTANT, 0);
	}
	/**
	 * 将更新拟或非更新拟的APPID推介的重要性
	 * @param context
	 * @param important
	 */
	public static void setImportant(Context context,int important){
		SharedPreferences pref = context.getSharedPreferences(RECOMMEND, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(IMPORTANT, important);
		editor.commit();
	}
}
