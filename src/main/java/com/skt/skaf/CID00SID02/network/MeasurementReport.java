/*
 * Collects WCDMA or LTE measurement maps, averages their samples and encodes the result as a fixed
 * 80-byte packet. applyNetworkData fixes the network mode from the first map, stores identity
 * values in a cell record and feeds measurements into per-metric averages. updateRecords copies
 * those into the public output records, scaling each average by 100. buildPacket then encodes only
 * the output records, so updateRecords must run before it for current values to appear. The frame
 * is a 23-byte header, a 45-byte record and two zero bytes, prefixed by a 10-byte bitmap that
 * marks escaped zero bytes.
 */
package com.skt.skaf.CID00SID02.network;

import com.skt.skaf.CID00SID02.Logger;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Map;

public class MeasurementReport {
	
	/**
	 * Four single bytes, six timestamp bytes and a 13-byte label add up to 23.
	 */
	public static final int CELL_HEADER_SIZE = 23;
	/**
	 * The LTE layout fills 44 bytes and the WCDMA layout 40, so the rest of the block stays zero.
	 */
	public static final int WCDMA_BLOCK_SIZE = 45;
	public static final String MODE_WCDMA = "WCDMA";
	public static final String MODE_LTE = "LTE";
	private String networkMode;
	
	public static final int LABEL_SIZE = 13;
	public static final int LTE_TECHNOLOGY = 10;
	public static final int WCDMA_TECHNOLOGY = 6;
	
	/**
	 * Every byte has its high bit set, so no bitmap byte can be zero; the loop in buildPacket sets
	 * only the low seven bits.
	 */
	final public static byte[] BITMAP_INIT = { (byte)0x80,(byte)0x80,(byte)0x80,(byte)0x80,(byte)0x80,(byte)0x80,(byte)0x80,(byte)0x80,(byte)0x80,(byte)0x80 };
	/**
	 * 23 header bytes, 45 record bytes and 2 trailing zero bytes.
	 */
	public static final int PAYLOAD_SIZE = 70;
	/**
	 * 10 bitmap bytes followed by the 70-byte payload.
	 */
	public static final int PACKET_SIZE = 80;
	public static final int MESSAGE_TYPE = 0x29;
	private MeasurementCounters counters;
	/**
	 * Latest raw identity values taken from input maps; updateRecords copies them into the public
	 * output records.
	 */
	private WcdmaCellRecord wcdmaCell;
	private LteCellRecord lteCell;
	/**
	 * Per-metric averages fed by applyNetworkData and read by updateRecords.
	 */
	private ActiveSetStats activeSet;
	private LteStats lteStats;

	/**
	 * Snapshot that encodeRecord reads; only updateRecords refreshes it from the raw records and
	 * averages.
	 */
	public WcdmaCellRecord wcdmaOutput;
	public LteCellRecord lteOutput;
	
	/**
	 * Set by the caller; its version byte and two ints end every record.
	 */
	public TimingInfo timing;
	
	public MeasurementReport() {
		networkMode = "";
		counters = new MeasurementCounters(this);
		wcdmaCell = new WcdmaCellRecord();
		lteCell = new LteCellRecord();
		activeSet = new ActiveSetStats(this);
		lteStats = new LteStats(this);
		wcdmaOutput = new WcdmaCellRecord();
		lteOutput = new LteCellRecord();
	
		timing = new TimingInfo();
	}
	
