/*
 * Checks I2CSIMCard against the box device state held in ShadowIstJni, which setUp resets before
 * each test. With a CB box, the SIM is read and written through the box's SIM calls. With a GZ
 * box, the ICCID and IMSI come from the bytes of the serial device dev/ttyS4, and writing reaches
 * nothing on the box. The returned codes show which step failed.
 */
package com.valratra.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShadowIstJni;

@RunWith(RobolectricTestRunner.class)
public class I2CSIMCardTest {

	private static final String ICCID = "89860012345678901234";
	private static final String IMSI = "460001234567890";

	private final I2CSIMCard sim = I2CSIMCard.getInstance();

	@Before
	public void setUp() {
		ShadowIstJni.reset();
	}

	@Test
	public void cbBoxReadsAndWritesTheSim() {
		ShadowIstJni.model = "CB";
		ShadowIstJni.reachable = true;
		ShadowIstJni.sims.put(1, new String[] { ICCID, IMSI });
		assertEquals(ICCID, sim.readICCID(1));
		// readICCID19 gives the first 19 of the 20 ICCID digits.
		assertEquals(ICCID.substring(0, 19), sim.readICCID19(1));
		assertEquals(IMSI, sim.readIMSI(1));
		assertEquals(0, sim.writeNumber(1, IMSI, "+8613800971500", "13912345678"));
		// The recorded write holds the IMSI and both numbers in the order they were passed.
		assertArrayEquals(new String[] { IMSI, "+8613800971500", "13912345678" }, ShadowIstJni.written.get(1));

		// main prints to System.out, so the stream is swapped for a buffer and restored in finally
		// even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			I2CSIMCard.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(new String(printed.toByteArray()).contains("读写卡结束"));
	}

	@Test
	public void gzBoxReadsTheSimFromItsSerialPort() {
		ShadowIstJni.model = "GZ";
		// With no serial data yet, the GZ box gives an empty ICCID.
		assertEquals("", sim.readICCID(1));
		// EF ICCID and EF IMSI as the box sends them: nibbles swapped, then status word and length byte.
		ShadowIstJni.devices.put("dev/ttyS4",
				"986800214365870921439000,084906002143658709".getBytes(StandardCharsets.US_ASCII));
		assertEquals(ICCID, sim.readICCID(1));
		assertEquals(ICCID.substring(0, 19), sim.readICCID19(1));
		assertEquals(IMSI, sim.readIMSI(1));
		assertEquals(0, sim.writeNumber(1, IMSI, "+8613800971500", "13912345678"));
		// writeNumber still returns 0, but nothing reaches the box's write call.
		assertTrue(ShadowIstJni.written.isEmpty());
	}

	@Test
	public void cbBoxOutOfReachOrWithoutSimReportsErrors() {
		ShadowIstJni.model = "CB";
		// The box is not reachable, so it does not connect: the reads return "-9" and writeNumber
		// returns -99.
		assertEquals("-9", sim.readICCID(1));
		assertEquals("-9", sim.readIMSI(1));
		assertEquals(-99, sim.writeNumber(1, IMSI, "+8613800971500", "13912345678"));
		// The box is now reachable but has no SIM in any slot, so the reads return "-99". The
		// write returns -2, the code ShadowIstJni's I2CWriteSIMData gives for an empty slot.
		ShadowIstJni.reachable = true;
		assertEquals("-99", sim.readICCID(1));
		assertEquals("-99", sim.readIMSI(1));
		assertEquals(-2, sim.writeNumber(1, IMSI, "+8613800971500", "13912345678"));
	}
}
