/*
 * Decides whether the current time falls inside a daily window given as two "HH:mm" strings. Each
 * bound is turned into epoch milliseconds on today's date in the default time zone, and the window
 * is shifted by a day when it crosses midnight.
 */
package net.vallara.autopilot.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String dateFormat="yyyy-MM-dd";
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm";

    public static boolean isInTimeSection(String startTime,String endTime){
        // If either bound cannot be parsed, parseTodayMillis returns 0 and the window is treated
        // as always open.
        boolean inTimeSection = true;
        long sectionStartTime = parseTodayMillis(startTime);
        long sectionEndTime =parseTodayMillis(endTime);
        long nowTime = System.currentTimeMillis();
        if(sectionStartTime == 0 || sectionEndTime == 0){
            return inTimeSection;
        }
        // A window that crosses midnight runs from today's start to tomorrow's end, or, before
        // today's end, from yesterday's start. For example, "22:00"-"02:00" is 22:00 today to
        // 02:00 the next day, and at 01:00 it is 22:00 yesterday to 02:00 today.
        if(sectionStartTime > sectionEndTime){
            if (nowTime < sectionEndTime) {
                sectionStartTime = sectionStartTime-DateUtils.DAY_IN_MILLIS;
            } else {
                sectionEndTime = sectionEndTime+DateUtils.DAY_IN_MILLIS;
            }
        }
        // Both comparisons are strict, so exactly at the start or end the result is false, and
        // equal bounds such as "08:00"-"08:00" never match; "09:00"-"18:00" at 12:00 gives true.
        if ( sectionStartTime < nowTime && sectionEndTime > nowTime) {
            AutopilotLog.logVerbose("Autopilot:true"+ ",sectionStartTime：" + sectionStartTime + "\n" +
                    "sectionEndTime" + sectionEndTime + "\n" +
                    "now time：" + nowTime);
            inTimeSection = true;
        }else{
            inTimeSection = false;
            AutopilotLog.logVerbose("Autopilot:false"+ ",sectionStartTime：" + sectionStartTime + "\n" +
                    "sectionEndTime" + sectionEndTime + "\n" +
                    "now time：" + nowTime);
        }
        return inTimeSection;
    }

    public static long parseTodayMillis(String timeString){
        try {
            // A bare time like "07:30" becomes today's date plus " 07:30" and is parsed to the
            // minute; any failure, including null input, returns 0.
            String dateString = new SimpleDateFormat(dateFormat).format(new Date());
            timeString = dateString + " " + timeString;
            SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
            Date timeDate = sdf.parse(timeString);// 初始化Date
            Calendar calendar = Calendar.getInstance();// 获取Calendar实例
            calendar.setTime(timeDate);// 使用给定的 Date 设置此 Calendar 的时间
            return calendar.getTimeInMillis();// 转换为毫秒
        }catch (Throwable throwable){

        }
        return 0;
    }


}
