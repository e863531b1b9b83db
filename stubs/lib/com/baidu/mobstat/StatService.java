// 替身：代替百度移动统计 SDK 的 com.baidu.mobstat.StatService，只把每次调用写进日志。
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void setAppKey(String appKey) {
		Log.i(TAG, "setAppKey " + appKey);
	}

	public static void setAppChannel(String channel) {
		Log.i(TAG, "setAppChannel " + channel);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.i(TAG, "onEvent " + eventId + " " + label + " " + acc);
	}
}
