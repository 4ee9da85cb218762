package com.ralsarex.bss.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		Context app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			Support.idle();
		}
		System.out.println(app.getPackageName() + " / " + activity.getClass().getSimpleName());
		System.out.println("  WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
		Object bridge = shadowOf(webView).getJavascriptInterface("android");
		System.out.println("  JavaScript bridge \"android\": " + (bridge == null ? "none" : bridge.getClass().getName()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("  dialog: " + (dialog == null ? "none" : shadowOf((AlertDialog) dialog).getTitle() + " - "
				+ shadowOf((AlertDialog) dialog).getMessage()));
	}
}
