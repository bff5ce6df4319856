package it.evec.jarvis.utility;

import android.util.Log;

/**
 * The app's log: each call goes to android.util.Log with the same tag and message.
 */
public final class Logger {

	private Logger() {
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
