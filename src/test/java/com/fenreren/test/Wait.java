/*
 * Polling helpers that let a test wait on background work while running tasks queued on the main
 * looper. Callbacks posted from other threads are delivered only while the looper is idled.
 */
package com.fenreren.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * 测试辅助：等后台线程做完，期间不断执行主线程队列里的消息。
 */
public final class Wait {

	private Wait() {
	}

	/** 等到条件成立，最多 seconds 秒；超时则失败。 */
	public static void until(Callable<Boolean> condition, int seconds) throws Exception {
		// seconds is widened to long before multiplying, so a large wait cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// Queued main-thread tasks run before each check, so UI updates posted by the
			// background work are applied first. The condition is always checked at least once,
			// even when seconds is 0.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("条件在 " + seconds + " 秒内未成立");
			// The loop pauses 50 ms between checks, so a 30-second wait polls about 600 times at
			// most.
			Thread.sleep(50);
		}
	}

	/** 执行主线程队列，包括已到期的延时消息。 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
