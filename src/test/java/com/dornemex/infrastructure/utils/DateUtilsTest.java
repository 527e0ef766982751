/*
 * Tests DateUtils conversions between text, epoch milliseconds and date numbers in yyyyMMdd or
 * yyyyMMddHHmmss form, together with the bounds of today, this week, this month and this year.
 * Expected values come from GregorianCalendar in the default time zone and from LocalDate.now(),
 * so the checks hold in any zone and on any run date. A zero millisecond value is treated as no
 * value.
 */
package com.dornemex.infrastructure.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilsTest {

    /**
     * 2013-11-20 11:18:21 in the default time zone; the month constant avoids GregorianCalendar's
     * zero-based months.
     */
    private static final long MILLIS = new GregorianCalendar(2013, Calendar.NOVEMBER, 20, 11, 18, 21).getTimeInMillis();

    @Test
    public void parsesAndFormatsDates() {
        assertEquals(MILLIS, DateUtils.getDateLong("2013-11-20 11:18:21"));
        assertEquals(new GregorianCalendar(2013, Calendar.NOVEMBER, 20).getTime(), DateUtils.getDate(" 2013-11-20 "));
        // Early and late mean the first and last second of the day: 00:00:00 and 23:59:59.
        assertEquals(new GregorianCalendar(2013, Calendar.NOVEMBER, 20).getTimeInMillis(), DateUtils.getDateLongEarly("2013-11-20"));
        assertEquals(new GregorianCalendar(2013, Calendar.NOVEMBER, 20, 23, 59, 59).getTimeInMillis(), DateUtils.getDateLongLate("2013-11-20"));
        assertEquals("2013-11-20", DateUtils.getDateForHuman(MILLIS));
        assertEquals("2013-11-20 11:18:21", DateUtils.getDateTimeForHuman(MILLIS));
        assertEquals(20131120L, DateUtils.getDateNumber(MILLIS));
        assertEquals(20131120111821L, DateUtils.getDateTimeNumber(MILLIS));
        assertEquals(20131120111821L, DateUtils.getDateTimeNumber("2013-11-20 11:18:21"));
    }

    @Test
    public void zeroMillisMeansNoValue() {
        // 0 gives "N/A" for text and 0 for numbers, not the 1970 date.
        assertEquals("N/A", DateUtils.getDateForHuman(0L));
        assertEquals("N/A", DateUtils.getDateTimeForHuman(0L));
        assertEquals(0L, DateUtils.getDateNumber(0L));
        assertEquals(0L, DateUtils.getDateTimeNumber(0L));
    }

    @Test
    public void refusesTextWithoutDashOrDayBoundWithTime() {
        // Text without a dash is refused, and so is a time for a method that fixes the time
        // itself.
        assertIllegal(() -> DateUtils.getDate("20131120"));
        assertIllegal(() -> DateUtils.getDateLongLate("2013-11-20 11:18:21"));
    }

    @Test
    public void convertsDateNumbersThroughLongCalendar() {
        assertEquals("2013-11-20", DateUtils.toShowDate(20131120));
        assertEquals("2013-11-20 11:18:21", DateUtils.toShowDate(20131120111821L));
        assertEquals(20131120, DateUtils.toIntegerDate("2013-11-20"));
        // A date alone is widened to a date-time number with zero time: 20131120 times 1000000.
        assertEquals(20131120000000L, DateUtils.toLongDateTime("2013-11-20"));
        assertEquals(MILLIS, DateUtils.toMillSeconds(20131120111821L));
    }

    @Test
    public void givesTodayAndThisMonth() {
        LocalDate today = LocalDate.now();
        String todayText = today.format(DateTimeFormatter.ISO_LOCAL_DATE);
        assertEquals(todayText, DateUtils.getTodayForHuman());
        assertEquals(DateUtils.getDateLong(todayText), DateUtils.getTodayLongEarly());
        assertEquals(DateUtils.getDateLong(todayText + " 23:59:59"), DateUtils.getTodayLongLate());
        assertEquals(DateUtils.getDateLong(today.withDayOfMonth(1).toString()), DateUtils.getCurrentMonthFirstDayEarly());
    }

    @Test
    public void givesPeriodBounds() {
        LocalDate today = LocalDate.now();
        LocalDate lastMonth = today.minusMonths(1);
        // year * 10^10 + 0101000000 gives January 1 at 00:00:00; for 2024 that is 20240101000000.
        assertEquals(today.getYear() * 10000000000L + 101000000L, DateUtils.getCurrentYearStartDay());
        // For 2024 this gives 20231231235959, the last second of the previous year.
        assertEquals((today.getYear() - 1) * 10000000000L + 1231235959L, DateUtils.getLastYearEndDay());
        // The day number times 1000000 adds the 000000 time; month ends add 235959 instead.
        assertEquals(number(today.withDayOfMonth(1)) * 1000000L, DateUtils.getCurrentMonthStartDay());
        assertEquals(number(today.withDayOfMonth(today.lengthOfMonth())) * 1000000L + 235959L, DateUtils.getCurrentMonthEndDay());
        assertEquals(number(lastMonth.withDayOfMonth(1)) * 1000000L, DateUtils.getLastMonthStartDay());
        assertEquals(number(lastMonth.withDayOfMonth(lastMonth.lengthOfMonth())) * 1000000L + 235959L, DateUtils.getLastMonthEndDay());
    }

    @Test
    public void weekStartsOnMondayOfCurrentWeek() {
        // Only the form can be checked: a Monday at 000000 that is 0 to 6 days before today.
        String start = String.valueOf(DateUtils.getCurrentWeekStartDay());
        LocalDate monday = LocalDate.parse(start.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
        assertTrue(start.endsWith("000000"));
        long daysBefore = ChronoUnit.DAYS.between(monday, LocalDate.now());
        assertEquals(DayOfWeek.MONDAY, monday.getDayOfWeek());
        assertTrue(daysBefore >= 0 && daysBefore <= 6);
    }

    @Test
    public void addsDays() {
        // Adding a day to December 31 rolls into the next year and keeps the time 120000.
        assertEquals(20240101120000L, DateUtils.getAfterLongTime(20231231120000L, 1));
        // 2024 is a leap year, so two days before March 1 is February 28, not 27.
        assertEquals(20240228083000L, DateUtils.getAfterLongTime(20240301083000L, -2));
        assertArrayEquals(new int[] { 2024, 1, 1 }, DateUtils.getNextDay(2023, 12, 31, 1));
    }

    @Test
    public void mainRuns() throws Exception {
        // Only checks that main runs without throwing.
        DateUtils.main(new String[0]);
    }

    private static long number(LocalDate date) {
        return Long.parseLong(date.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    private static void assertIllegal(Runnable call) {
        try {
            call.run();
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
        }
    }
}
