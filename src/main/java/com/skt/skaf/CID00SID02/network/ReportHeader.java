/*
 * Staging fields for one encoded header; encodeHeader fills the six timestamp bytes and replaces
 * the label array with the cell label's bytes.
 */
package com.skt.skaf.CID00SID02.network;

class ReportHeader {
	final MeasurementReport owner;
	byte messageType;
	byte radioType;
	byte quality;
	byte technology;
	byte [] timestamp;
	byte [] label;
	ReportHeader(MeasurementReport owner) {
		this.owner = owner;
		timestamp = new byte[6];
		label = new byte[MeasurementReport.LABEL_SIZE];
	}
}
