/*
 * Checks the DES helper's round trip, its output size, its key length rule and the log line its
 * main method writes.
 */
package com.ralsarex.bss.crm.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DESEncryptUtilTest {

	@Test
	public void encryptThenDecryptGivesThePlainText() {
		String encrypted = DESEncryptUtil.encrypt("pass'word", "12345678");
		// Nine plain-text bytes pad to two 8-byte DES blocks, so the Base64 text decodes to 16
		// bytes.
		assertEquals(16, Base64.decode(encrypted, Base64.DEFAULT).length);
		assertEquals("pass'word", DESEncryptUtil.decrypt(encrypted, "12345678"));
		DESEncryptUtil.main(new String[0]);
		// main logs its decrypted result under a tag of its own. The test reads the first entry
		// for that tag.
		assertEquals("1001", ShadowLog.getLogsForTag("解密后,明文:").get(0).msg);
	}

	@Test
	public void wrongOrShortKeyGivesNoPlainText() {
		String encrypted = DESEncryptUtil.encrypt("pass'word", "12345678");
		assertNotEquals("pass'word", DESEncryptUtil.decrypt(encrypted, "87654321"));
		// A four-character key gives null instead of an exception.
		assertNull(DESEncryptUtil.encrypt("pass'word", "1234"));
	}
}
