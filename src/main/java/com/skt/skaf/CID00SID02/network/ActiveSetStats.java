package com.skt.skaf.CID00SID02.network;

/**
 * Holds a reference to its owning report; the averaged WCDMA active set readings.
 */
class ActiveSetStats {
	final MeasurementReport owner;
	RunningAverage rssi = new RunningAverage();
	RunningAverage ecio = new RunningAverage();
	RunningAverage rscp = new RunningAverage();
	RunningAverage txPower = new RunningAverage();
	RunningAverage txPowerAdjusted = new RunningAverage();
	RunningAverage bler = new RunningAverage();
	ActiveSetStats(MeasurementReport owner) {
		this.owner = owner;
	}
}
