/*
 * Writes info-level log lines through android.util.Log, under the app's fixed tag unless a tag is
 * given.
 */
package com.meldatro.andr.lib.common;

import android.util.Log;

public class LogTM {
	public static final String TAG = "com.meldatro.doctor.andr";

	public static void I(String msg) {
		I(TAG, msg);
	}

	public static void I(String tag, String msg) {
		Log.i(tag, msg);
	}
}
