// Stand-in for the platform framework's date utilities.
package com.quaralia.core.utils.date;

import java.util.Calendar;
import java.util.Date;

public class EpointDateUtil
{
    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addSeconds(Date date, int seconds) {
        return add(date, Calendar.SECOND, seconds);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date convertLongToDate(long millis) {
        return new Date(millis);
    }

    /**
     * The sign of first minus second: above 0 when first is later.
     */
    public static int compareDateOnDay(Date first, Date second) {
        return Long.compare(first.getTime(), second.getTime());
    }
}