	/**
	 * Writes the output record for the current mode in big-endian order, then the timing values,
	 * into a 45-byte buffer whose unused tail stays zero.
	 */
	private ByteBuffer encodeRecord() {
		ByteBuffer proto = ByteBuffer.allocate(WCDMA_BLOCK_SIZE);
		
		// Any mode other than WCDMA, including the empty mode before the first map, takes the LTE
		// layout.
		if (!MODE_WCDMA.equals(networkMode)) {
		proto.putShort(lteOutput.mcc);
		proto.put(lteOutput.mnc);
		proto.putShort(lteOutput.tac);
		proto.putShort(lteOutput.earfcnDownlink);
		proto.putShort(lteOutput.earfcnUplink);
		proto.putShort(lteOutput.band);
		proto.putShort(lteOutput.bandwidth);
		proto.putInt(lteOutput.rssi);
		proto.putShort(lteOutput.pci);
		proto.putShort(lteOutput.rssiSample);
		proto.putShort(lteOutput.rsrp);
		proto.putShort(lteOutput.rsrq);
		proto.putShort(lteOutput.txPower);
		proto.putShort(lteOutput.txPowerAdjusted);
		proto.putShort(lteOutput.sinr);
		proto.putShort(lteOutput.neighborsetPci);
		proto.putShort(lteOutput.cqi);
		}
		else {
		//mcc+mnc
		proto.putShort(wcdmaOutput.mcc);
		proto.put(wcdmaOutput.mnc);
		proto.putInt(wcdmaOutput.rssi);
		proto.putShort(wcdmaOutput.downlinkChannel);
		proto.putShort(wcdmaOutput.activesetPsc);
		proto.putShort(wcdmaOutput.neighborsetPsc);
		proto.putShort(wcdmaOutput.spareA);
		proto.putShort(wcdmaOutput.spareB);				
		proto.putShort(wcdmaOutput.activesetRssi);
		proto.putShort(wcdmaOutput.activesetEcio);
		proto.putShort(wcdmaOutput.activesetRscp);
		proto.putShort(wcdmaOutput.activesetTxPower);	
		proto.putShort(wcdmaOutput.activesetTxPowerAdjusted);	
		proto.putShort(wcdmaOutput.activesetBler);
		proto.putShort(wcdmaOutput.spare);
		}
		proto.put(timing.version);
		proto.putInt(timing.frameNumber);
		proto.putInt(timing.sessionId);
		return proto;
	}
	
	/**
	 * Builds the 23-byte header from the cell's radio type, quality and label plus the current
	 * local time.
	 */
	private ByteBuffer encodeHeader(CellInfo cell) {
		ByteBuffer header = ByteBuffer.allocate(CELL_HEADER_SIZE);

		Calendar cal = Calendar.getInstance();
		// Calendar.HOUR runs 0 to 11, so adding 12 after noon gives 0 to 23; for example, 3 PM
		// gives 15.
		int hours = cal.get(Calendar.HOUR);	
		if (cal.get(Calendar.AM_PM) == Calendar.PM) {
			hours = hours + 12;
		}
		
		ReportHeader reportHeader = new ReportHeader(this);
		reportHeader.messageType = MESSAGE_TYPE;
		reportHeader.radioType = cell.radioType;
		reportHeader.quality = cell.quality;
		// Only the exact LTE mode gives 10; WCDMA and the empty mode both give 6.
		reportHeader.technology = (byte) (networkMode.equals(MODE_LTE) ?LTE_TECHNOLOGY : WCDMA_TECHNOLOGY);
		// The year is stored as an offset from 1900, and the month gets 1 added because Calendar
		// months start at zero.
		reportHeader.timestamp[0] = (byte)(cal.get(Calendar.YEAR) - 1900);
		reportHeader.timestamp[1] = (byte)(cal.get(Calendar.MONTH) + 1);
		reportHeader.timestamp[2] = (byte)cal.get(Calendar.DATE);	
		reportHeader.timestamp[3] = (byte)hours;
		reportHeader.timestamp[4] = (byte)cal.get(Calendar.MINUTE);
		reportHeader.timestamp[5] = (byte)cal.get(Calendar.SECOND);
		
		// The label must encode to at most 13 bytes with the platform charset, or the put below
		// overflows the 23-byte buffer; shorter labels leave zero padding.
		reportHeader.label = cell.label.getBytes();
	
		header.put(reportHeader.messageType);
		header.put(reportHeader.radioType);
		
		header.put(reportHeader.quality);
		header.put(reportHeader.technology);	
		header.put(reportHeader.timestamp);
		header.put(reportHeader.label);
	
		return header;
	}
	
