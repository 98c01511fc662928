/*
 * Drives a MeasurementReport from start to end, in the same order the tests use. Readings go in
 * through applyNetworkData, then setSignalStrength and updateRecords run, the public timing fields
 * are filled, and only then is buildPacket called with a CellInfo. The packet's length and
 * lowercase hex are printed, followed by two position conversions.
 */
import com.skt.skaf.CID00SID02.network.CellInfo;
import com.skt.skaf.CID00SID02.network.MeasurementReport;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the caller: feeds two LTE readings, builds the packet and prints it in hex, then converts
 * one position.
 */
public class ReportExample {
	public static void main(String[] args) {
		MeasurementReport report = new MeasurementReport();
		// Each row is one sample of rsrp, rsrq and tx power, in that column order; every other
		// entry is identical in both maps.
		int[][] readings = { { -95, -11, 12 }, { -99, -13, 10 } };
		for (int[] r : readings) {
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("network_mode", MeasurementReport.MODE_LTE);
			data.put("mcc", 450);
			data.put("mnc", 5);
			data.put("tac", 4660);
			data.put("earfcn_downlink", 1350);
			data.put("earfcn_uplink", 19350);
			data.put("band", 3);
			data.put("bandwidth", 20);
			data.put("pci", 301);
			data.put("neighborset_pci", 302);
			data.put("rssi", -65);
			data.put("rsrp", r[0]);
			data.put("rsrq", r[1]);
			data.put("tx_power", r[2]);
			data.put("sinr", 14.5f);
			data.put("cqi", 9);
			report.applyNetworkData(data);
		}
		// The tests read this setter's value back from the packet as a four-byte int; it does not
		// come from the fed rssi.
		report.setSignalStrength(-67);
		report.updateRecords();
		report.timing.version = 1;
		report.timing.frameNumber = 1024;
		report.timing.sessionId = 77;

		CellInfo cell = new CellInfo();
		cell.radioType = 2;
		cell.quality = 3;
		cell.label = "Seoul-1";
		byte[] packet = report.buildPacket(cell);
		StringBuilder hex = new StringBuilder();
		for (byte b : packet) {
			// Formatter adds 256 to a negative byte, so -1 prints as ff and every byte gives
			// exactly two hex digits.
			hex.append(String.format("%02x", b));
		}
		System.out.println(packet.length + " bytes: " + hex);
		System.out.println("latitude 37.5665 -> " + report.latitudeToUnits(37.5665));
		System.out.println("longitude 126.978 -> " + report.longitudeToUnits(126.978));
	}
}
