/*
 * Runs the native OCR on a photo file, then reads the recognised fields back from ist_jni. It
 * joins them into one comma-separated line for each side of the card.
 */
package com.valratra.pub;

import android.content.Context;

import com.privevel.jni.ist_jni;

import java.io.UnsupportedEncodingException;

/**
 * 身份证照片识别（盒子的OCR引擎）
 */
public class IDCardImage {

	private static final String CHARSET = "UTF-8";

	private static IDCardImage idCardImage = null;

	public static IDCardImage getInstance() {
		if (idCardImage == null) {
			idCardImage = new IDCardImage();
		}
		return idCardImage;
	}

	/**
	 * 识别身份证正面
	 * 
	 * @return "姓名,性别,出生,民族,住址,号码"，失败时为 "ERR" 加错误码
	 */
	public String getFrontInfo(Context context, String path) {
		int ret = ist_jni.doOcr(path);
		if (ret != 0) {
			// A non-zero code, say 3, comes back as ERR3 and no fields are read.
			return "ERR" + ret;
		}
		return text(ist_jni.getIdName()) + "," + text(ist_jni.getIdSex()) + ","
				+ text(ist_jni.getIdBirth()) + "," + text(ist_jni.getIdNation()) + ","
				+ text(ist_jni.getIdAddr()) + "," + text(ist_jni.getIdNbr());
	}

	/**
	 * 识别身份证背面
	 * 
	 * @return "签发机关,有效期起始,有效期截止"，失败时为 "ERR" 加错误码
	 */
	public String getBackInfo(Context context, String path) {
		int ret = ist_jni.doOcr(path);
		if (ret != 0) {
			return "ERR" + ret;
		}
		return text(ist_jni.getIdGA()) + "," + text(ist_jni.getIdStart()) + ","
				+ text(ist_jni.getIdEnd());
	}

	/**
	 * Package-private so IDCardModule can share it. A null buffer gives an empty string; otherwise
	 * the bytes are decoded as UTF-8 and trimmed. Java always supports UTF-8, so the catch is not
	 * reached in practice.
	 */
	static String text(byte[] buff) {
		if (buff == null) {
			return "";
		}
		try {
			return new String(buff, CHARSET).trim();
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
