/*
 * Keeps a float sum and a count, ignores samples equal to 99 and reports 99 when empty, so 99 also
 * serves as the no-data value in the records. Samples of 1 and 2 average to 1.5, and setValues(4,
 * 10) gives 2.5.
 */
package com.skt.skaf.CID00SID02.network;

public class RunningAverage {
	public int sampleCount;
	public float sum;
	public static final int INVALID_VALUE = 99;
	public RunningAverage() {
		reset();
	}
	public void reset() {
		sampleCount = 0;
		sum = 0;
	}
	public void addSample(float sample) {
		if (sample == INVALID_VALUE) {
			return;
		}
		sampleCount++;
		sum += sample;
	}
	public void setValues(int count, float total) {
		sampleCount = count;
		sum = total;
	}
	public float average() {
		return sampleCount == 0 ? INVALID_VALUE : sum / sampleCount;
	}
}
