/*
 * Reads the card on the box's reader in one connect, read and disconnect round, and reports the
 * outcome as a JSON string. Fields are decoded with IDCardImage.text, so a missing one becomes an
 * empty string.
 */
package com.valratra.pub;

import android.content.Context;

import com.privevel.jni.ist_jni;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取放在盒子读卡器上的身份证
 */
public class IDCardModule {

	private static IDCardModule idCardModule = null;

	public static IDCardModule getInstance() {
		if (idCardModule == null) {
			idCardModule = new IDCardModule();
		}
		return idCardModule;
	}

	/**
	 * @return json串，result为 "0" 时读取成功，否则为错误码；连接失败时为null
	 */
	public String read(Context context) {
		try {
			if (BoxManager.getInstance().doBluetoothLogic() == false) {
				return null;
			}
			// The code is stored as a string under result, and the card fields are added only when
			// it is 0.
			int ret = ist_jni.readIdCard();
			JSONObject json = new JSONObject();
			json.put("result", String.valueOf(ret));
			if (ret == 0) {
				json.put("name", IDCardImage.text(ist_jni.getIdName()));
				json.put("sex", IDCardImage.text(ist_jni.getIdSex()));
				json.put("nation", IDCardImage.text(ist_jni.getIdNation()));
				json.put("birth", IDCardImage.text(ist_jni.getIdBirth()));
				json.put("address", IDCardImage.text(ist_jni.getIdAddr()));
				json.put("idcard_number", IDCardImage.text(ist_jni.getIdNbr()));
				json.put("issue", IDCardImage.text(ist_jni.getIdGA()));
				json.put("start_date", IDCardImage.text(ist_jni.getIdStart()));
				json.put("end_date", IDCardImage.text(ist_jni.getIdEnd()));
			}
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including a failed connect that returned null, so each read
			// leaves the link closed.
			BoxManager.getInstance().doBluetoothLogicClose();
		}
	}
}
