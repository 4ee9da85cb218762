/*
 * Runs every WintoneCameraCases test against the quickso app's WintoneCameraActivity.
 */
package com.ralsarex.bss.crm.quickso;

import android.app.Activity;

import com.ralsarex.bss.crm.WintoneCameraCases;

public class WintoneCameraActivityTest extends WintoneCameraCases {

	@Override
	protected Class<? extends Activity> screen() {
		return WintoneCameraActivity.class;
	}
}
