/*
 * Feeds MeasurementReport reading maps, builds packets and decodes them the way a receiver would:
 * ten bitmap bytes, then seventy payload bytes in which flagged bytes are read as zero. The tests
 * then check the header, the field offsets for the WCDMA and LTE layouts, and averages sent
 * multiplied by 100. They also check that the signal strength setter, the position scaling and
 * ignored input behave as expected, and how a zero payload byte is flagged.
 */
package com.skt.skaf.CID00SID02.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class MeasurementReportTest {

	/**
	 * Arguments alternate between key and value, and an odd count throws at i + 1. Values may be
	 * null, which the ignored-input test relies on.
	 */
	static Map<String,Object> reading(String mode, Object... keysAndValues) {
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("network_mode", mode);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put((String)keysAndValues[i], keysAndValues[i + 1]);
		}
		return data;
	}

	/** Reads the packet back as a decoder would: flagged bytes turn back to zero. */
	static ByteBuffer payload(byte[] packet) {
		// Ten bitmap bytes plus seventy payload bytes make eighty.
		assertEquals(80, packet.length);
		for (byte b : packet) {
			// No byte anywhere may be zero, and that includes the bitmap bytes.
			assertNotEquals(0, b);
		}
		byte[] payload = new byte[70];
		for (int i = 0; i < 70; i++) {
			// Each bitmap byte carries seven flags, starting from bit 6. For example, payload byte
			// 15 maps to bitmap byte 2 with mask 1 << 5 = 0x20.
			boolean escaped = (packet[i / 7] & (1 << (6 - i % 7))) != 0;
			if (escaped) {
				assertEquals(0x7D, packet[10 + i]);
			}
			// A flagged byte was sent as 0x7D and decodes to zero; an unflagged 0x7D stays 0x7D.
			payload[i] = escaped ? 0 : packet[10 + i];
		}
		return ByteBuffer.wrap(payload);
	}

	static ByteBuffer build(MeasurementReport report, String label) {
		CellInfo cell = new CellInfo();
		cell.radioType = 2;
		cell.quality = 3;
		cell.label = label;
		return payload(report.buildPacket(cell));
	}

	/**
	 * The expected header is the 0x29 marker, the CellInfo radio type and quality, the technology
	 * code, the year minus 1900 and the 1-based month. Bytes 6 to 9 are not checked.
	 */
	static void assertHeader(ByteBuffer p, int technology, String label) {
		assertEquals(0x29, p.get(0));
		assertEquals(2, p.get(1));
		assertEquals(3, p.get(2));
		assertEquals(technology, p.get(3));
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) - 1900, p.get(4));
		assertEquals(now.get(Calendar.MONTH) + 1, p.get(5));
		byte[] labelBytes = new byte[13];
		p.position(10);
		p.get(labelBytes);
		byte[] expected = new byte[13];
		// The label is zero-padded to 13 bytes; a label longer than 13 would make arraycopy throw
		// here.
		System.arraycopy(label.getBytes(), 0, expected, 0, label.length());
		assertArrayEquals(expected, labelBytes);
	}

	@Test
	public void wcdmaReport() {
		MeasurementReport report = new MeasurementReport();
		report.applyNetworkData(reading("WCDMA", "mcc", 450, "mnc", 8, "downlink_channel", 10713,
				"rssi", -70, "activeset_psc", 120, "activeset_ecio", -5, "activeset_rscp", -90,
				"neighborset_psc", 200, "tx_power", 10, "bler", 0.5f));
		report.applyNetworkData(reading("WCDMA", "rssi", -80, "activeset_ecio", -8,
				"activeset_rscp", -95, "tx_power", 20, "bler", 1.0f));
		// No rscp here: tx 15 counts for tx power alone.
		report.applyNetworkData(reading("WCDMA", "tx_power", 15));
		// updateRecords runs after all readings and before the build, as it does in every test.
		report.updateRecords();
		report.timing.version = 3;
		report.timing.frameNumber = 0x01020304;
		report.timing.sessionId = 77;
		ByteBuffer p = build(report, "Cell-W");

		assertHeader(p, 6, "Cell-W");
		assertEquals(450, p.getShort(23));
		assertEquals(8, p.get(25));
		// Offset 26 holds the value passed to setSignalStrength. Fed rssi readings do not reach
		// it, so it stays 0.
		assertEquals(0, p.getInt(26));
		assertEquals(10713, p.getShort(30));
		assertEquals(120, p.getShort(32));
		assertEquals(200, p.getShort(34));
		assertEquals(-999, p.getShort(36));
		assertEquals(-999, p.getShort(38));
		// The rssi values -70 and -80 average to -75, sent as -7500. The ecio average of -6.5, the
		// rscp average of -92.5 and the tx power average (10+20+15)/3 = 15 use the same scaling.
		assertEquals(-7500, p.getShort(40));
		assertEquals(-650, p.getShort(42));
		assertEquals(-9250, p.getShort(44));
		assertEquals(1500, p.getShort(46));
		// (10 + 75 - 90) and (20 + 75 - 95) average -2.5.
		assertEquals(-250, p.getShort(48));
		// The bler values 0.5 and 1.0 average to 0.75, which times 100 gives 75.
		assertEquals(75, p.getShort(50));
		assertEquals(0, p.getShort(52));
		assertEquals(3, p.get(54));
		assertEquals(0x01020304, p.getInt(55));
		assertEquals(77, p.getInt(59));
	}

	@Test
	public void lteReport() {
		MeasurementReport report = new MeasurementReport();
		report.applyNetworkData(reading("LTE", "mcc", 450, "mnc", 5, "tac", 4660,
				"earfcn_downlink", 1350, "earfcn_uplink", 19350, "band", 3, "bandwidth", 20,
				"pci", 301, "neighborset_pci", 302, "rssi", -60, "rsrp", -95, "rsrq", -11,
				"tx_power", 12, "sinr", 12.7f, "cqi", 9));
		report.applyNetworkData(reading("LTE", "rssi", -61, "rsrp", -100, "rsrq", -12,
				"tx_power", 8, "sinr", 10.2f, "cqi", 10));
		// No rsrp here: tx 10 counts for tx power alone.
		report.applyNetworkData(reading("LTE", "tx_power", 10));
		report.updateRecords();
		report.timing.version = 4;
		report.timing.frameNumber = 512;
		report.timing.sessionId = 0x0A0B0C0D;
		ByteBuffer p = build(report, "Cell-L");

		assertHeader(p, 10, "Cell-L");
		assertEquals(450, p.getShort(23));
		assertEquals(5, p.get(25));
		assertEquals(4660, p.getShort(26));
		assertEquals(1350, p.getShort(28));
		assertEquals(19350, p.getShort(30));
		assertEquals(3, p.getShort(32));
		assertEquals(20, p.getShort(34));
		assertEquals(0, p.getInt(36));
		assertEquals(301, p.getShort(40));
		// The rssi average of -60.5, the rsrp average of -97.5 and the rsrq average of -11.5 are
		// each multiplied by 100. Tx power averages 12, 8 and 10 to 10.
		assertEquals(-6050, p.getShort(42));
		assertEquals(-9750, p.getShort(44));
		assertEquals(-1150, p.getShort(46));
		assertEquals(1000, p.getShort(48));
		// (12 + 75 - 95) and (8 + 75 - 100) average -12.5.
		assertEquals(-1250, p.getShort(50));
		// sinr fractions are dropped: 12 and 10.
		assertEquals(1100, p.getShort(52));
		assertEquals(302, p.getShort(54));
		// The cqi values 9 and 10 average to 9.5, sent as 950.
		assertEquals(950, p.getShort(56));
		assertEquals(4, p.get(58));
		assertEquals(512, p.getInt(59));
		assertEquals(0x0A0B0C0D, p.getInt(63));
	}

	@Test
	public void signalStrengthStandsInTheCurrentModesRssi() {
		MeasurementReport wcdma = new MeasurementReport();
		wcdma.applyNetworkData(reading("WCDMA"));
		wcdma.setSignalStrength(-71);
		wcdma.updateRecords();
		// The same setter lands at offset 26 in the WCDMA layout and at offset 36 in the LTE
		// layout.
		assertEquals(-71, build(wcdma, "").getInt(26));

		MeasurementReport lte = new MeasurementReport();
		lte.applyNetworkData(reading("LTE"));
		lte.setSignalStrength(-66);
		lte.updateRecords();
		assertEquals(-66, build(lte, "").getInt(36));
	}

	@Test
	public void positionUnits() {
		MeasurementReport report = new MeasurementReport();
		// 90 degrees and 180 degrees map to 2^24 and 2^25, so both axes use 2^24/90, about
		// 186413.5 units per degree.
		assertEquals(16777216, report.latitudeToUnits(90));
		assertEquals(33554432, report.longitudeToUnits(180));
		// -186413.5 truncates toward zero.
		assertEquals(-186413, report.latitudeToUnits(-1));
		assertEquals(-186413, report.longitudeToUnits(-1));
	}

	@Test
	public void ignoredInputAndAnotherModeLeaveTheReportAlone() {
		MeasurementReport report = new MeasurementReport();
		// None of these inputs may change the state fed so far: null, a non-map, a map without
		// network_mode, a null value, or an LTE map after a WCDMA one.
		report.applyNetworkData(null);
		report.applyNetworkData("WCDMA");
		Map<String,Object> noMode = reading("WCDMA", "rssi", -50);
		noMode.remove("network_mode");
		report.applyNetworkData(noMode);
		report.applyNetworkData(reading("WCDMA", "mcc", 450, "rssi", null));
		report.applyNetworkData(reading("LTE", "mcc", 300, "rssi", -40));
		report.updateRecords();
		ByteBuffer p = build(report, "");

		assertEquals(6, p.get(3));
		assertEquals(450, p.getShort(23));
		// 9900 is the empty RunningAverage value of 99 times 100, so neither the null rssi nor the
		// LTE -40 was counted.
		assertEquals(9900, p.getShort(40));
	}

	@Test
	public void reportFedNothingTakesTheLteLayoutWithEmptyValues() {
		MeasurementReport report = new MeasurementReport();
		report.updateRecords();
		ByteBuffer p = build(report, "");

		// An unfed report expects -999 at offsets 40 and 54, the pci slots of the LTE layout, and
		// 9900 in each averaged slot.
		assertEquals(6, p.get(3));
		assertEquals(-999, p.getShort(40));
		assertEquals(-999, p.getShort(54));
		for (int offset : new int[] { 42, 44, 46, 48, 50, 52, 56 }) {
			assertEquals(9900, p.getShort(offset));
		}
	}

	@Test
	public void zeroPayloadByteIsFlaggedAndSentAs7D() {
		CellInfo cell = new CellInfo();
		cell.radioType = 0;
		// A radio type of 0 puts a zero at payload byte 1.
		byte[] packet = new MeasurementReport().buildPacket(cell);
		// Payload byte 1, the radio type, is zero: bitmap byte 0, mask 0x20.
		assertEquals(0x20, packet[0] & 0x20);
		assertEquals(0x7D, packet[11]);
		// Payload byte 0 (0x29) is not flagged.
		assertEquals(0, packet[0] & 0x40);
		assertEquals(0x29, packet[10]);
	}
}
