/*
 * Runs the shared ScreenCases against the cTquickso app. Each override names the activity that
 * ScreenCases drives in that role.
 */
package com.ralsarex.bss.crm.cTquickso;

import android.app.Activity;

import com.ralsarex.bss.crm.ScreenCases;

public class ScreensTest extends ScreenCases {

	@Override
	protected Class<? extends Activity> camera() {
		return CameraActivity.class;
	}

	@Override
	protected Class<? extends Activity> primary() {
		return PrimaryCameraActivity.class;
	}

	@Override
	protected Class<? extends Activity> yunmai() {
		return YunmaiCameraActivity.class;
	}

	@Override
	protected Class<? extends Activity> istOcr() {
		return IstOcrDemoActivity.class;
	}
}
