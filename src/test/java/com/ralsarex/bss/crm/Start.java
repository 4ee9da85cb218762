package com.ralsarex.bss.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of one app (mvn -q test -P quickso, -P cTquickso or -P ydsl): opens the app from its
 * launcher under Robolectric, lets its main looper run while the update check runs, and prints
 * what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Activity activity = Support.launch();
		WebView webView = (WebView) Support.content(activity);
		for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			Support.idle();
		}
		System.out.println(activity.getPackageName() + " / " + activity.getClass().getSimpleName());
		System.out.println("  WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
		Object bridge = shadowOf(webView).getJavascriptInterface("android");
		System.out.println("  JavaScript bridge \"android\": " + (bridge == null ? "none" : bridge.getClass().getName()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("  dialog: " + (dialog == null ? "none" : shadowOf((AlertDialog) dialog).getTitle() + " - "
				+ shadowOf((AlertDialog) dialog).getMessage()));
	}
}
