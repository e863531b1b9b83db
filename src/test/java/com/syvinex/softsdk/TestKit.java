/*
 * Helpers for the SDK tests: answer files for StubServer, fake device state, reading
 * DownloadManager requests, and finding a view by its text. answer and device take effect only for
 * code that runs after them.
 */
package com.syvinex.softsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** 推广组件测试的辅助：StubServer 的应答文件、网络、SD 卡、下载记录、按文字找控件。 */
public final class TestKit {

	private TestKit() {
	}

	/** 写 dataDir/http/<主机>/<路径> 的应答 */
	public static void answer(File dataDir, String hostPath, String body) throws Exception {
		// hostPath is "host/path" with no scheme. Missing parent folders are created, and an
		// existing file is overwritten, so a test can change an answer midway.
		File file = new File(dataDir, "http/" + hostPath);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	/** 插上 SD 卡，连上 ConnectivityManager.TYPE_WIFI 或 TYPE_MOBILE */
	public static void device(int networkType) {
		// Marks external storage as mounted and sets a connected active network of the given type.
		// Calling it again replaces the network, which AdViewTest does to switch to mobile.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				networkType, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** DownloadManager 收到的下载地址 */
	public static List<String> downloads() {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		List<String> urls = new ArrayList<String>();
		// Probes download ids from 0 upward. It stops once the number found reaches
		// getRequestCount, or after 100 ids, so a request with id 100 or higher is not returned.
		// Results come back in id order.
		for (long id = 0; id < 100 && urls.size() < shadowOf(dm).getRequestCount(); id++) {
			DownloadManager.Request request = shadowOf(dm).getRequest(id);
			if (request != null)
				urls.add(shadowOf(request).getUri().toString());
		}
		return urls;
	}

	/** 找显示这段文字的控件 */
	public static View findText(View view, String text) {
		// Depth-first search that matches the whole text exactly. It returns the first match in
		// child order, or null when nothing matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
