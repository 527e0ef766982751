/*
 * Converts between epoch milliseconds, Date objects, text in "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"
 * form, and dates packed into decimal longs such as yyyyMMddHHmmss. It also computes the start and
 * end of the current or previous week, month and year from the system clock, using Calendar with
 * the default time zone. Text becomes milliseconds along one path: getDateLongEarly or
 * getDateLongLate, then checkDate, then getDate. The class is abstract and every member is static.
 * Each call builds its own SimpleDateFormat, so the only shared state is the constants.
 */
package com.dornemex.infrastructure.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils {

    public static final String TEXT_DATE_WITH_LINE = "yyyy-MM-dd";
    public static final String TEXT_DATE = "yyyyMMdd";
    public static final String TEXT_DATE_TIME_WITH_LINE = "yyyy-MM-dd HH:mm:ss";
    public static final String TEXT_DATE_TIME = "yyyyMMddHHmmss";
    /**
     * Digits are not pattern letters in SimpleDateFormat, so they print as written; this pattern
     * keeps the date and fixes the time at 000000.
     */
    public static final String TEXT_DATE_START = "yyyyMMdd000000";
    /**
     * The literal 01 pins the day, so formatting any date in November 2023 gives 20231101000000.
     */
    public static final String TEXT_MONTH_START = "yyyyMM01000000";
    public static final String TEXT_MONTH_END = "yyyyMMdd235959";
    /**
     * Only the year comes from the date; 2024 formats as 20240101000000.
     */
    public static final String TEXT_YEAR_START = "yyyy0101000000";
    public static final String TEXT_YEAR_END = "yyyy1231235959";
    /**
     * Appended to a date-only string so that getDate takes its date-time branch and yields the
     * last second of that day.
     */
    private static final String LATE_OF_DAY = " 23:59:59";

    public static final String DATE_SEPARATOR_OLD = "/";
    public static final String DATE_SEPARATOR = "-";

    /**
     * Moves the clock back one year and formats it with TEXT_YEAR_START, so only the year matters;
     * during 2024 this returns 20230101000000 as a long.
     */
    public static long getLastYearStartDay() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        SimpleDateFormat startSdf = new SimpleDateFormat(TEXT_YEAR_START);
        return Long.parseLong(startSdf.format(c.getTime()));
    }

    public static final long getLastYearEndDay() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        // The day of the year is ignored because the pattern supplies 1231235959; during 2024 this
        // gives 20231231235959.
        SimpleDateFormat endSdf = new SimpleDateFormat(TEXT_YEAR_END);
        return Long.parseLong(endSdf.format(c.getTime()));
    }

    public static final long getCurrentYearStartDay() {
        // The pattern alone fixes month and day, so the current Date needs no adjustment; during
        // 2024 this gives 20240101000000.
        SimpleDateFormat dft = new SimpleDateFormat(TEXT_YEAR_START);
        return Long.parseLong(dft.format(new Date()));
    }

    public static final long getCurrentYearEndDay() {
        SimpleDateFormat dft = new SimpleDateFormat(TEXT_YEAR_END);
        return Long.parseLong(dft.format(new Date()));
    }

    public static final long getLastMonthStartDay() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // The month step clamps an out-of-range day first, for example March 31 becomes February
        // 28, and then the day is forced to 1, giving 20230201000000.
        c.set(Calendar.DATE, 1);
        SimpleDateFormat startSdf = new SimpleDateFormat(TEXT_MONTH_START);
        return Long.parseLong(startSdf.format(c.getTime()));
    }

    public static final long getLastMonthEndDay() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // The month is moved back before the day is set, so getActualMaximum measures the previous
        // month; from 2023-03-15 this gives 20230228235959.
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
        SimpleDateFormat endSdf = new SimpleDateFormat(TEXT_MONTH_END);
        return Long.parseLong(endSdf.format(c.getTime()));
    }

    public static final long getCurrentMonthStartDay() {
        SimpleDateFormat dft = new SimpleDateFormat(TEXT_MONTH_START);
        return Long.parseLong(dft.format(new Date()));
    }

    public static final long getCurrentMonthEndDay() {
        Calendar c = Calendar.getInstance();
        // getActualMaximum accounts for leap years; in February 2024 the day becomes 29 and the
        // result is 20240229235959.
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
        SimpleDateFormat endSdf = new SimpleDateFormat(TEXT_MONTH_END);
        return Long.parseLong(endSdf.format(c.getTime()));
    }

    public static long getCurrentWeekStartDay() {
        Calendar c = Calendar.getInstance();
        // Adding zero weeks leaves the date unchanged. Setting MONDAY picks the Monday of the
        // calendar week, which starts on Monday whatever the default locale, so a Sunday maps to
        // the Monday six days before.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.add(Calendar.WEEK_OF_MONTH, 0);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // The time part is fixed at midnight; on Wednesday 2023-11-22 this gives 20231120000000.
        SimpleDateFormat startSdf = new SimpleDateFormat(TEXT_DATE_START);
        return Long.parseLong(startSdf.format(c.getTime()));
    }

    public static final long toMillSeconds(long showTimeLong) {
        // Routes the packed value through toShowDate and back through getDateLong, so the text
        // must contain '-' and parse there, or getDate throws.
        String showTimeStr = toShowDate(showTimeLong);
        return getDateLong(showTimeStr);
    }

    public static final String toShowDate(int date) {
        return LongCalendar.toString(date, DATE_SEPARATOR);
    }

    public static final String toShowDate(long date) {
        return LongCalendar.toString(date, DATE_SEPARATOR);
    }

    public static final int toIntegerDate(String showDate) {
        // The narrowing cast keeps the value unchanged only while it stays within int range, up to
        // 2147483647; an eight-digit value such as 20231121 fits.
        return (int) LongCalendar.longCalender(showDate, DATE_SEPARATOR);
    }

    public static final int toIntegerDateTime(String showDate) {
        // Performs the same conversion and cast as toIntegerDate.
        return (int) LongCalendar.longCalender(showDate, DATE_SEPARATOR);
    }

    public static final long toLongDateTime(String showDate) {
        // Multiplying by 1,000,000 shifts the value six decimal places left, so 20231121 becomes
        // 20231121000000, which is midnight in the yyyyMMddHHmmss layout.
        return LongCalendar.longCalender(showDate, DATE_SEPARATOR) * 1000000L;
    }

    public static final long getCurrentMonthFirstDayEarly() {
        // The text goes through checkDate and getDate, so it must carry '-' and no ':', and the
        // result is midnight of that day in milliseconds.
        return getDateLongEarly(LongDateHelper.getFirstDayOfMonth());
    }

    public static final long getTodayLongEarly() {
        return getDateLongEarly(getTodayForHuman());
    }

    public static final long getTodayLongLate() {
        // Returns the epoch milliseconds of 23:59:59 today, the upper bound that pairs with
        // getTodayLongEarly.
        return getDateLongLate(getTodayForHuman());
    }

    public static final String getTodayForHuman() {
        // Rewrites '/' separators as '-' because getDate rejects text without '-'.
        return LongCalendar.getCurrentDateView().replaceAll(DATE_SEPARATOR_OLD, DATE_SEPARATOR);
    }

    public static final String getDateTimeForHuman(long millis) {
        // Zero is treated as "no value" and shown as "N/A", so the epoch instant itself cannot be
        // formatted here.
        if (millis == 0L) {
            return "N/A";
        } else {
            DateFormat whippletreeTimeFormat = new SimpleDateFormat(TEXT_DATE_TIME_WITH_LINE);
            return whippletreeTimeFormat.format(new Date(millis));
        }
    }

    public static final String getDateForHuman(long millis) {
        if (millis == 0L) {
            return "N/A";
        } else {
            DateFormat whippletreeDateFormat = new SimpleDateFormat(TEXT_DATE_WITH_LINE);
            return whippletreeDateFormat.format(new Date(millis));
        }
    }

    public static final long getDateNumber(long millis) {
        if (millis == 0L) {
            // The sentinel 0 maps back to 0 rather than "N/A" so the result stays numeric;
            // otherwise 2013-11-21 yields 20131121.
            return 0;
        }

        DateFormat whippleDateFormat = new SimpleDateFormat(TEXT_DATE);
        return Long.parseLong(whippleDateFormat.format(new Date(millis)));
    }

    public static final long getDateTimeNumber(long millis) {
        if (millis == 0L) {
            return 0;
        }

        DateFormat whippleTimeFormat = new SimpleDateFormat(TEXT_DATE_TIME);
        return Long.parseLong(whippleTimeFormat.format(new Date(millis)));
    }

    public static final long getDateTimeNumber() {
        return getDateTimeNumber(System.currentTimeMillis());
    }

    public static final long getDateTimeNumber(String showDateTime) {
        // Text without a time parses to midnight, so "2013-11-21" yields 20131121000000.
        long millis = getDateLong(showDateTime);
        DateFormat whippleTimeFormat = new SimpleDateFormat(TEXT_DATE_TIME);
        return Long.parseLong(whippleTimeFormat.format(new Date(millis)));
    }

    public static final long getDateLongLate(String showDate) {
        String input = checkDate(showDate);
        // The date has been checked to contain no ':', so the appended time cannot produce text
        // with two times in it.
        input += LATE_OF_DAY;
        return getDateLong(input);
    }

    public static final long getDateLongEarly(String showDate) {
        // Date-only input parses at 00:00:00, the lower bound matching getDateLongLate.
        return getDateLong(checkDate(showDate));
    }

    private static final String checkDate(String showDate) {
        // The assertion runs only when assertions are enabled with -ea; without it, null input
        // fails at trim instead.
        assert StringUtils.isNotEmpty(showDate);
        String input = showDate.trim();
        // Any colon means a time is present, which would collide with the time that
        // getDateLongLate appends.
        if (input.indexOf(":") >= 0) {
            throw new IllegalArgumentException("wrong input, format e.g. 2013-11-21.");
        }
        return input;
    }

    public static final long getDateLong(String showDateTime) {
        return getDate(showDateTime).getTime();
    }

    public static final Date getDate(String showDate) {
        String input = showDate.trim();
        // The check runs before parsing, so "2013/11/21" fails here with IllegalArgumentException
        // and never reaches SimpleDateFormat.
        if (input.indexOf(DATE_SEPARATOR) == -1) {
            throw new IllegalArgumentException("date of input must be separated width '-'");
        }
        try {
            // The colon must sit after index 0 to select the date-time pattern; a leading colon
            // falls through to the date pattern and fails to parse.
            if (input.indexOf(":") > 0) {
                DateFormat whippletreeTimeFormat = new SimpleDateFormat(TEXT_DATE_TIME_WITH_LINE);
                // The default lenient parsing rolls overflowing fields forward, so "2013-13-01"
                // becomes 2014-01-01 instead of failing.
                return whippletreeTimeFormat.parse(input);
            } else {
                DateFormat whippletreeDateFormat = new SimpleDateFormat(TEXT_DATE_WITH_LINE);
                return whippletreeDateFormat.parse(input);
            }
        } catch (ParseException e) {
            // The checked ParseException is wrapped in an unchecked exception, and the untrimmed
            // input is kept in the message.
            throw new RuntimeException("translate date error: " + showDate, e);
        }
    }

    public static String getYearMonthValue(String showDateOrTime) {
        // The input needs at least seven characters; "2013-11-21 08:00:00" gives "201311".
        return showDateOrTime.substring(0, 7).replace(DATE_SEPARATOR, "");
    }

    public static String getYearMonthCurrentValue() {
        // Produces the yyyyMM form of today, for example "202311".
        return getYearMonthValue(getDateForHuman(System.currentTimeMillis()));
    }

    public static String getDateTimeSecondForShow(long millis) {
        // Zero gives "N/A" like getDateTimeForHuman; other values give a 14-character
        // yyyyMMddHHmmss string.
        if (millis == 0L) {
            return "N/A";
        } else {
            DateFormat whippleTimeFormat = new SimpleDateFormat(TEXT_DATE_TIME);
            return whippleTimeFormat.format(new Date(millis));
        }
    }

    public static String getDateTimeSecondForShow() {
        DateFormat whippleTimeFormat = new SimpleDateFormat(TEXT_DATE_TIME);
        return whippleTimeFormat.format(new Date(System.currentTimeMillis()));
    }

    public static long getAfterLongTime(long oldTime, int dayNum) {
        Calendar calendar = Calendar.getInstance();
        String strDate = String.valueOf(oldTime);
        // oldTime must have exactly the yyyyMMddHHmmss layout; fewer than 14 digits throws
        // StringIndexOutOfBoundsException during the substring steps.
        int year = Integer.parseInt(strDate.substring(0, 4));
        // Calendar months are zero-based, so 11 (November) is stored as 10.
        int month = Integer.parseInt(strDate.substring(4, 6)) - 1;
        int day = Integer.parseInt(strDate.substring(6, 8));

        int hour = Integer.parseInt(strDate.substring(8, 10));
        int minute = Integer.parseInt(strDate.substring(10, 12));
        int second = Integer.parseInt(strDate.substring(12, 14));
        calendar.set(year, month, day, hour, minute, second);
        // Adding days rolls the month and year over, so 20231231235959 plus 1 gives
        // 20240101235959; a negative dayNum moves back.
        calendar.add(Calendar.DATE, dayNum);
        DateFormat whippleTimeFormat = new SimpleDateFormat(TEXT_DATE_TIME);
        String result = whippleTimeFormat.format(calendar.getTime());
        return Long.parseLong(result);
    }

    public static String getShowDateTimeAfterDays(int daysNumber) {
        Calendar now = Calendar.getInstance();
        // A negative daysNumber gives a past date; the time of day stays the current one.
        now.add(Calendar.DATE, daysNumber);
        DateFormat whippletreeTimeFormat = new SimpleDateFormat(TEXT_DATE_TIME_WITH_LINE);
        return whippletreeTimeFormat.format(now.getTime());
    }

    /**
     * 获取过去或当前带天的时间
     *
     * @param afterDay 获取 相对天
     * @return 0位置为年份，1为要获取的月份（不用进行加1处理）,2为天
     */
    public static int[] getYearMonthDayArray(int afterDay) {
        Calendar now = Calendar.getInstance();
        // The offset is applied before the fields are read, so on December 31 an afterDay of 1
        // yields {next year, 1, 1}.
        now.add(Calendar.DATE, afterDay);
        int[] yearMonthDay = new int[3];
        yearMonthDay[0] = now.get(Calendar.YEAR);
        yearMonthDay[1] = now.get(Calendar.MONTH) + 1;
        yearMonthDay[2] = now.get(Calendar.DATE);
        return yearMonthDay;
    }

    public static String getShowDateAfterDays(int daysNumber) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, daysNumber);
        DateFormat whippletreeDateFormat = new SimpleDateFormat(TEXT_DATE_WITH_LINE);
        return whippletreeDateFormat.format(now.getTime());
    }

    /**
     * 获取什么后几天的月份/年天信息
     *
     * @param year        年
     * @param month       月
     * @param dayOfMonth  天
     * @param afterDayNum 后几天
     * @return 返回数组年/月/天信息
     */
    public static int[] getNextDay(int year, int month, int dayOfMonth, int afterDayNum) {
        LocalDate localDate = LocalDate.of(year, month, dayOfMonth);
        // Subtracting the negated count is the same as adding afterDayNum days; LocalDate.of
        // throws DateTimeException for invalid input such as month 13.
        localDate = localDate.minusDays(-afterDayNum);
        return new int[]{localDate.getYear(), localDate.getMonthValue(), localDate.getDayOfMonth()};
    }


    /**
     * 获取当前时间的星期信息  1-->7  周1到周日
     */
    public static int getCurrentWeekdayValue() {
        LocalDate currentDate = LocalDate.now();
        return currentDate.getDayOfWeek().getValue();
    }

    /**
     * 返回当前日期的年份信息
     * yyyy 格式化
     */
    public static String getCurrentYear() {
        // Takes the first four characters of "yyyy-MM-dd" text, for example "2024".
        return getDateForHuman(System.currentTimeMillis()).substring(0, 4);
    }

    public static int getCurrentYearInteger() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR);
    }

    public static String getCurrentYearMonthForHuman() {
        String showDateOrTime = getDateForHuman(System.currentTimeMillis());
        // Keeps "yyyy-MM" including the separator, unlike getYearMonthValue.
        return showDateOrTime.substring(0, 7);
    }

    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23, so 3 pm returns 15.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentMinute() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MINUTE);
    }

    public static int[] getCurrentHourMinute(int afterMinutes) {
        Calendar calendar = Calendar.getInstance();
        // Minute overflow carries into the hour and date, so 23:50 plus 15 reads back as {0, 5}.
        calendar.add(Calendar.MINUTE, afterMinutes);
        int[] hourMinute = new int[2];
        hourMinute[0] = calendar.get(Calendar.HOUR_OF_DAY);
        hourMinute[1] = calendar.get(Calendar.MINUTE);
        return hourMinute;
    }

    public static int[] getCurrentYearMonthDay() {
        int[] result = new int[3];
        Calendar now = Calendar.getInstance();
        result[0] = now.get(Calendar.YEAR);
        // The +1 converts Calendar's zero-based month to 1 to 12.
        result[1] = now.get(Calendar.MONTH) + 1;
        result[2] = now.get(Calendar.DATE);
        return result;
    }

    public static int[] getCurrentYearMonthDayHourMinute() {
        int[] result = new int[5];
        Calendar now = Calendar.getInstance();
        result[0] = now.get(Calendar.YEAR);
        result[1] = now.get(Calendar.MONTH) + 1;
        result[2] = now.get(Calendar.DATE);
        result[3] = now.get(Calendar.HOUR_OF_DAY);
        result[4] = now.get(Calendar.MINUTE);
        return result;
    }

    public static int[] getCurrentYearMonthDayHourMinute(int monthAdd, int dayAdd, int hourAdd, int minuteAdd) {
        int[] result = new int[5];
        Calendar now = Calendar.getInstance();
        // The order of adds matters: starting from January 30 in a non-leap year, one month gives
        // February 28 and then one day gives March 1, while doing the day first would end on
        // February 28.
        if (monthAdd != 0) {
            now.add(Calendar.MONTH, monthAdd);
        }
        if (dayAdd != 0) {
            now.add(Calendar.DATE, dayAdd);
        }
        if (hourAdd != 0) {
            // Adding to HOUR advances by whole hours, the same as HOUR_OF_DAY would, and crosses
            // midnight into the next date.
            now.add(Calendar.HOUR, hourAdd);
        }
        if (minuteAdd != 0) {
            now.add(Calendar.MINUTE, minuteAdd);
        }
        result[0] = now.get(Calendar.YEAR);
        result[1] = now.get(Calendar.MONTH) + 1;
        result[2] = now.get(Calendar.DATE);
        result[3] = now.get(Calendar.HOUR_OF_DAY);
        result[4] = now.get(Calendar.MINUTE);
        return result;
    }

    public static int[] getCurrentYearMonthDayHourMinuteSecond(int addSeconds) {
        int[] result = new int[6];
        Calendar now = Calendar.getInstance();
        // The seconds are added before any field is read, so all six values describe the same
        // shifted instant.
        now.add(Calendar.SECOND, addSeconds);
        result[0] = now.get(Calendar.YEAR);
        result[1] = now.get(Calendar.MONTH) + 1;
        result[2] = now.get(Calendar.DATE);
        result[3] = now.get(Calendar.HOUR_OF_DAY);
        result[4] = now.get(Calendar.MINUTE);
        result[5] = now.get(Calendar.SECOND);
        return result;
    }

    public static int[] getCurrentYearMonthDay(int afterDays) {
        int[] result = new int[3];
        Calendar now = Calendar.getInstance();
        // Same result layout as the no-argument overload, computed for today shifted by afterDays.
        now.add(Calendar.DATE, afterDays);
        result[0] = now.get(Calendar.YEAR);
        result[1] = now.get(Calendar.MONTH) + 1;
        result[2] = now.get(Calendar.DATE);
        return result;
    }

    /**
     * Prints a parsed time in milliseconds, today's date, and getNextDay(2023, 12, 31, 1), which
     * prints 2024,1,1.
     */
    public static void main(String[] args) throws Exception {
        String showDate = "2013-11-20 11:18:21";
        System.out.println("normal:" + getDateLong(showDate));
        System.out.println(getDateForHuman(System.currentTimeMillis()));
        int[] secondDay = getNextDay(2023, 12, 31, 1);
        System.out.println(secondDay[0] + "," + secondDay[1] + "," + secondDay[2]);
    }


}
