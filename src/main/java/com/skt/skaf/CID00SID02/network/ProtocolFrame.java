/*
 * Holds framing fields and a six-byte address array, linked to the owning report.
 */
package com.skt.skaf.CID00SID02.network;

class ProtocolFrame {
	final MeasurementReport owner;
	short length;
	byte type;
	short sequence;
	short checksum;
	byte [] address;
	ProtocolFrame(MeasurementReport owner) {
		this.owner = owner;
		address = new byte[6];
	}
}
