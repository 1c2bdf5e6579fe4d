/*
 * Schedules and clears local notifications through AlarmManager for the host Activity. init must
 * run first because every other entry point uses mActivity, and onResume and onPause toggle
 * isActive, which AlarmReceiver reads to suppress notifications in the foreground.
 * localNotification parses a JSON request and hands it to startAlarm. startAlarm takes a fresh id
 * from idCounter and registers a broadcast to AlarmReceiver with that id as the request code.
 * clearLocalNotification cancels by request code from 0 up to the last issued id, then restarts
 * the numbering.
 */
package com.dravorio.wordgrams;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.dravorio.wordgrams.utils.Utils;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification
{
    public static Activity mActivity;
    public static Context mContext;

    private final static int INIT_ID = -1;
    /**
     * Holds the last id handed out; starting at -1 makes the first getID return 0, so ids run 0,
     * 1, 2 and double as PendingIntent request codes.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(INIT_ID);
    public static boolean isActive = false;

    public static void init(Activity act, Context contxt)
    {
        mActivity = act;
        mContext = contxt;

    }
    public static void onResume()
    {
        isActive = true;
    }

    public static void onPause()
    {
        isActive = false;
    }

    /**
     * Expects JSON with text, interval in seconds and type, plus an optional repeat; a missing
     * required key throws JSONException, which is printed, and no alarm is set.
     */
    public static void localNotification(final String params)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                JSONObject jsonObject;
                try
                {
                    jsonObject = new JSONObject(params);
                    String repeat = "";
                    if (jsonObject.has("repeat"))
                    {
                        repeat = jsonObject.getString("repeat");
                    }
                    startAlarm(Utils.getAppName(), jsonObject.getString("text"),jsonObject.getInt("interval"),repeat,jsonObject.getString("type"));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void clearLocalNotification()
    {
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(mActivity.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        int last = idCounter.get();
        // INIT_ID means no id has been issued since start or since the last clear, so request
        // codes 0 to 499 are cancelled as a fallback.
        if (last == INIT_ID)
        {
            idCounter.set(0);
            last = 500;
        }
        else {
            // Otherwise ids 0 to the counter were issued: after three alarms the counter is 2,
            // last becomes 3, and request codes 0, 1 and 2 are cancelled.
            last = idCounter.get() + 1;
            idCounter.set(0);
        }
        Log.w("Unity","began:"+last+">>>"+System.currentTimeMillis());
        for (int i = 0; i < last; ++i)
        {
            Intent intent = new Intent(mActivity, AlarmReceiver.class);
            // Matching ignores extras, so an Intent with the same target and request code is
            // enough to find each alarm.
            PendingIntent pi  = PendingIntent.getBroadcast(mActivity, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager)mActivity.getSystemService(mActivity.ALARM_SERVICE);
            am.cancel(pi);
        }
        Log.w("Unity","end:"+System.currentTimeMillis());
    }

    public static int getID()
    {
        return idCounter.incrementAndGet();
    }

    public static void startAlarm(String title, String msg, int interval,String repeat,String type)
    {
        Log.i("Unity","startAlarm..."+title+"  "+msg+"   "+interval);
        AlarmManager am = (AlarmManager)mActivity.getSystemService(mActivity.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmReceiver.class);

        int id = getID();

        intent.putExtra("title", title);
        intent.putExtra("message", msg);
        intent.putExtra("id", id);
        // The full class name, which Class.forName in AlarmReceiver resolves wherever the Activity
        // sits.
        intent.putExtra("class", mActivity.getClass().getName());
        intent.putExtra("type", type);
        PendingIntent pi  = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar c = Calendar.getInstance();
        // interval is a delay in seconds from now, on the wall clock that RTC_WAKEUP uses.
        c.add(Calendar.SECOND, interval);
        if(repeat.isEmpty())
        {
            am.set(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(), pi);
        }
        else
        {
            // An unrecognised repeat value is logged and leaves the period at 0, which is still
            // passed to setInexactRepeating.
            long custom_interval = 0;
            if(repeat.equals("day"))
            {
                custom_interval = DateUtils.DAY_IN_MILLIS;
            }
            else if(repeat.equals("hour"))
            {
                custom_interval = DateUtils.HOUR_IN_MILLIS;
            }
            else if(repeat.equals("minute"))
            {
                custom_interval = DateUtils.MINUTE_IN_MILLIS;
            }
            else if(repeat.equals("second"))
            {
                custom_interval = DateUtils.SECOND_IN_MILLIS;
            }
            else if(repeat.equals("weekday"))
            {
                // "weekday" repeats every seven days.
                custom_interval = DateUtils.WEEK_IN_MILLIS;
            }
            else
            {
                Log.e("Unity","Invalid repeat interval:"+repeat);
            }
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), custom_interval, pi);
        }
    }
}
