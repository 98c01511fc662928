package com.skt.skaf.CID00SID02;

/**
 * The project's own log: each message goes to standard error as one line, whatever its level.
 */
public class Logger {
	public static void log(int level, String message) {
		System.err.println(message);
	}
}
