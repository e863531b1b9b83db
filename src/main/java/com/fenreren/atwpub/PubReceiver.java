/*
 * Starts PubService from any broadcast only when at least five days have passed since the last
 * start. The last start time is kept in private shared preferences.
 */
package com.fenreren.atwpub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 功能说明 定时运行监听
 * 
 *
 */
public class PubReceiver extends BroadcastReceiver {

	// 定时器取名
	private static final String SCHEDULER = "com.fenreren.atwpub.scheduler";
	// 定时器上次工作时间
	private static final String POSITION = "com.fenreren.atwpub.scheduler.position";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (schedule(context)) {
			context.startService(new Intent(context, PubService.class));
		}
	}

	/**
	 * 获得上次定时工作时间点
	 * 
	 * @param context
	 */
	private long getSchedulePosition(Context context) {
		SharedPreferences sharePrefer = context.getSharedPreferences(
				SCHEDULER, Context.MODE_PRIVATE);
		// With nothing stored the position is 0, so the first broadcast always passes the check.
		return sharePrefer.getLong(POSITION, 0);
	}

	/**
	 * 更新上次定时工作时间点
	 * 
	 * @param context
	 */
	private void setSchedulePosition(Context context) {
		SharedPreferences sharePrefer = context.getSharedPreferences(
				SCHEDULER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefer.edit();
		editor.putLong(POSITION, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * 看是否到了定点工作时间
	 * 
	 * @param context
	 * @return
	 */
	private boolean schedule(Context context) {
		boolean isGo = false;
		long position = getSchedulePosition(context);
		long current = System.currentTimeMillis();
		// 间隔5天（秒）
		if ((current - position) / 1000 >= 432000L)
			isGo = true;
		// The time is saved only when the check passes, so the five days count from the last
		// started run, not the last broadcast.
		if (isGo)
			setSchedulePosition(context);
		return isGo;
	}
}
