/*
 * Checks GalleryUtil.formatDate against a fixed "today", set through the todayKey, yesterdayKey
 * and currentYear fields, so results never depend on the real date. Timestamps are built at noon
 * local time so that each falls well inside its day.
 */
package com.cydelor.gallery.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The day labels of the gallery's date rows, from the string resources.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryUtilTest {

    @Test
    public void labelsTodayYesterdayThisYearAndOlderDays() {
        GalleryUtil util = on(2024, 5, 15);
        assertEquals("Today", util.formatDate(ms(2024, 5, 15)));
        assertEquals("Yesterday", util.formatDate(ms(2024, 5, 14)));
        // A date in the current year gets the weekday and month-day with no year; an older date
        // adds the year.
        assertEquals("Saturday, Mar 2", util.formatDate(ms(2024, 2, 2)));
        assertEquals("Thursday, Mar 2, 2023", util.formatDate(ms(2023, 2, 2)));
    }

    @Test
    public void portugueseWeekdayLosesFeira() {
        Locale locale = Locale.getDefault();
        // The default locale is restored in finally, so later tests keep theirs.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            String label = on(2024, 5, 15).formatDate(ms(2024, 2, 4));
            // Only the first 8 characters are compared: the shortened weekday and its comma.
            assertEquals("Segunda,", label.substring(0, 8));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A GalleryUtil whose today is the given day (month from 0). */
    private static GalleryUtil on(int year, int month, int day) {
        GalleryUtil util = new GalleryUtil(RuntimeEnvironment.getApplication());
        util.todayKey = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);
        // day - 1 assumes a day past the 1st; both tests pass 15.
        util.yesterdayKey = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day - 1);
        util.currentYear = String.valueOf(year);
        return util;
    }

    private static long ms(int year, int month, int day) {
        return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
    }
}
