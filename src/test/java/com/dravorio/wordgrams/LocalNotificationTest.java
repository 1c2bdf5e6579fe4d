/*
 * Drives local notifications through the bridge's static calls and Robolectric's alarm and
 * notification shadows. The first test schedules through CCNativeAPIProxy.localNotification and
 * fires the alarm twice: once while AppActivity is resumed and once after it is paused. It then
 * clears both the notification and the alarm. The second test calls AlarmReceiver.onReceive
 * directly with an intent naming an activity class the app does not have.
 */
package com.dravorio.wordgrams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravorio.wordgrams.nativehelper.CCNativeAPIProxy;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications from the bridge: alarm, notification only while the game is not in front, clear. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void alarmPostsNotificationOnlyWhenGameIsNotInFront() {
        ActivityController<AppActivity> controller = GameStart.start();
        AppActivity activity = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        // Of these three calls only the first schedules. The second has no interval and the third
        // is not valid JSON, so exactly one alarm is expected and neither failure may throw.
        CCNativeAPIProxy.localNotification("{\"text\":\"Your daily puzzle\",\"interval\":60,\"type\":\"daily\",\"repeat\":\"day\"}");
        CCNativeAPIProxy.localNotification("{\"text\":\"no interval\",\"type\":\"x\"}");
        CCNativeAPIProxy.localNotification("{bad json");
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // A repeat of "day" becomes INTERVAL_DAY as the alarm's repeat interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The interval is in seconds. 60 gives a trigger 60000 ms after scheduling, and the
        // milliseconds since then make the delay slightly less, so the window allows up to 5 s.
        long delay = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(delay > 55000 && delay <= 60000);

        // in front: nothing is posted
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // After pause the game is no longer in front, so the next fire posts the notification
        // whose title and text are checked below.
        controller.pause();
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0)); // the repeating alarm, set again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Wordgrams", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your daily puzzle", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // One call removes both the posted notification and the pending alarm.
        CCNativeAPIProxy.clearLocalNotification();
        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmForActivityThatNoLongerExistsPostsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // The extras match those an alarm carries, but "class" names an activity the app lacks, so
        // nothing may be posted and the receiver must not fail.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("title", "Wordgrams")
                .putExtra("message", "Your daily puzzle").putExtra("id", 0).putExtra("class", "org.example.RenamedActivity"));
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
