package stubs;

import com.privevel.jni.ist_jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the box device behind com.privevel.jni.ist_jni (its native library, the Bluetooth
 * link, the ID-card reader, the SIM slots, the GZ box's serial port and the OCR engine). It holds
 * only what a test or a start puts into the public fields below and answers from that; with
 * nothing there it fails as the device does, with a negative code or null.
 *
 * Card fields, on the reader ({@link #card}) or printed on a photographed card, use the keys name,
 * sex, nation, birth, address, idcard_number, issue, start_date and end_date. The text printed on
 * a photo at PATH is the properties file PATH.txt (UTF-8) beside it.
 */
@Implements(ist_jni.class)
public class ShadowIstJni {

	/** The box model that whoami() names ("CB" or "GZ"); null: no box. */
	public static String model;
	/** Whether the box answers a Bluetooth connect. */
	public static boolean reachable;
	/** SIM slot -> {ICCID, IMSI}. */
	public static final Map<Integer, String[]> sims = new HashMap<>();
	/** SIM slot -> the three strings last written by I2CWriteSIMData. */
	public static final Map<Integer, String[]> written = new HashMap<>();
	/** Serial device -> the bytes it returns. */
	public static final Map<String, byte[]> devices = new HashMap<>();
	/** The card lying on the reader; null: none. */
	public static Properties card;

	private static boolean blueOpen;
	private static boolean connected;
	private static boolean simPowered;
	private static Properties current;

	/** Takes everything away; tests call it before they put their own state in. */
	public static void reset() {
		model = null;
		reachable = false;
		sims.clear();
		written.clear();
		devices.clear();
		card = null;
		blueOpen = connected = simPowered = false;
		current = null;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static String whoami() {
		return model;
	}

	@Implementation
	protected static void cbSetConnectType(int connectType) {
	}

	@Implementation
	protected static int cbInitBlue() {
		if (blueOpen) {
			return -1;
		}
		blueOpen = true;
		return 0;
	}

	@Implementation
	protected static int cbUnInitBlue() {
		blueOpen = false;
		return 0;
	}

	@Implementation
	protected static boolean cbConnectLastBluetooth() {
		connected = blueOpen && model != null && reachable;
		return connected;
	}

	@Implementation
	protected static int cbGetState() {
		return connected ? 1 : 0;
	}

	@Implementation
	protected static void cbClose() {
		connected = false;
		simPowered = false;
	}

	@Implementation
	protected static int I2CPowerOnSIM(Object oLevel) {
		if (!connected || sims.isEmpty()) {
			return -1;
		}
		simPowered = true;
		return 0;
	}

	@Implementation
	protected static int I2CPowerOffSIM(Object oLevel) {
		simPowered = false;
		return 0;
	}

	/** Field 0 (ICCID) or 1 (IMSI) of the SIM in the slot: "-2" while unpowered, null with no SIM there. */
	private static String simField(int nSIM, int field) {
		String[] sim = sims.get(nSIM);
		if (!simPowered) {
			return "-2";
		}
		return sim == null ? null : sim[field];
	}

	@Implementation
	protected static String I2CReadSIMCCID(Object oLevel, int nSIM) {
		return simField(nSIM, 0);
	}

	@Implementation
	protected static String I2CReadSIMIMSI(Object oLevel, int nSIM) {
		return simField(nSIM, 1);
	}

	@Implementation
	protected static int I2CWriteSIMData(Object oLevel, int nSIM, String szKey, String szIccID, String szIMSI) {
		if (!connected) {
			return -1;
		}
		if (!sims.containsKey(nSIM)) {
			return -2;
		}
		written.put(nSIM, new String[] { szKey, szIccID, szIMSI });
		return 0;
	}

	@Implementation
	protected static int readFrmDevice(String device, byte[] strBuff, int[] readSize) {
		byte[] data = devices.get(device);
		if (data == null) {
			readSize[0] = 0;
			return -1;
		}
		int n = Math.min(data.length, strBuff.length);
		System.arraycopy(data, 0, strBuff, 0, n);
		readSize[0] = n;
		return n;
	}

	@Implementation
	protected static int readIdCard() {
		if (!connected) {
			return -1;
		}
		if (card == null) {
			return -2;
		}
		current = card;
		return 0;
	}

	@Implementation
	protected static int doOcr(String imagePath) {
		File text = new File(imagePath + ".txt");
		if (!new File(imagePath).isFile() || !text.isFile()) {
			return -1;
		}
		Properties printed = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(text), StandardCharsets.UTF_8)) {
			printed.load(reader);
		} catch (IOException e) {
			return -2;
		}
		current = printed;
		return 0;
	}

	private static byte[] field(String key) {
		String value = current == null ? null : current.getProperty(key);
		return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	@Implementation
	protected static byte[] getIdName() {
		return field("name");
	}

	@Implementation
	protected static byte[] getIdSex() {
		return field("sex");
	}

	@Implementation
	protected static byte[] getIdNation() {
		return field("nation");
	}

	@Implementation
	protected static byte[] getIdBirth() {
		return field("birth");
	}

	@Implementation
	protected static byte[] getIdAddr() {
		return field("address");
	}

	@Implementation
	protected static byte[] getIdNbr() {
		return field("idcard_number");
	}

	@Implementation
	protected static byte[] getIdGA() {
		return field("issue");
	}

	@Implementation
	protected static byte[] getIdStart() {
		return field("start_date");
	}

	@Implementation
	protected static byte[] getIdEnd() {
		return field("end_date");
	}
}
