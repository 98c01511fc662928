/*
 * Per-cell display data whose strings start empty, so the header encoder can always read the
 * label's bytes.
 */
package com.skt.skaf.CID00SID02.network;

public class CellInfo {
	public int sequence;
	public byte radioType;
	public byte quality;
	public byte priority;
	public String operatorName;
	public String label;
	public byte signalLevel;
	public CellInfo() {
		operatorName = "";
		label = "";
	}
}
