/*
 * Checks that DateUtils.isTodayOrFuture uses the start of the current local day as its boundary.
 */
package com.zalralin.justmapme.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void todayStartsAtLocalMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();

        assertTrue(DateUtils.isTodayOrFuture(start));
        // One millisecond before midnight belongs to yesterday, so it must be rejected.
        assertFalse(DateUtils.isTodayOrFuture(start - 1));
    }
}
