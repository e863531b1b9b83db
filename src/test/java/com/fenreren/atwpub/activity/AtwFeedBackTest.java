/*
 * Tests the AtwFeedBack form through the toast it shows and what ClientDao stores. submit fills
 * the two fields, clicks fbBtn and returns the latest toast text. stored reads back every saved
 * feedback.
 */
package com.fenreren.atwpub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.fenreren.atwpub.Atw;
import com.fenreren.atwpub.model.client.ClientDao;
import com.fenreren.atwpub.model.client.Feedback;
import com.fenreren.rootuninstall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtwFeedBackTest {

	private String submit(AtwFeedBack page, String content, String contact) {
		((EditText) page.findViewById(R.id.fbcontent)).setText(content);
		((EditText) page.findViewById(R.id.fbuser)).setText(contact);
		page.findViewById(R.id.fbBtn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Opens a fresh ClientDao and closes it on each call. When nothing is stored it returns null
	 * rather than an empty list, which formatAndLimit relies on.
	 */
	private List<Feedback> stored() {
		ClientDao dao = new ClientDao(Atw.app());
		List<Feedback> list = dao.fetchFeedbacks();
		dao.close();
		return list;
	}

	/** 反馈：存下内容与联系方式，成功后清空两栏 */
	@Test
	public void submitStoresAndClears() {
		AtwFeedBack page = Robolectric.setupActivity(AtwFeedBack.class);
		// The content is stored trimmed, so " 很好用 " is saved as "很好用". The contact "qq12345" has 7
		// characters, which passes the length rule.
		assertEquals("反馈成功，谢谢您的支持！", submit(page, " 很好用 ", "qq12345"));
		Feedback fb = stored().get(0);
		assertEquals("很好用", fb.getContent());
		assertEquals("qq12345", fb.getContact());
		assertEquals("", ((EditText) page.findViewById(R.id.fbcontent)).getText().toString());
		assertEquals("", ((EditText) page.findViewById(R.id.fbuser)).getText().toString());
	}

	/** 内容为空或联系方式不足5个字符提示格式；最多存5条 */
	@Test
	public void formatAndLimit() {
		AtwFeedBack page = Robolectric.setupActivity(AtwFeedBack.class);
		String format = page.getString(R.string.atwfeedback_input_format);
		assertEquals(format, submit(page, "  ", "qq12345"));
		// " abcd " trims to 4 characters, one short of the 5-character minimum, so it is rejected
		// the same way as blank content and nothing is stored.
		assertEquals(format, submit(page, "内容", " abcd "));
		assertNull(stored());

		// Five valid submissions reach the limit. The sixth returns the moretimes text, and the
		// stored count stays at 5.
		for (int i = 0; i < 5; i++)
			submit(page, "内容" + i, "abcde");
		assertEquals(page.getString(R.string.atwfeedback_moretimes), submit(page, "第六条", "abcde"));
		assertEquals(5, stored().size());
	}
}
