package com.ralsarex.bss.crm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The notice flag of cTquickso and ydsl, beside the WebViewQuickSo cases, run by their WebViewQuickSoTest. */
public abstract class NoticeCases extends WebViewQuickSoCases {

	@Test
	public void noticeFlagIsHandedBackToThePage() throws Exception {
		launch();
		js("setNotice", "1");
		js("getNotice");
		assertEquals("javascript:getNoticeResult('{\"noticeFlag\":\"1\"}')", lastUrl());
		js("setNotice", "0");
		js("getNotice");
		assertEquals("javascript:getNoticeResult('{\"noticeFlag\":\"\"}')", lastUrl());
	}
}
