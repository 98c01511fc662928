/*
 * Identity fields and ×100-scaled active-set averages for one WCDMA cell; -999 marks unset
 * scrambling codes and spares, and 99 marks missing measurements.
 */
package com.skt.skaf.CID00SID02.network;

public class WcdmaCellRecord {
	short mcc;
	byte mnc;
	short downlinkChannel;
	short spare;
	int rssi = 0;
	short activesetPsc = -999;
	short neighborsetPsc = -999;
	short spareA = -999;
	short spareB = -999;
	short activesetRssi = 99;
	short activesetEcio = 99;
	short activesetRscp = 99;
	short activesetTxPower = 99;
	short activesetTxPowerAdjusted = 99;
	short activesetBler = 99;
}
