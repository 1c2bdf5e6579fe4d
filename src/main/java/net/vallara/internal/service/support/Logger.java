/*
 * Writes Android log lines tagged "AcbService" or "AcbService-" plus a suffix. The static helpers
 * check the app's debuggable flag through ServiceUtils on every call, while an instance fixes its
 * enabled flag at construction.
 */
package net.vallara.internal.service.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class Logger {
	private final boolean enabled;
	private final String tag;

	/**
	 * Logs at DEBUG priority, not INFO, with no tag suffix.
	 */
	public static void info(Context context, String message) {
		printLog(context, Log.DEBUG, null, message);
	}

	public static void warn(Context context, String message) {
		printLog(context, Log.WARN, null, message);
	}

	public static void error(Context context, String message) {
		printLog(context, Log.ERROR, null, message);
	}

	private static void printLog(Context context, int priority, String tag, String message) {
		if (!ServiceUtils.isDebuggable(context)) {
			return;
		}
		if (TextUtils.isEmpty(tag)) {
			tag = "AcbService";
		} else {
			tag = "AcbService-" + tag;
		}
		Log.println(priority, tag, message);
	}

	public Logger(Context context, String tagSuffix) {
		enabled = ServiceUtils.isDebuggable(context);
		tag = TextUtils.isEmpty(tagSuffix) ? "AcbService" : ("AcbService-" + tagSuffix);
	}

	public Logger(String tagSuffix) {
		enabled = true;
		tag = TextUtils.isEmpty(tagSuffix) ? "AcbService" : ("AcbService-" + tagSuffix);
	}

	/**
	 * Joins the arguments with single spaces, so log("id", 3) prints "id 3".
	 */
	public void log(Object... args) {
		if (enabled && args != null) {
			Log.println(Log.DEBUG, tag, TextUtils.join(" ", args));
		}
	}
}
