/*
 * Writes a log line at the given priority, then a second line naming the class, method, file and
 * line of the code that called e, i, v or w.
 */
package me.ralratia.sticky.common;

import android.util.Log;

public class LogPlus {

	public static String TAG = LogPlus.class.getSimpleName();

	public static final void log(int priority, String tag, String msg,
			Throwable t) {
		Log.println(priority, tag, msg);

		// 呼び出し元の位置を出力する
		int i = 0;
		// The Throwable is created inside e, i, v or w, so frame 0 is that method and frame 1 is
		// its caller, the one printed.
		for (StackTraceElement ste : t.getStackTrace()) {
			if (i == 1) {
				Log.println(priority, tag, "at " + ste.getClassName() + "."
						+ ste.getMethodName() + "(" + ste.getFileName() + ":"
						+ ste.getLineNumber() + ")");
				break;
			}
			i++;
		}
	}

	public static final void e(String msg) {
		log(Log.ERROR, TAG, msg, new Throwable());
	}

	public static final void i(String msg) {
		log(Log.INFO, TAG, msg, new Throwable());
	}

	public static final void v(String msg) {
		log(Log.VERBOSE, TAG, msg, new Throwable());
	}

	public static final void w(String msg) {
		log(Log.WARN, TAG, msg, new Throwable());
	}

}
