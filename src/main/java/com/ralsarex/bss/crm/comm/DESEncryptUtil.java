/*
 * Encrypts and decrypts text with DES through javax.crypto and carries ciphertext as Base64 text.
 * The string methods convert through UTF-8 and Base64 around the byte methods, and each byte
 * method builds a fresh Key from the key string through generateKey. Every method catches any
 * exception, logs it and returns null, so a failure at any step reaches the caller only as a null
 * result.
 */
package com.ralsarex.bss.crm.comm;

import android.util.Base64;
import android.util.Log;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES对称加密,解密,Base64编码64位编码输出
 */
public class DESEncryptUtil {
	// 定义加密算法,有DES,DESede,Blowfish
	private static final String algorithm = "DES";
	// 定义加密字符集
	private static final String charset = "UTF-8";

	/**
	 * 加密
	 * 
	 * @param srcStr
	 *            明文
	 * @param key
	 *            密钥
	 * @return Base64编码的密文,失败时为null
	 */
	public static String encrypt(String srcStr, String key) {
		String strEncrypt = null;
		try {
			// The plaintext's UTF-8 bytes are encrypted, then Base64.DEFAULT turns them into text
			// with line breaks. If encryptByte returns null, the encoding step throws inside this
			// try, so the result stays null.
			strEncrypt = Base64.encodeToString(encryptByte(srcStr.getBytes(charset),
					key), Base64.DEFAULT);
		} catch (Exception e) {
			Log.e("加密异常:",e.toString());
		}
		return strEncrypt;
	}

	/**
	 * 解密
	 * 
	 * @param encryptStr
	 *            密文
	 * @param key
	 *            密钥
	 * @return 明文,失败时为null
	 */
	public static String decrypt(String encryptStr, String key) {
		String strDecrypt = null;
		try {
			// Reverses encrypt: Base64 decode, DES decrypt, then UTF-8 decode. A null from
			// decryptByte makes the String constructor throw, which is caught here, so the result
			// is null.
			strDecrypt = new String(decryptByte(Base64.decode(encryptStr, Base64.DEFAULT),key), charset);
		} catch (Exception e) {
			Log.e("解密异常:",e.toString());
		}
		return strDecrypt;
	}

	/**
	 * 加密(字节数组)
	 * 
	 * @param srcByte
	 *            明文字节数组
	 * @param key
	 *            密钥
	 * @return byte[]
	 */
	public static byte[] encryptByte(byte[] srcByte, String key) {
		byte[] byteFinal = null;
		try {
			// Only the algorithm name is given, so the provider's default mode and padding apply.
			// Text encrypted under one provider's defaults decrypts only under the same defaults.
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, generateKey(key));
			byteFinal = cipher.doFinal(srcByte);
		} catch (Exception e) {
			Log.e("字节加密异常:",e.toString());
		}
		return byteFinal;
	}

	/**
	 * 解密(字节数组)
	 * 
	 * @param encryptByte
	 *            密文字节数组
	 * @param key
	 *            密钥
	 * @return byte[]
	 */
	public static byte[] decryptByte(byte[] encryptByte, String key) {
		byte[] decryptByte = null;
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, generateKey(key));
			decryptByte = cipher.doFinal(encryptByte);
		} catch (Exception e) {
			Log.e("字节解密异常:",e.toString());
		}
		return decryptByte;
	}

	/**
	 * 根据参数生成密钥
	 * 
	 * @param strKey
	 *            密钥字符串
	 * @return Key
	 */
	public static Key generateKey(String strKey) {
		Key key = null;
		try {
			// DESKeySpec reads only the first 8 bytes. A key of fewer than 8 UTF-8 bytes throws
			// here and yields a null Key. Keys such as 12345678a and 12345678b produce the same
			// DES key.
			DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes(charset));
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(algorithm);
			key = keyFactory.generateSecret(desKeySpec);
		} catch (Exception e) {
			Log.e("生成密钥异常:",e.toString());
		}
		return key;
	}

	/**
	 * 使用方法
	 */
	public static void main(String[] args) {
		// Round trip: decrypt gives back the original text only when it uses the same key string
		// as encrypt.
		String key = "YOUR_DES_KEY";
		String src = "1001";
		Log.d("密钥:",key);
		Log.d("明文:",src);
		String strEnc = DESEncryptUtil.encrypt(src, key);
		Log.d("加密后,密文:",strEnc);
		String strDes = DESEncryptUtil.decrypt(strEnc, key);
		Log.d("解密后,明文:",strDes);
	}
}
