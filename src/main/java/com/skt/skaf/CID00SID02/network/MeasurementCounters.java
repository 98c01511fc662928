/*
 * Groups per-metric sample counts with a link back to the report that created it.
 */
package com.skt.skaf.CID00SID02.network;

class MeasurementCounters {
	final MeasurementReport owner;
	int rssiCount;
	int rsrpCount;
	int rsrqCount;
	int txPowerCount;
	int sinrCount;
	int cqiCount;
	MeasurementCounters(MeasurementReport owner) {
		this.owner = owner;
	}
}
