/*
 * Starts and stops a service that, once running, only logs its creation and destruction. Both
 * static helpers check AssistGate.isEnabled, then pass an explicit intent built on the application
 * context to SystemUtils, which logs failures instead of throwing.
 */
package net.vallara.autopilot.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import net.vallara.autopilot.util.SystemUtils;
import net.vallara.autopilot.util.TraceLog;

/**
 * <br> Description: A service that does no work of its own; it is only started and stopped.
 */
public class AutopilotAssistService extends Service
{

    public static void startAssistService(Context context)
    {
        if (AssistGate.isEnabled(context))
        {
            Intent intent = new Intent(context.getApplicationContext(), AutopilotAssistService.class);
            SystemUtils.startServiceSafely(context.getApplicationContext(), intent);
        }
    }

    public static void stopAssistService(Context context)
    {
        // If the gate reports false at stop time, a service started earlier keeps running.
        if (AssistGate.isEnabled(context))
        {
            Intent intent = new Intent(context.getApplicationContext(), AutopilotAssistService.class);
            SystemUtils.stopServiceSafely(context.getApplicationContext(), intent);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        TraceLog.logMultiline("onCreate ------- >>> AutopilotAssistService");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // If the process is killed after this returns, the system recreates the service and
        // redelivers the last intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        TraceLog.logMultiline("AutopilotAssistService ------------- >>> onDestroy");
    }
}
