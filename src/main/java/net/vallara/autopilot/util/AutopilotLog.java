/*
 * Every log call funnels into printLog, which checks one static switch that starts false, so
 * nothing reaches Logcat until setEnabled(true). setDebugConfig does not touch that switch; it
 * packs three flags into a Bundle and sends them to AutopilotProvider through ProviderClient.
 */
package net.vallara.autopilot.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import net.vallara.autopilot.core.AutopilotProvider;

/**
 * <br> Description: Log wrapper that prints only when enabled; also sends debug settings to the provider.
 */
public class AutopilotLog
{
	private static boolean enabled = false;

	/**
	 * Verbose messages are written at DEBUG priority, not VERBOSE.
	 */
	public static void logVerbose(String tag, String msg)
	{
		printLog(Log.DEBUG, tag, msg);
	}

	public static void logWarn(String tag, String msg)
	{
		printLog(Log.WARN, tag, msg);
	}

	public static void logError(String tag, String msg)
	{
		printLog(Log.ERROR, tag, msg);
	}

	public static void logVerbose(String msg)
	{
		printLog(Log.DEBUG, null, msg);
	}

	public static void logError(String msg)
	{
		printLog(Log.ERROR, null, msg);
	}

	public static void setEnabled(boolean enabled)
	{
		AutopilotLog.enabled = enabled;
	}

	private static void printLog(int priority, String tag, String msg)
	{
		if (enabled)
		{
			Log.println(priority, tag, msg);
		}
	}

	public static void setDebugConfig(Context context, boolean enableLog, boolean enableJsonFormat, boolean crashInDebug)
	{
		Bundle transArgs = new Bundle();
		transArgs.putBoolean("EXTRA_KEY_ENABLE_LOG", enableLog);
		transArgs.putBoolean("EXTRA_KEY_ENABLE_JSON_FORMAT", enableJsonFormat);
		transArgs.putBoolean("EXTRA_KEY_CRASH_IN_DEBUG", crashInDebug);
		// Runs on the calling thread through ProviderClient's retries, and the returned Bundle is
		// ignored.
		ProviderClient.callProvider(context, AutopilotProvider.getAuthority(context), "CALL_SET_DEBUG_CONFIG", null, transArgs);
	}

}
