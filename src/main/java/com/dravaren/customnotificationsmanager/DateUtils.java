/*
 * Turns a millisecond offset into a wall-clock Date by adding it to the current time, and formats
 * dates as year, month, day and 24-hour time for logs.
 */
package com.dravaren.customnotificationsmanager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static final String DATE_FORMAT = "yyyy MM dd HH:mm:ss";

    public static String GetAlarmTriggerTimeString(long delay)
    {
        // Make time readable by the human
        Date date = GetAlarmTriggerDate(delay);
        return GetTimeString(date);
    }

    public static String GetTimeString(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(date);
    }

    public static Date GetAlarmTriggerDate(long delay)
    {
        // Current time shifted by the delay
        Date date = new Date();
        // A negative delay gives a past date; for example, 60000 gives one minute from now.
        long newDelay = date.getTime() + delay;
        date.setTime(newDelay);
        return date;
    }
}
