/*
 * Wraps the native ist_jni calls that open, query and close the Bluetooth link to the box, behind
 * a lazily created shared instance.
 */
package com.valratra.pub;

import android.bluetooth.BluetoothProfile;

import com.privevel.jni.ist_jni;

/**
 * 盒子连接管理：每次操作前建立连接，操作后断开
 */
public class BoxManager {

	private static BoxManager boxManager = null;

	// 连接方式：1 蓝牙
	private int connectType = 1;

	public static BoxManager getInstance() {
		if (boxManager == null) {
			boxManager = new BoxManager();
		}
		return boxManager;
	}

	public int getConnectType() {
		return connectType;
	}

	/**
	 * 建立与盒子的连接
	 * 
	 * @return 连接是否可用
	 */
	public boolean doBluetoothLogic() {
		// A native state of 1 counts as connected, so an open link is reused without initialising
		// again.
		if (ist_jni.cbGetState() == 1) {
			return true;
		}
		ist_jni.cbSetConnectType(connectType);
		int ret = ist_jni.cbInitBlue();
		// BLUE_OK = 0, BLUE_OPENED_ERR = -1 (already opened)
		if (ret != 0 && ret != -1) {
			return false;
		}
		// The native reconnect call's result becomes the return value.
		return ist_jni.cbConnectLastBluetooth();
	}

	/**
	 * 操作结束，断开连接
	 */
	public void doBluetoothLogicClose() {
		ist_jni.cbClose();
	}

	/**
	 * 蓝牙连接状态：BluetoothProfile.STATE_CONNECTED (2) 为已连接
	 */
	public int getBluetoothConnectState() {
		return ist_jni.cbGetState() == 1 ? BluetoothProfile.STATE_CONNECTED
				: BluetoothProfile.STATE_DISCONNECTED;
	}

	/**
	 * 断开连接并释放蓝牙
	 */
	public void closeBluetoothConnection() {
		// Unlike doBluetoothLogicClose, this also calls cbUnInitBlue, the counterpart of the
		// cbInitBlue call in doBluetoothLogic.
		ist_jni.cbClose();
		ist_jni.cbUnInitBlue();
	}
}
