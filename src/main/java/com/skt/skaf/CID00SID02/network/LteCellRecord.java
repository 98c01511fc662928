/*
 * Identity fields and ×100-scaled averages for one LTE cell; -999 marks unset cell ids and 99
 * marks missing measurements.
 */
package com.skt.skaf.CID00SID02.network;

public class LteCellRecord {
	short mcc;
	byte mnc;
	short tac;
	short earfcnDownlink;
	short earfcnUplink;
	short band;
	short bandwidth;
	int rssi = 0;
	short pci = -999;
	short neighborsetPci = -999;
	short rssiSample = 99;
	short rsrp = 99;
	short rsrq = 99;
	short txPower = 99;
	short txPowerAdjusted = 99;
	short sinr = 99;
	short cqi = 99;
}
