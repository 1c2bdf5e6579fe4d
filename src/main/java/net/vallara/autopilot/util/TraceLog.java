/*
 * Debug logging helpers that write to Logcat under one shared tag, prefixing messages with the
 * caller's file, method and line from a fresh stack trace. The shared lastFileName lets
 * logFullStack blank out a repeated file name. startTiming and endTiming share two nanosecond
 * clocks: startTiming resets both, and each endTiming reports the time since the previous mark and
 * since the start.
 */
package net.vallara.autopilot.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TraceLog
{

	public static String tag = "LibAutopilot";
	/**
	 * Gates the Logcat output of the logging and timing methods; the assert methods still pass
	 * messages to AutopilotLog, which has its own switch, and may still throw.
	 */
	public static boolean enabled = true;
	public static boolean assertEnabled = true;
	public static boolean stackEnabled = true;

	public static void assertFail(Context context, String assertDesc)
	{
		AutopilotLog.logError("LibAutoPilot " + "assertDesc:" + assertDesc);
		logFullStack("assertDesc:" + assertDesc);
		if (SystemUtils.isDebuggable(context) && assertEnabled)
		{
			throw new AssertionError(assertDesc);
		}
	}

	public static void assertCondition(Context context, boolean fact, String assertDesc)
	{
		if (!fact)
		{
			AutopilotLog.logError("LibAutoPilot " + "assertDesc:" + assertDesc);
			logFullStack("assertDesc:" + assertDesc);
			if (SystemUtils.isDebuggable(context) && assertEnabled)
			{
				throw new AssertionError(assertDesc);
			}
		}
	}

	public static void logStack(String info)
	{
		if (!enabled)
			return;

		try
		{
			// Index 1 is the frame of the method that called logStack, since index 0 is logStack
			// itself.
			StackTraceElement e = new Throwable().getStackTrace()[1];
			String fileName = lastFileName = e.getFileName();
			Log.d(tag, " ");
			Log.d(tag, " ");
			Log.d(tag, " ");
			Log.d(tag, " ");
			Log.d(tag, String.format("-----========[%s][%s]%s[%s]==========----------------------------------", fileName, e.getMethodName(), e.getLineNumber(), info));
			Log.d(tag, " ");
			Log.d(tag, " ");
			Log.d(tag, " ");
		} catch (Exception exp)
		{
			Log.d(tag, " ");
			Log.d(tag, " ");
			Log.d(tag, " ");
			Log.d(tag, " ");
			Log.d(tag, "-----==================----------------------------------");
			Log.d(tag, " ");
			Log.d(tag, " ");
			Log.d(tag, " ");
		}
	}

	public static void logMultiline(String info)
	{
		if (!enabled)
			return;

		try
		{
			StackTraceElement e = new Throwable().getStackTrace()[1];
			String fileName = e.getFileName();
			lastFileName = fileName;


			// Null info throws here and ends in the catch, which logs "--[null]"; a message
			// without newlines yields one element and prints on a single line with its location.
			String[] infoArray = info.split("\\n");
			if (infoArray.length == 1)
				Log.d(tag, String.format("%s[%s]%s[%s]", fileName, e.getMethodName(), e.getLineNumber(), info));
			else if (infoArray.length > 1)
			{

				Log.d(tag, String.format("%s[%s]%s[%s]", fileName, e.getMethodName(), e.getLineNumber(),
						"-----------------------------------------------------------------------------------------"));
				for (String subLine : infoArray)
					Log.d(tag, String.format("    %s", subLine));
				Log.d(tag, String.format("%s[%s]%s[%s]", fileName, e.getMethodName(), e.getLineNumber(),
						"-----------------------------------------------------------------------------------------"));

			}


		} catch (Exception exp)
		{
			Log.d(tag, String.format("--[%s]", info));
		}
	}

	static String lastFileName = "";

	public static void logFullStack(String info)
	{
		if (!enabled)
			return;

		try
		{
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			StackTraceElement e = stackTrace[1];
			String fileName = e.getFileName();
			// When the caller is in the same file as the previous log, its name is replaced by
			// that many spaces so consecutive stacks line up.
			if (!TextUtils.isEmpty(fileName) && fileName.equalsIgnoreCase(lastFileName))
			{
				fileName = spaces(lastFileName.length());
			} else
			{
				lastFileName = fileName;
			}

			Log.d(tag, info + " " + String.format("--%s[%s]%s[%s]", fileName, e.getMethodName(), e.getLineNumber(), info));

			// Starts at index 2 to skip logFullStack and its direct caller, which is already
			// printed above, and lists every frame further up.
			for (int i = 2; i < stackTrace.length; i++)
			{
				StackTraceElement se = stackTrace[i];
				String tip = spaces((lastFileName + "-- ").length()) + se.getFileName();
				Log.d(tag, info + " " + String.format("%s[%s]%s", tip, se.getMethodName(), se.getLineNumber()));
			}

			Log.d(tag, info + " " + String.format("-- stack end!!--length:[%s]", stackTrace.length - 1));
		} catch (Exception exp)
		{
			Log.d(tag, String.format("--[%s]", info));
		}
	}

	static long startNanos = System.nanoTime();
	static long lastNanos = System.nanoTime();

	/**
	 * Width that endTiming pads its location text to, so the timing figures line up in one column.
	 */
	static int lineWidth = 130;

	public static void startTiming(String info)
	{
		//保留运行记录
		startNanos = System.nanoTime();
		// Both clocks are reset before the enabled check, so timing stays correct even while
		// logging is off.
		lastNanos = startNanos;

		if (!enabled)
			return;

		try
		{
			StackTraceElement e = new Throwable().getStackTrace()[1];
			String fileName = lastFileName = e.getFileName();
			Log.d(tag, String.format("--%s[%s]%s[%s]", fileName, e.getMethodName(), e.getLineNumber(), "StartTiming ===================== " + info));
		} catch (Exception exp)
		{
			Log.d(tag, String.format("--" + "StartTiming..."));
		}
	}

	public static float endTiming(String info)
	{
		//计时. 保留上一次时间.
		//计时必须在在打印控制前. 不然就不准了.

		float cost = ((int) ((System.nanoTime() - lastNanos) / 1000.0F / 1000.0F * 100.0F) / 100.0F);
		// Two decimals are kept by truncation, e.g. 12,345,678 ns gives 12.345678 ms, times 100 is
		// 1234.5678, cut to 1234, then 12.34 ms.
		lastNanos = System.nanoTime();
		// Counts from the last startTiming, or from class load if startTiming was never called.
		float costAll = ((int) ((lastNanos - startNanos) / 1000.0F / 1000.0F * 100.0F) / 100.0F);

		if (!enabled)
			return costAll;

		try
		{
			StackTraceElement e = new Throwable().getStackTrace()[1];
			String msg = String.format("      %s[%s] %s [%s] --> ", lastFileName = e.getFileName(), e.getMethodName(), e.getLineNumber(), info);
			Log.d(tag, String.format("%-" + lineWidth + "s in %-10s ms,  total: %-10s ms", msg, cost, costAll));
		} catch (Exception exp)
		{
			String msg = String.format("-- in %-10s ms,  total: %-10s ms", cost, costAll);
			Log.d(tag, msg);
		}
		return costAll;
	}

	private static String spaces(int numSpaces)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < numSpaces; i++)
			builder.append(" ");
		return builder.toString();
	}
}
