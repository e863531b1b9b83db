/*
 * Robolectric test of the update prompt. It builds UpDateActivity with an APK path and clicks the
 * button with the given text, expecting the activity to finish either way. Cancel must queue
 * nothing, while confirm must add the path to TestKit.downloads.
 */
package com.syvinex.softsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.syvinex.softsdk.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpDateActivityTest {

	/**
	 * The same download list is checked after each call, so the cancel case has to run first,
	 * while the list is still empty.
	 */
	private UpDateActivity prompt(String button) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpDateActivity.class);
		intent.putExtra("path", "http://files.sdk-service.example:9000/new.apk");
		UpDateActivity update = Robolectric.buildActivity(UpDateActivity.class, intent).setup().get();
		TestKit.findText(update.getWindow().getDecorView(), button).performClick();
		assertTrue(update.isFinishing());
		return update;
	}

	@Test
	public void cancelClosesAndConfirmDownloadsTheNewVersion() {
		TestKit.device(ConnectivityManager.TYPE_WIFI);
		prompt("取消");
		assertEquals(Collections.emptyList(), TestKit.downloads());
		prompt("确定");
		assertEquals(Arrays.asList("http://files.sdk-service.example:9000/new.apk"), TestKit.downloads());
	}
}
