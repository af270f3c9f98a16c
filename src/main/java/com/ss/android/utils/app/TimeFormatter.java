/*
 * Turns a Unix time in seconds into a short relative text, such as minutes, hours, days or months
 * ago, or into a date once the gap is large. Both methods share one Date, Calendar and set of date
 * formats held in fields, and each call overwrites them. An instance should therefore not be used
 * from several threads at once. Plural texts come from resources, and the formats use the default
 * locale and time zone.
 */
package com.ss.android.utils.app;

import android.content.Context;
import android.content.res.Resources;

import com.ss.android.utils.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    /**
     * shortDateTimeFormat is used for times in the current calendar year, dateTimeFormat for
     * earlier years, and dateFormat for notifications 30 days old or more.
     */
    protected final SimpleDateFormat shortDateTimeFormat;
    protected final SimpleDateFormat dateTimeFormat;
    protected final SimpleDateFormat dateFormat;
    protected final Date date;
    protected final Calendar calendar;
    protected final Resources resources;

    public TimeFormatter(Context context) {
        shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
        dateTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
        dateFormat = new SimpleDateFormat("MM/dd/yy");
        date = new Date();
        calendar = Calendar.getInstance();
        resources = context.getResources();
    }

    public String formatTimeAgo(Context context, long timeInSecond) {
        long cur = System.currentTimeMillis() / 1000;
        long interval = cur - timeInSecond;
        String time_interval_str;

        if (interval < 3600) {
            // Adding 0.5 before rounding pushes the count up. 30 seconds gives round(1.0) = 1, 90
            // seconds gives round(2.0) = 2, and even 0 seconds gives 1, so the text never reads
            // zero minutes.
            long minutes = Math.round(((double) (interval) / 60) + 0.5);
            // The plural form is taken from the Context passed in, not from the resources held
            // since the constructor.
            time_interval_str = context.getResources().getQuantityString(R.plurals.ss_time_minute,
                    (int) minutes,
                    minutes);
        } else if (interval < 86400) {
            // Hours, days and months truncate, so 7199 seconds is 1 hour. A month counts as 30
            // days, which means the months branch covers 30 to 359 days.
            long hours = interval / 3600;
            time_interval_str = context.getResources().getQuantityString(R.plurals.ss_time_hour,
                    (int) hours,
                    hours);
        } else if (interval < 30 * 86400) {
            long days = interval / 86400;
            time_interval_str = context.getResources().getQuantityString(R.plurals.ss_time_day,
                    (int) days,
                    days);
        } else if (interval < 12 * 30 * 86400) {
            long months = interval / (30 * 86400);
            time_interval_str = context.getResources().getQuantityString(R.plurals.ss_time_month,
                    (int) months,
                    months);
        } else {
            // Years are compared by calendar, not by gap. A time 360 days before 31 December is
            // still in the current year and gets the short format without the year.
            calendar.setTimeInMillis(cur * 1000);
            int curYear = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(timeInSecond * 1000);
            int year = calendar.get(Calendar.YEAR);

            date.setTime(timeInSecond * 1000);
            if (year < curYear) {
                time_interval_str = dateTimeFormat.format(date);
            } else {
                time_interval_str = shortDateTimeFormat.format(date);
            }
        }
        return time_interval_str;
    }

    /**
     * 发送通知的时间
     */
    public String formatNotificationTime(long timeInSecond) {
        long cur = System.currentTimeMillis() / 1000;
        long interval = cur - timeInSecond;
        String time_interval_str;

        if (interval < 3600) {
            int minutes = (int) Math.round(((double) (interval) / 60) + 0.5);
            time_interval_str = resources.getQuantityString(R.plurals.notification_time_minute, minutes, minutes);
        } else if (interval < 86400) {
            int hours = (int) (interval / 3600);
            time_interval_str = resources.getQuantityString(R.plurals.notification_time_hour, hours, hours);
        } else if (interval < 30 * 86400) {
            int days = (int) (interval / 86400);
            time_interval_str = resources.getQuantityString(R.plurals.notification_time_day, days, days);
        } else {
            // Unlike formatTimeAgo, there is no months step and no year check, so anything 30 days
            // old or more prints as MM/dd/yy.
            date.setTime(timeInSecond * 1000);
            time_interval_str = dateFormat.format(date);
        }
        return time_interval_str;
    }
}
