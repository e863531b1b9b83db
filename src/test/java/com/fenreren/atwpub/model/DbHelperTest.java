/*
 * Checks that ClientDao's database file pdb is packed into a.atw when the dao is closed and
 * unpacked when a new dao opens. The appsversion 9 written before closing must be readable after
 * reopening.
 */
package com.fenreren.atwpub.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenreren.atwpub.Atw;
import com.fenreren.atwpub.model.client.ClientDao;
import com.fenreren.atwpub.model.client.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	/** 数据库用完打包成 a.atw，下次打开解包，数据还在 */
	@Test
	public void databaseIsPackedBetweenUses() {
		ClientDao dao = new ClientDao(Atw.app());
		Request request = new Request();
		request.setAppsversion(9);
		dao.updateRequest(request);
		dao.close();

		// getDatabasePath gives the folder where both pdb and a.atw are expected to live.
		File dir = Atw.app().getDatabasePath("pdb").getParentFile();
		assertTrue(new File(dir, "a.atw").isFile());
		assertFalse(new File(dir, "pdb").exists());

		dao = new ClientDao(Atw.app());
		assertEquals(9, dao.fetchRequest().getAppsversion());
		// Once a dao is open again, a.atw no longer exists until that dao is closed.
		assertFalse(new File(dir, "a.atw").exists());
		dao.close();
	}
}
