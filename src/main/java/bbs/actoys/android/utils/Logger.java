package bbs.actoys.android.utils;

import android.util.Log;

/**
 * android.util.Log with a default tag for callers that pass none.
 */
public class Logger {

	private static final String TAG = "actoys";

	public static void logD(String tag, String msg) {
		Log.d(tag(tag), msg);
	}

	public static void logI(String tag, String msg) {
		Log.i(tag(tag), msg);
	}

	public static void logE(String tag, String msg) {
		Log.e(tag(tag), msg);
	}

	private static String tag(String tag) {
		// A null or empty tag falls back to "actoys".
		return AppUtils.isEmpty(tag) ? TAG : tag;
	}
}
