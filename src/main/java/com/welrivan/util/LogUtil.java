/*
 * Wraps android.util.Log; i logs any object through String.valueOf, so null shows as "null".
 */
package com.welrivan.util;

import android.util.Log;

public class LogUtil {

	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