	/**
	 * Joins header and record and adds two zero bytes, giving exactly 70 bytes.
	 */
	private ByteBuffer encodeFrame(CellInfo cell) {
		ByteBuffer frame = ByteBuffer.allocate(PAYLOAD_SIZE);

		ByteBuffer header = encodeHeader(cell);
		ByteBuffer record = encodeRecord();
		// array() returns the whole backing array whatever the position, so the zero padding of
		// both parts is copied too.
		frame.put(header.array());
		frame.put(record.array());
		
		frame.put((byte)0x00);
		frame.put((byte)0x00);
		return frame;
	}
	
	/**
	 * Scales degrees by 2^25/180, truncating toward zero; 90 degrees gives 16777216.
	 */
	public int latitudeToUnits(double degrees) {
		return (int)(degrees * Math.pow(2,25) / 180);
	}
	
	/**
	 * Copies raw identity values and scales each average by 100 into a short; the averages are not
	 * reset here, so they keep accumulating across calls.
	 */
	public void updateRecords() {
		Logger.log(3, "\tnetwork = " + networkMode);
		if (MODE_WCDMA.equals(networkMode)) {
		wcdmaOutput.mcc = wcdmaCell.mcc;
		wcdmaOutput.mnc = wcdmaCell.mnc;
		wcdmaOutput.rssi = wcdmaCell.rssi;
		wcdmaOutput.downlinkChannel = wcdmaCell.downlinkChannel;
		wcdmaOutput.activesetPsc = wcdmaCell.activesetPsc;
		wcdmaOutput.neighborsetPsc = wcdmaCell.neighborsetPsc;	
		// Averages of -80 and -90 give -85, stored as -8500; with no samples the average is 99,
		// stored as 9900, and averages beyond about ±327 wrap when cast to short.
		wcdmaOutput.activesetRssi = (short)(activeSet.rssi.average()*100);
		wcdmaOutput.activesetEcio = (short)(activeSet.ecio.average()*100);
		wcdmaOutput.activesetRscp = (short)(activeSet.rscp.average()*100);
		wcdmaOutput.activesetTxPower = (short)(activeSet.txPower.average()*100);
		wcdmaOutput.activesetTxPowerAdjusted = (short)(activeSet.txPowerAdjusted.average()*100);
		wcdmaOutput.activesetBler = (short)(activeSet.bler.average()*100);
		}
		else {
		lteOutput.mcc = lteCell.mcc;
		lteOutput.mnc = lteCell.mnc;
		lteOutput.tac = lteCell.tac;
		
		lteOutput.earfcnDownlink = lteCell.earfcnDownlink;
		lteOutput.earfcnUplink = lteCell.earfcnUplink;
		lteOutput.band = lteCell.band;
		lteOutput.bandwidth = lteCell.bandwidth;
		lteOutput.rssi = lteCell.rssi;
		
		lteOutput.pci = lteCell.pci;
		lteOutput.neighborsetPci = lteCell.neighborsetPci;
		
		lteOutput.rssiSample = (short)(lteStats.rssi.average()*100);
		lteOutput.rsrp = (short)(lteStats.rsrp.average()*100);
		lteOutput.rsrq = (short)(lteStats.rsrq.average()*100);
		lteOutput.txPower = (short)(lteStats.txPower.average()*100);
		lteOutput.txPowerAdjusted = (short)(lteStats.txPowerAdjusted.average()*100);
		lteOutput.sinr = (short)(lteStats.sinr.average()*100);
		lteOutput.cqi = (short)(lteStats.cqi.average()*100);
		}
	}
	
	
	/**
	 * Scales degrees by 2^26/360, the same units per degree as latitude; 180 degrees gives
	 * 33554432.
	 */
	public int longitudeToUnits(double degrees) {
		return (int)(degrees *  Math.pow(2,26) / 360);
	}
	

	
	/**
	 * Sets the cell-level rssi that is encoded as an int; with the mode still empty it goes to the
	 * LTE record.
	 */
	public void setSignalStrength(int level) {
		
		if (MODE_WCDMA.equals(networkMode)) {
		wcdmaCell.rssi = level;
		}
		else {
		 lteCell.rssi = level;	
		}
	}

