/*
 * Stand-in for the logger of the separate echo-cancellation library, which no registry serves:
 * only the one method that this library calls, logging through android.util.Log.
 */
package com.android.aec.util;

import android.util.Log;

public class LogUtil {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
