package com.zalralin.justmapme.common;

import java.util.Calendar;

/**
 * Date rules shared by the friends' online status and the meeting point lists.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * True when the time lies at or after 00:00 today in the device's time zone.
     */
    public static boolean isTodayOrFuture(long pTimeMillis) {
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        return pTimeMillis >= startOfToday.getTimeInMillis();
    }
}
