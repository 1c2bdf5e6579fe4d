/*
 * Turns a fired alarm broadcast into a status-bar notification, using the extras written by
 * LocalNotification.startAlarm for the title, the text, the id, the Activity class to open and a
 * type tag. Nothing is posted while LocalNotification.isActive is true, or when the class extra is
 * absent or cannot be loaded. Tapping the notification reopens that Activity with FromNotification
 * set and the type passed through.
 */
package com.dravorio.wordgrams;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("Unity","Alarm Recieved!");

        // LocalNotification.onResume sets isActive and onPause clears it, so an alarm that fires
        // while the app is in the foreground is dropped rather than shown.
        if (LocalNotification.isActive)
        {
            return;
        }

        Bundle bundle = intent.getExtras();
        String message = bundle.getString("message");
        String title = bundle.getString("title");
        int notifyID = bundle.getInt("id");
        String className = bundle.getString("class");
        if (className == null)
        {
            return;
        }
        Class<?> cls = null;
        try
        {
            cls = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Nothing to open either, so nothing is posted.
            e.printStackTrace();
            return;
        }
        Intent activityIntent = new Intent(context, cls);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activityIntent.putExtra("FromNotification", true);
        activityIntent.putExtra("type", bundle.getString("type"));

        // notifyID is both the request code and the notification id, so each alarm gets its own
        // PendingIntent and notification slot; FLAG_ONE_SHOT lets the tap fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyID, activityIntent, PendingIntent.FLAG_ONE_SHOT);

        // The small icon is looked up by the resource name icon in the app's own package.
        int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title).setContentText(message).setAutoCancel(true).setSound(uri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyID, builder.build());
    }
}
