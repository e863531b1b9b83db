/*
 * Unit tests of the push timing rules in Pref and of the JSON parsers for Push, RecommendApp and
 * Update. Each parser must return null for every malformed input listed.
 */
package com.talvodex.notify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.syvinex.softsdk.common.AppConfig;
import com.syvinex.softsdk.common.SharedPrefsUtil;
import com.talvodex.notify.entity.Push;
import com.talvodex.notify.entity.RecommendApp;
import com.talvodex.notify.entity.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

	private static final long HOUR = 3600 * 1000L;

	@Test
	public void prefAllowsPushAfter48HoursThenEveryDelay() {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// 首次启动前、47 小时内都不推送，过 48 小时才推送
		assertFalse(Pref.ondaypush(app));
		SharedPrefsUtil.putValue(app, "daytime", now - 47 * HOUR);
		assertFalse(Pref.ondaypush(app));
		SharedPrefsUtil.putValue(app, "daytime", now - 49 * HOUR);
		assertTrue(Pref.ondaypush(app));

		// 间隔：第一次可以，紧接着不行，过了默认 5 小时又可以
		assertTrue(Pref.canrun(app));
		// The first call was allowed and stored as the last run, so this call straight after it is
		// refused.
		assertFalse(Pref.canrun(app));
		setLast(app, now - 4 * HOUR);
		assertFalse(Pref.canrun(app));
		setLast(app, now - 6 * HOUR);
		assertTrue(Pref.canrun(app));
		// 服务器改了间隔
		AppConfig.setPushDelay(app, 10);
		// With the delay raised to 10, six hours since the last run is no longer enough.
		setLast(app, now - 6 * HOUR);
		assertFalse(Pref.canrun(app));
	}

	/**
	 * Writes the last-run time straight into pref_time under the key time, the value canrun
	 * measures the delay from.
	 */
	private static void setLast(Context context, long time) {
		context.getSharedPreferences("pref_time", Context.MODE_PRIVATE).edit().putLong("time", time).commit();
	}

	@Test
	public void parsersGiveNullOnBadJson() {
		// The inputs are empty text, HTML, a missing data or result, a string typte, a list item
		// with only a name, and an update with only version_code. Each of the three parsers must
		// give null for each one.
		String[] bad = { "", "<html>404</html>", "{}", "{\"data\":\"x\"}", "{\"data\":{\"result\":{}}}",
				"{\"data\":{\"result\":{\"typte\":\"app\",\"push_title\":\"t\",\"push_desc\":\"d\"}}}",
				"{\"data\":{\"result\":{\"title\":\"t\",\"list\":[{\"name\":\"n\"}]}}}",
				"{\"data\":{\"result\":{\"version_code\":\"2\"}}}" };
		for (String json : bad) {
			assertNull(json, Push.getPush(json));
			assertNull(json, RecommendApp.getRecommendApp(json));
			assertNull(json, Update.getUpdate(json));
		}
	}
}
