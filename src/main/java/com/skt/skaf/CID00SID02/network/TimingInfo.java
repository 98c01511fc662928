/*
 * Caller-set trailer values appended after each record: one byte, then two big-endian ints.
 */
package com.skt.skaf.CID00SID02.network;

public class TimingInfo {
	public byte version;
	public int frameNumber;
	public int sessionId;
}