	/**
	 * Ignores null, non-map input and maps without network_mode.
	 */
	public void applyNetworkData(Object dataObject) {
		if (dataObject == null || (!(dataObject instanceof Map))) {
			return;
		}
		@SuppressWarnings("unchecked")
	 	Map<String,Object> data = (Map<String,Object>)dataObject;
		if (!data.containsKey("network_mode")) {
			return;
		}
		String newMode = (String)data.get("network_mode");
		Logger.log(3, "\tnetwork = " + newMode);
		// The first map's mode is kept, and later maps with a different mode are dropped entirely.
		if (networkMode.length() == 0) {
			networkMode = newMode;
		} 
		else if (!(newMode.equals(networkMode))) {
			return;
		}
		
		// Each present value must be an Integer, except bler and sinr which must be a Float, or
		// the cast throws ClassCastException; null values leave fields unchanged.
		if (MODE_WCDMA.equals(newMode)) {
			
			if (data.containsKey("mcc")) {
				Object o = data.get("mcc");
				if (o != null) {
					wcdmaCell.mcc = ((Integer)o).shortValue();
				}
			}
			
			if (data.containsKey("mnc")) {
				Object o = data.get("mnc");
				if (o != null) {
					wcdmaCell.mnc = ((Integer)o).byteValue();
				}
			}
			
			if (data.containsKey("downlink_channel")) {
				Object o = data.get("downlink_channel");
				if (o != null) {
					wcdmaCell.downlinkChannel = ((Integer)o).shortValue();
				}
			}
			
			if (data.containsKey("rssi")) {
				Object o = data.get("rssi");
				if (o != null) {
					// The map's rssi feeds the average, while the cell record's rssi comes only
					// from setSignalStrength.
					activeSet.rssi.addSample(((Integer)o).intValue());
				}			
			}
			
			if (data.containsKey("activeset_psc")) {
				Object o = data.get("activeset_psc");
				if (o != null) {
					wcdmaCell.activesetPsc = ((Integer)o).shortValue();				
				}
			}
			
			if (data.containsKey("activeset_ecio")) {
				Object o = data.get("activeset_ecio");
				if (o != null) {
					activeSet.ecio.addSample(((Integer)o).intValue());
				}
			}
			
			// Stays -999 when this map has no rscp, and then no adjusted tx power sample is taken.
			int rscp = -999;
			if (data.containsKey("activeset_rscp")) {
				Object o = data.get("activeset_rscp");
				if (o != null) {
					rscp = ((Integer)o).intValue();
					activeSet.rscp.addSample(rscp);
				}
			}
			if (data.containsKey("neighborset_psc")) {
				Object o = data.get("neighborset_psc");
				if (o != null) {
					wcdmaCell.neighborsetPsc = ((Integer)o).shortValue();
				}
			}
			if (data.containsKey("tx_power")) {
				Object o = data.get("tx_power");
				if (o != null) {
					int txpower = ((Integer)o).intValue();
					activeSet.txPower.addSample(txpower);
					if (rscp != -999) {
						// With tx power 10 and rscp -90 the adjusted sample is 10 + 75 - 90 = -5;
						// a result of exactly 99 is dropped by the average.
						activeSet.txPowerAdjusted.addSample( txpower + 75 + rscp ); 
					}
				}
			}
			if (data.containsKey("bler")) {
				Object o = data.get("bler");
				if (o != null) {
					// Bler keeps its fraction, unlike the other WCDMA samples, which are whole
					// numbers.
					activeSet.bler.addSample(((Float)o).floatValue());
				}				
			}
		} 
		else { //LTE
			if (data.containsKey("mcc")) {
				Object o = data.get("mcc");
				if (o != null) {
					lteCell.mcc = ((Integer)o).shortValue();
				}
			}
			if (data.containsKey("mnc")) {
				Object o = data.get("mnc");
				if (o != null) {
					lteCell.mnc = ((Integer)o).byteValue();
				}
			}
			if (data.containsKey("tac")) {
				Object o = data.get("tac");
				if (o != null) {
					lteCell.tac = ((Integer)o).shortValue();
				}
			}
			if (data.containsKey("earfcn_downlink")) {
				Object o = data.get("earfcn_downlink");
				if (o != null) {
					lteCell.earfcnDownlink = ((Integer)o).shortValue();
				}
			}
			if (data.containsKey("earfcn_uplink")) {
				Object o = data.get("earfcn_uplink");
				if (o != null) {
					lteCell.earfcnUplink = ((Integer)o).shortValue();
				}
			}	
			if (data.containsKey("band")) {
				Object o = data.get("band");
				if (o != null) {
					lteCell.band = ((Integer)o).shortValue();
				}
			}
			if (data.containsKey("bandwidth")) {
				Object o = data.get("bandwidth");
				if (o != null) {
					lteCell.bandwidth = ((Integer)o).shortValue();
				}
			}
			
			if (data.containsKey("rssi")) {
				Object o = data.get("rssi");
				if (o != null) {
					lteStats.rssi.addSample(((Integer)o).intValue());				
				}
			}
			
			if (data.containsKey("pci")) {
				Object o = data.get("pci");
				if (o != null) {
					lteCell.pci = ((Integer)o).shortValue();
				}
			}
						
			// Stays -999 when this map has no rsrp, and then no adjusted tx power sample is taken.
			int rsrp = -999;
			if (data.containsKey("rsrp")) {
				Object o = data.get("rsrp");
				if (o != null) {
					rsrp = ((Integer)o).intValue();
					lteStats.rsrp.addSample(rsrp);
				}
			}
			
			if (data.containsKey("rsrq")) {
				Object o = data.get("rsrq");
				if (o != null) {
					lteStats.rsrq.addSample(((Integer)o).intValue());
				}
			}
			if (data.containsKey("neighborset_pci")) {
				Object o = data.get("neighborset_pci");
				if (o != null) {
					lteCell.neighborsetPci = ((Integer)o).shortValue();
				}
			}

			if (data.containsKey("tx_power")) {
				Object o = data.get("tx_power");
				if (o != null) {
					int txpower = ((Integer)o).intValue();
					lteStats.txPower.addSample(txpower);
					if (rsrp != -999) {
						lteStats.txPowerAdjusted.addSample( txpower + 75 + rsrp );
					}
				}
			}
			if (data.containsKey("sinr")) {
				Object o = data.get("sinr");
				if (o != null) {
					// The float is truncated toward zero before averaging, so 12.7 counts as 12.
					lteStats.sinr.addSample(((Float)o).intValue());
				}
			}
			if (data.containsKey("cqi")) {
				Object o = data.get("cqi");
				if (o != null) {
					lteStats.cqi.addSample(((Integer)o).intValue());
				}
			}			
		}
	}
	
