package com.ralverel.dialer.ckslib;

import android.util.Log;

import com.component.CkslibraryEnum;

/**
 * Debug log of the engine's session, kept until the dialer exits.
 */
public class CksLogger {
	private static final StringBuffer mLog = new StringBuffer();

	public static void printDebug(CkslibraryEnum state, String tag, String msg) {
		String line = "[" + state + "] " + tag + ": " + msg;
		mLog.append(line).append('\n');
		Log.d("CksLogger", line);
	}

	public static void clearLog() {
		mLog.setLength(0);
	}
}
