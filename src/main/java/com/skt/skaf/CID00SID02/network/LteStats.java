package com.skt.skaf.CID00SID02.network;

/**
 * Holds a reference to its owning report; the averaged LTE readings.
 */
class LteStats {
	final MeasurementReport owner;
	RunningAverage rssi = new RunningAverage();
	RunningAverage rsrp = new RunningAverage();
	RunningAverage rsrq = new RunningAverage();
	RunningAverage txPower = new RunningAverage();
	RunningAverage txPowerAdjusted = new RunningAverage();
	RunningAverage sinr = new RunningAverage();
	RunningAverage cqi = new RunningAverage();
	LteStats(MeasurementReport owner) {
		this.owner = owner;
	}
}
