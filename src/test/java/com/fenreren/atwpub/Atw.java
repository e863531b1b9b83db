/*
 * Test helper shared by the Robolectric tests: gives the application, points at the stubs/data
 * folder, and seeds the local store as if one exchange had happened. seed parses pubstore.json
 * with Gson into a ServerEntity, stores its apps and message through ServerDao, and closes the
 * DAO; storedApp reads one app back by id the same way.
 */
package com.fenreren.atwpub;

import android.app.Application;

import com.fenreren.atwpub.model.server.App;
import com.fenreren.atwpub.model.server.ServerDao;
import com.fenreren.atwpub.model.server.ServerEntity;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 测试辅助：共用的数据目录，把 stubs/data 的商店目录直接放进本地库
 */
public final class Atw {
	/**
	 * A relative path, so tests must run with the project root as the working directory.
	 */
	public static final File DATA = new File("stubs/data");

	private Atw() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 与一次交换后相同：目录里的应用与消息进本地库 */
	public static void seed() throws Exception {
		String json = new String(Files.readAllBytes(new File(DATA, "pubstore.json").toPath()),
				StandardCharsets.UTF_8);
		ServerEntity entity = new Gson().fromJson(json, ServerEntity.class);
		ServerDao dao = new ServerDao(app());
		dao.addApps(entity.getApps());
		dao.updateMessage(entity.getResponse().getMessage());
		dao.close();
	}

	/** 本地库里的应用 */
	public static App storedApp(int id) {
		ServerDao dao = new ServerDao(app());
		App a = dao.fetchApp(id);
		dao.close();
		return a;
	}
}
