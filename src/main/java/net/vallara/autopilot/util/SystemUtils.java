/*
 * Small Android helpers used across the library: a cached debuggable check, network and
 * process-name queries, handler creation, and service start and stop that log failures instead of
 * throwing. The process name is read from /proc first, with ActivityManager as a fallback, and
 * isMainProcess builds on it. Several helpers catch failures and return a default result instead.
 */
package net.vallara.autopilot.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class SystemUtils
{
    /**
     * Null means not yet computed; after the first call, the flag from the first context passed is
     * reused for every later call.
     */
    private static Boolean debuggable = null;

    private static ServiceConnection emptyServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }
    };

    /**
     * 判断应用是否在debug模式运行
     */
    public static boolean isDebuggable(Context context)
    {
        if (debuggable != null)
        {
            return debuggable;
        }

        debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        return debuggable;
    }


    /**
     * get app security permission.
     */
    public static String getSecurityPermission(Context context)
    {
        // For package "net.vallara.autopilot" this gives
        // "net.vallara.autopilot.permission.FRAMEWORK_SECURITY".
        return context.getPackageName()+".permission.FRAMEWORK_SECURITY";
    }

    public static boolean isNetworkConnected(Context context)
    {
        boolean isNetworkActive = false;
        // Returns false for a null context, no active network, a network not yet connected, or any
        // exception from the lookup.
        if (context != null)
        {
            try {
                ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected())
                {
                    isNetworkActive = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return isNetworkActive;
    }

    public static <T> T firstNonNull(T a, T b)
    {
        return a != null ? a : b;
    }


    public static Handler ensureHandler(Handler handler)
    {
        if (handler == null) {
            Looper looper;
            // A thread without a looper, such as a plain worker thread, cannot host a Handler, so
            // the main looper is used instead; a handler passed in is returned unchanged.
            if ((looper = Looper.myLooper()) == null) {
                handler = new Handler(Looper.getMainLooper());
            } else {
                handler = new Handler(Looper.myLooper());
            }
        }
        return handler;
    }


    /**
     * start a service safe way
     */
    public static void startServiceSafely(Context context, Intent intent)
    {
        if (context == null || intent == null)
        {
            return;
        }
        // Any Throwable, such as the IllegalStateException Android raises when a service is
        // started from the background, is logged rather than rethrown.
        try {
            context.getApplicationContext().startService(intent);
        } catch (Throwable e)
        {
            TraceLog.logMultiline(("error-->" + e));
        }
    }

    /**
     * stop a service safe way
     */
    public static void stopServiceSafely(Context context, Intent intent)
    {
        if (context == null || intent == null)
        {
            return;
        }
        try {
            context.getApplicationContext().stopService(intent);
        } catch (Throwable e)
        {
            TraceLog.logMultiline(("error-->" + e));
        }
    }

    static public void trySystemGc()
    {
        TraceLog.logMultiline("trySystemGC System.gc()");
        System.gc();
        System.runFinalization();
    }

    private static String getProcessName(Context context) {
        String processName = null;
        // 通过 /proc 下进程信息的 cmdline, 获取进程名称
        try {
            File cmdlineFile = new File("/proc/" + Process.myPid() + "/cmdline");
            BufferedReader cmdlineFileReader = new BufferedReader(new FileReader(cmdlineFile));
            // trim() also removes trailing NUL characters from cmdline, since it strips every char
            // up to U+0020; a null line throws, and the catch lets the ActivityManager lookup
            // below take over.
            processName = cmdlineFileReader.readLine().trim();
            cmdlineFileReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果从进程 cmdline 获取进程名非正常状态, 则兼容通过进程管理器获取.
        if (TextUtils.isEmpty(processName)) {
            // Used when /proc gave nothing or an empty name; the entry whose pid matches this
            // process supplies the name, and null remains if none matches.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
            if (processList != null) {
                int myPid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                    if (processInfo.pid == myPid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            }
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // An unknown name counts as the main process; otherwise only a process named exactly after
        // the package does, so "net.vallara.autopilot:push" gives false.
        if (TextUtils.isEmpty(processName)) {
            return true;
        }
        return TextUtils.equals(processName, context.getPackageName());
    }

    public static boolean isSampled(float sampleRate) {
        // Math.random() lies in [0, 1), so a rate of 0.25 passes about a quarter of the time, 1 or
        // more always passes, and a negative rate never does.
        return Math.random() <= sampleRate;
    }

}