	/**
	 * Escapes zero bytes in the 70-byte frame so the payload holds none, and records their
	 * positions in a bitmap placed before it.
	 */
	public byte[] buildPacket(CellInfo cellInfo) {
		byte[] packet = new byte[PACKET_SIZE];
		byte[] bitmap = new byte[10];
		byte[] frame = encodeFrame(cellInfo).array();
		
		System.arraycopy(BITMAP_INIT,0,bitmap,0,10);
		// Payload byte i maps to bitmap byte i/7 and bit 6 - i%7, so ten bitmap bytes cover 70
		// positions.
		for (int i=0; i < PAYLOAD_SIZE; i++) {
			if (frame[i] == 0) {
				// For i = 9 the mask is 0x10 in bitmap byte 1; the two trailing zero bytes at 68
				// and 69 always set the low two bits of bitmap byte 9.
				byte mask = (byte) (1 << (6-(i % 7)));
				int blockPos = i/7;
				//flag bitmap and escape
				bitmap[blockPos] = (byte) (bitmap[blockPos] | mask);
				// XOR with 0x7D turns a zero byte into 0x7D; the bitmap bit tells a reader to
				// restore it.
				frame[i] = (byte) (frame[i] ^ 0x7D);
			}
		}
		
		System.arraycopy(bitmap,0,packet,0,10);
		
		System.arraycopy(frame,0,packet,10,PAYLOAD_SIZE);
		
		return packet;
	}
}
