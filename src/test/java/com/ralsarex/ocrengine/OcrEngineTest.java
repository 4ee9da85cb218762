/*
 * Drives OcrEngine.doOCRbyPath on a photo written to the cache directory, with the recognized text
 * set through Support.printed. Side 1 fills the card's front fields and side 2 its issuer and
 * dates. The call returns false when that text is missing or incomplete.
 */
package com.ralsarex.ocrengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralsarex.bss.crm.Support;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OcrEngineTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private String photo;

	@Before
	public void setUp() throws Exception {
		photo = Support.photo(new File(context.getCacheDir(), "card.jpg").getPath(), 400, 250).getPath();
	}

	@Test
	public void frontSideFillsTheCard() throws Exception {
		Support.printed(photo, Support.FRONT);
		IDCard card = new IDCard();
		assertTrue(OcrEngine.doOCRbyPath(context, photo, 1, card));
		// getFrontinfo joins the front fields with commas in this order: name, sex, birth date,
		// nation, address and number.
		assertEquals("张三,男,19800101,汉,西宁市城中区,630102198001010011", card.getFrontinfo());
	}

	@Test
	public void backSideFillsTheCard() throws Exception {
		Support.printed(photo, "issue=西宁市公安局\nstart_date=20100101\nend_date=20300101\n");
		IDCard card = new IDCard();
		assertTrue(OcrEngine.doOCRbyPath(context, photo, 2, card));
		assertEquals("西宁市公安局", card.getIssuing());
		assertEquals("20100101", card.getStarttime());
		assertEquals("20300101", card.getEndtime());
	}

	@Test
	public void unreadableOrShortRepliesLeaveTheCardEmpty() throws Exception {
		IDCard card = new IDCard();
		// No printed text exists yet, so both sides fail.
		assertFalse(OcrEngine.doOCRbyPath(context, photo, 1, card));
		assertFalse(OcrEngine.doOCRbyPath(context, photo, 2, card));
		// With only two front fields, or a back side without its end date, the call fails and
		// leaves the card's fields null.
		Support.printed(photo, "name=张三\nsex=男\n");
		assertFalse(OcrEngine.doOCRbyPath(context, photo, 1, card));
		Support.printed(photo, "issue=西宁市公安局\nstart_date=20100101\n");
		assertFalse(OcrEngine.doOCRbyPath(context, photo, 2, card));
		assertNull(card.getName());
		assertNull(card.getIssuing());
		assertNull(card.getStarttime());
	}
}
