/*
 * Tests AppManager's app queries and size formatting, plus the exit code returned by RmCmd. Apps
 * are registered through HomeTest.install into a temp folder.
 */
package com.fenreren.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.text.SpannableString;

import com.fenreren.bean.AppInfo;
import com.fenreren.rootuninstall.HomeTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The label equals pkg, and every apk is 10 bytes.
	 */
	private void install(String pkg, int flags) throws Exception {
		HomeTest.install(tmp.getRoot(), pkg, pkg, flags, 10);
	}

	@Test
	public void userAppsLeaveOutSystemAppsAndItself() throws Exception {
		// queryAppInfo must keep user apps and system apps flagged FLAG_UPDATED_SYSTEM_APP. It
		// must leave out plain system apps and this app's own package. The result order must match
		// the list below, which is alphabetical here because label equals package.
		install("com.example.user", 0);
		install("com.example.updated", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
		install("com.fenreren.rootuninstall", 0);
		List<String> names = new ArrayList<String>();
		for (AppInfo app : new AppManager(RuntimeEnvironment.getApplication()).queryAppInfo())
			names.add(app.getPkgName());
		assertEquals(List.of("com.example.updated", "com.example.user"), names);
	}

	/** 名字是带样式的文字（不是 String）的系统应用也列出 */
	@Test
	public void styledLabelIsListed() throws Exception {
		install("com.example.styled", ApplicationInfo.FLAG_SYSTEM);
		// After install, the stored label is replaced with a SpannableString, so the query must
		// turn a CharSequence label into text rather than rely on it being a String.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.example.styled").applicationInfo.nonLocalizedLabel = new SpannableString("样式");
		List<AppInfo> apps = new AppManager(RuntimeEnvironment.getApplication()).querySysAppInfo();
		assertEquals("样式", apps.get(0).getAppLabel());
	}

	@Test
	public void formatFileSizeTruncatesToTwoDecimals() {
		AppManager manager = new AppManager(RuntimeEnvironment.getApplication());
		// Values under 1024 keep "B" with no decimals. Larger values are divided by 1024 per unit
		// and shown with two decimals: 1536 / 1024 = 1.5 gives "1.50KB", and 2086912 bytes is
		// about 1.9902 MB, giving "1.99MB".
		assertEquals("0B", manager.formatFileSize(0));
		assertEquals("1023B", manager.formatFileSize(1023));
		assertEquals("1.50KB", manager.formatFileSize(1536));
		assertEquals("1.99MB", manager.formatFileSize(2 * 1024 * 1024 - 1024 * 10));
		assertEquals("3.00GB", manager.formatFileSize(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void rmCmdGivesTheShellsExitCode() throws Exception {
		// The path is single-quoted for the shell. The first rm deletes the file and returns 0,
		// and the second finds nothing and returns rm's exit code 1.
		File file = tmp.newFile("x");
		assertEquals(0, RmCmd.execRootCmdSilent("rm -r '" + file.getPath() + "'"));
		assertEquals(1, RmCmd.execRootCmdSilent("rm -r '" + file.getPath() + "'"));
	}
}
