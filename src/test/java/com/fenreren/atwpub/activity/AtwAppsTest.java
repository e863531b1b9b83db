/*
 * Robolectric tests for the AtwApps screen run against a StubServer. They check that the catalog
 * is fetched once, shown in a grid, read back from the local database on a second opening, and
 * loaded again after an interrupted first load. Each test starts its own server in the test body,
 * and tearDown calls server.stop() unconditionally, so a test must start the server before
 * anything else can fail. Logged server requests that begin with "entity " are counted as store
 * fetches, which shows whether an opening went to the network.
 */
package com.fenreren.atwpub.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenreren.atwpub.Atw;
import com.fenreren.atwpub.model.server.App;
import com.fenreren.host.StubServer;
import com.fenreren.rootuninstall.R;
import com.fenreren.test.Wait;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AtwAppsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds and starts the activity, then polls for up to 30 seconds while running the main
	 * looper. The loading view turning GONE is what marks the catalog load as done.
	 */
	private AtwApps open() throws Exception {
		AtwApps apps = Robolectric.setupActivity(AtwApps.class);
		Wait.until(() -> apps.findViewById(R.id.loading).getVisibility() == View.GONE, 30);
		return apps;
	}

	/**
	 * Counts recorded request strings that begin with "entity ". A second opening that does not
	 * raise this count was served from the local database.
	 */
	private long storeCalls() {
		return server.requests().stream().filter(s -> s.startsWith("entity ")).count();
	}

	/** 更多应用：首次取目录，推荐应用带角标，消息滚动，点一行打开 AtwApp；再开时读本地库 */
	@Test
	public void fetchesShowsAndOpensApps() throws Exception {
		server = StubServer.start(Atw.DATA);
		AtwApps apps = open();
		GridView grid = (GridView) apps.findViewById(R.id.appsgrid);
		ListAdapter adapter = grid.getAdapter();
		// The Atw.DATA fixture holds three apps. Only the app with id 1002 should show the newapp
		// badge, and every other row keeps it GONE.
		assertEquals(3, adapter.getCount());
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, grid);
			boolean recommended = ((App) adapter.getItem(i)).getId() == 1002;
			assertEquals(recommended ? View.VISIBLE : View.GONE, row.findViewById(R.id.newapp).getVisibility());
		}
		assertEquals("欢迎使用，更多应用请看这里", ((TextView) apps.findViewById(R.id.message)).getText().toString());

		// Clicking row 0 must start AtwApp with the App as the serializable "app" extra. The name
		// is what is compared.
		grid.performItemClick(adapter.getView(0, null, grid), 0, 0);
		Intent next = shadowOf(apps).getNextStartedActivity();
		assertEquals(AtwApp.class.getName(), next.getComponent().getClassName());
		assertEquals(((App) adapter.getItem(0)).getName(), ((App) next.getSerializableExtra("app")).getName());

		// The first open made exactly one store call. A second activity still shows three apps
		// while the count stays at 1, so that list came from the local database.
		assertEquals(1, storeCalls());
		assertEquals(3, ((GridView) open().findViewById(R.id.appsgrid)).getAdapter().getCount());
		assertEquals(1, storeCalls());
	}

	/** 首次加载时离开（onPause 取消加载），回来后重新加载并显示目录 */
	@Test
	public void leavingDuringFirstLoadReloadsOnReturn() throws Exception {
		server = StubServer.start(Atw.DATA);
		// setup() is followed at once by pause(), so onPause runs while the first load may still
		// be in flight.
		ActivityController<AtwApps> screen = Robolectric.buildActivity(AtwApps.class).setup().pause();
		// loadApps is read through reflection, so renaming that field in AtwApps breaks this test
		// at runtime rather than at compile time.
		Field field = AtwApps.class.getDeclaredField("loadApps");
		field.setAccessible(true);
		AsyncTask<?, ?, ?> first = (AsyncTask<?, ?, ?>) field.get(screen.get());
		// A cancelled AsyncTask also ends in FINISHED. Waiting here ensures the first task is over
		// before resume, so the three apps asserted below must come from a load started on resume.
		Wait.until(() -> first.getStatus() == AsyncTask.Status.FINISHED, 30);
		AtwApps apps = screen.resume().get();
		Wait.until(() -> apps.findViewById(R.id.loading).getVisibility() == View.GONE, 30);
		assertEquals(3, ((GridView) apps.findViewById(R.id.appsgrid)).getAdapter().getCount());
	}

	/** 目录里没有应用时显示重新加载 */
	@Test
	public void emptyListShowsReload() throws Exception {
		// A catalog with an empty apps array is written as pubstore.json in a fresh folder and
		// served in place of Atw.DATA. The grid must then have zero items and reloadview must be
		// visible.
		File dir = tmp.newFolder();
		Files.write(new File(dir, "pubstore.json").toPath(),
				"{\"apps\":[],\"response\":{\"message\":\"\",\"appsversion\":7}}".getBytes());
		server = StubServer.start(dir);
		AtwApps apps = open();
		assertEquals(View.VISIBLE, apps.findViewById(R.id.reloadview).getVisibility());
		assertEquals(0, ((GridView) apps.findViewById(R.id.appsgrid)).getAdapter().getCount());
	}
}
