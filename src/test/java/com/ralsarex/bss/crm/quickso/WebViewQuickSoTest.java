/*
 * Adds the auto-login bridge checks for the quickso app to the shared WebView cases.
 */
package com.ralsarex.bss.crm.quickso;

import static com.ralsarex.bss.crm.Support.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ralsarex.bss.crm.WebViewQuickSoCases;

import org.junit.Test;

public class WebViewQuickSoTest extends WebViewQuickSoCases {

	@Test
	public void autoLoginDataIsKeptOnlyWithKeepCode1() throws Exception {
		launch();
		js("setAutoLoginData", "1001", "pass'word", "1");
		// The stored password must differ from the plain text, so it is not kept as given.
		assertNotEquals("pass'word", activity.getSharedPreferences("quickSoLow", 0).getString("staffPassword", ""));
		js("getAutoLoginData");
		// The quote in the password comes back escaped as \', so the JSON fits inside the
		// single-quoted JavaScript string.
		assertEquals("javascript:getAutoLoginDataResult('{\"staffNumber\":\"1001\",\"staffPassword\":\"pass\\'word\",\"keepCode\":\"1\"}')",
				lastUrl());
		// A page from another site gets nothing.
		webView.loadUrl("http://localhost:8080/");
		js("getAutoLoginData");
		// The app loads nothing for a page from another site, so the last URL is still that page.
		assertEquals("http://localhost:8080/", lastUrl());
		webView.loadUrl(string(activity, "web_url"));
		// keepCode "0" clears the stored data, so every field comes back empty.
		js("setAutoLoginData", "1001", "pass'word", "0");
		js("getAutoLoginData");
		assertEquals("javascript:getAutoLoginDataResult('{\"staffNumber\":\"\",\"staffPassword\":\"\",\"keepCode\":\"\"}')",
				lastUrl());
	}
}
