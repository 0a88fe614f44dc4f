/*
 * Turns millisecond timestamps, Dates and durations into display strings and into week and day
 * boundaries in the device's default time zone. Localized text such as "ago" suffixes, weekday
 * names and today/yesterday labels comes from string resources read through
 * MyApplication.getInstance(). Several methods check the language resource against "zh" to choose
 * a Chinese or English pattern. There is no shared state: each method builds its own Calendar and
 * SimpleDateFormat per call, and because SimpleDateFormat is not thread-safe, this keeps calls
 * from different threads apart. Week-boundary methods compute a Monday by subtracting (DAY_OF_WEEK
 * - 2) days.
 */
package com.renvenia.util;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Splits a duration into zero-padded hours, minutes and seconds, for example 3723000 ms gives
     * "01:02:03". Hours are not wrapped at 24, so 100 hours prints as "100:00:00", and leftover
     * milliseconds are dropped.
     */
    public static String formatDuration(long ms) {
        long hours = ms / (60 * 60 * 1000);
        // A single digit gets a leading "0" by string concatenation, while two or more digits are
        // kept as they are.
        String s_hours = (hours >= 10) ? hours + "" : 0 + "" + hours;
        long minute = (ms % (60 * 60 * 1000)) / (60 * 1000);
        String s_minute = (minute >= 10) ? minute + "" : 0 + "" + minute;
        long second = (ms % (60 * 1000)) / 1000;
        String s_second = (second >= 10) ? second + "" : 0 + "" + second;

        return s_hours + ":" + s_minute + ":" + s_second;
    }

    /**
     * Picks the largest whole unit that fits in the elapsed span ms: weeks, then days, hours,
     * minutes, seconds. It appends the matching localized suffix, for example 90000 ms gives "1"
     * plus the minutes_ago text.
     */
    public static String getTimeAgo(long ms) {
        String str = "";
        // The long literal keeps 30 days (2592000000 ms) from overflowing int; spans of 30 days or
        // more get the fixed four_weeks_ago text, with no count.
        if (ms < 30L * 24 * 60 * 60 * 1000) {
            // One week is 604800000 ms, which still fits in int, so the divisor computes
            // correctly; spans of 7 to 29 days report 1 to 4 weeks.
            long week = ms / (7 * 24 * 60 * 60 * 1000);
            if (week > 0) {
                str = "" + week + MyApplication.getInstance().getString(R.string.week_ago);
            } else {
                long days = ms / (24 * 60 * 60 * 1000);
                if (days > 0) {
                    str = "" + days + MyApplication.getInstance().getString(R.string.days_ago);
                } else {
                    long hours = ms / (60 * 60 * 1000);
                    if (hours > 0) {
                        str = "" + hours + MyApplication.getInstance().getString(R.string.hours_ago);
                    } else {
                        long minutes = ms / (60 * 1000);
                        if (minutes > 0) {
                            str = "" + minutes + MyApplication.getInstance().getString(R.string.minutes_ago);
                        } else {
                            long second = ms / 1000;
                            if (second > 0) {
                                str = "" + second + MyApplication.getInstance().getString(R.string.seconds_ago);
                            }
                        }
                    }
                }
            }
        } else {
            str = MyApplication.getInstance().getString(R.string.four_weeks_ago);
        }
        // Stays empty when ms is below 1000, including zero and negative spans, because every unit
        // count then comes out as 0.
        return str;
    }

    /**
     * Builds seven "yyyy-MM-dd" strings for the week containing today, starting from the Monday
     * found by the DAY_OF_WEEK offset. When needWeeks is true, each string is followed by a space
     * and the matching entry of the weekdays array.
     */
    public static List<String> getWeekDates(boolean needWeeks) {
        List<String> result = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // w is the number of days since Monday, because Calendar.MONDAY is 2: Wednesday (4) gives
        // w = 2.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 2;
        // Goes back one day further than Monday, because each loop step adds a day before it
        // formats; for a Wednesday this subtracts 3, so the first formatted day is Monday.
        cal.add(Calendar.DAY_OF_MONTH, -w - 1);
        int index = 0;
        if (needWeeks) {
            String[] weeksArry = MyApplication.getInstance().getResources().getStringArray(R.array.weekdays);
            // The bounds -w and 7-w only set the count, always seven steps; i itself is never
            // read.
            for (int i = -w; i < (7 - w); i++) {
                cal.add(Calendar.DATE, 1);
                // index runs 0 to 6, so the weekdays resource must hold at least seven entries in
                // Monday-first order.
                result.add(index, sdf.format(cal.getTime()) + " " + weeksArry[index]);
                index++;
            }
        } else {
            for (int i = -w; i < (7 - w); i++) {
                cal.add(Calendar.DATE, 1);
                result.add(index, sdf.format(cal.getTime()));
                index++;
            }
        }

        return result;

    }


    /**
     * 根据某一天获取其所在周周一到周五的范围字符串，格式为 MM-dd-MM-dd
     */
    public static String getWeekRange(Date curDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        // Same Monday offset as in getWeekDates: a Friday (6) gives w = 4 and moves back four
        // days.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 2;
        cal.add(Calendar.DAY_OF_MONTH, -w);
        String range = sdf.format(cal.getTime());
        // Four days after Monday is Friday, so a date in the week of Monday 03-04 yields
        // "03-04-03-08".
        cal.add(Calendar.DAY_OF_MONTH, +4);
        range += "-" + sdf.format(cal.getTime());

        return range;
    }

    /**
     * Returns the Monday of curDate's week as "yyyy-MM-dd", using the same day offset as
     * getWeekStartMillis.
     */
    public static String getWeekStartDate(Date curDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        // Clearing the time fields only matters to callers that want midnight; the formatted
        // result holds the date alone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // For a Sunday (1), w is -1, so the add moves forward one day to the following Monday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 2;
        cal.add(Calendar.DAY_OF_MONTH, -w);

        return sdf.format(cal.getTime());
    }

    /**
     * Maps the Calendar weekday of millis in the default zone to a fixed Chinese label, whatever
     * the language resource says.
     */
    public static String getChineseWeekday(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(millis));
        int w = cal.get(Calendar.DAY_OF_WEEK);
        String weekDay = "";
        switch (w){
            case Calendar.SUNDAY:
                weekDay = "周日";
                break;
            case Calendar.MONDAY:
                weekDay = "周一";
                break;
            case Calendar.TUESDAY:
                weekDay = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekDay = "周三";
                break;
            case Calendar.THURSDAY:
                weekDay = "周四";
                break;
            case Calendar.FRIDAY:
                weekDay = "周五";
                break;
            case Calendar.SATURDAY:
                weekDay = "周六";
                break;
        }
        return weekDay;

    }


    /**
     * 以周一为一周第一天，周一值为1，周六值为6，周日值为7
     */
    public static int getMondayBasedWeekIndex(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(millis));
        // Starting at 7 lets the SUNDAY case just break and keep Sunday as the last day of a
        // Monday-first week.
        int week = 7;
        switch (cal.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY:
                break;
            case Calendar.MONDAY:
                week = 1;
                break;
            case Calendar.TUESDAY:
                week = 2;
                break;
            case Calendar.WEDNESDAY:
                week = 3;
                break;
            case Calendar.THURSDAY:
                week = 4;
                break;
            case Calendar.FRIDAY:
                week = 5;
                break;
            case Calendar.SATURDAY:
                week = 6;
                break;
            default:
                week = 0;
                break;
        }
        return week;

    }

    /**
     * 得到 周一的  00:00 的 毫秒
     */
    public static long getWeekStartMillis(Date curDate) {
        // Same steps as getWeekStartDate, but it returns epoch milliseconds of Monday 00:00:00.000
        // local time instead of a string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 2;
        cal.add(Calendar.DAY_OF_MONTH, -w);

        return cal.getTime().getTime();
    }

    /**
     * 当前日期00：00
     */
    public static long getDayStartMillis(Date curDate) {
        // Zeroes hour, minute, second and millisecond, so the result is local midnight at the
        // start of curDate's day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, 0);

        return cal.getTime().getTime();
    }

    /**
     * 返回一周的开始时间的 MIN 是0-60 之间的分钟
     */
    public static int getMinutesAtWeekStart(Date curDate) {
        // Moving by whole days leaves the clock fields as they were, so the result is the minute
        // field (0–59) of curDate's time, read through the deprecated Date.getMinutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 2;
        cal.add(Calendar.DAY_OF_MONTH, -w);

        return cal.getTime().getMinutes();

    }

    /**
     * 日期显示为yyyy-MM-dd格式
     */

    public static String formatDateFromMillis(String time) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Long.parseLong throws NumberFormatException when time is null or not a plain decimal
        // number.
        calendar.setTimeInMillis(Long.parseLong(time));
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    /**
     * 毫秒数时间戳转换为格式化的日期，如 2016年8月17日11:21
     *
     * @param time          毫秒时间戳
     * @param pattern  格式化时间模式
     * @return 格式化后的日期
     */
    public static String formatMillisWithPattern(String time, String pattern) {
        // time must be a decimal millisecond string, parsed the same way as in
        // formatDateFromMillis; pattern is handed to SimpleDateFormat unchanged, and an invalid
        // pattern throws IllegalArgumentException.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        calendar.setTimeInMillis(Long.parseLong(time));
        return simpleFormat.format(calendar.getTime());
    }

    public static String formatTime(long time, String pattern) {
        // No Locale is given, so month and day names in the pattern use the device's default
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date(time));
    }

    public static String formatCompactDateTime(Date date) {
        // A fixed-width 14-digit stamp, for example "20160817112100".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    public static String formatDateTimeMinutes(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sdf.format(calendar.getTime());

    }

    public static String formatDateOnly(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sdf.format(calendar.getTime());
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sdf.format(calendar.getTime());
    }

    /*
     * 精度到秒
     */
    public static String formatDateTimeSeconds(long time) {
        // Uses the default zone and locale, as do the other formatters here that take no Locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sdf.format(calendar.getTime());
    }

    public static String formatDateTimeMinutesCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        calendar.setTimeInMillis(time);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 格式化为 yy-MM-dd HH:mm
     */
    public static String formatShortDateTime(long time) {

        // The two-digit year makes the result ambiguous across centuries, so it is only for
        // display.
        return new SimpleDateFormat("yy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * 日期显示为2016年7月17日 或者 Jul 17, 2016
     */
    public static String formatLocalizedDate(Date date) {
        // The language resource decides the pattern: "zh" gives a Chinese date with no leading
        // zeros, and any other value gives an English abbreviated month.
        SimpleDateFormat simpleDateFormat;
        if (MyApplication.getInstance().getString(R.string.language).equals("zh")) {
            simpleDateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        } else {
            simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        }
        return simpleDateFormat.format(date);
    }

    public static String formatLocalizedDateTime(Date date) {
        SimpleDateFormat simpleDateFormat;
        // Unlike formatLocalizedDate, the Chinese pattern here pads month and day to two digits
        // and adds a 24-hour time.
        if (MyApplication.getInstance().getString(R.string.language).equals("zh")) {
            simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        } else {
            simpleDateFormat = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH);
        }
        return simpleDateFormat.format(date);
    }

    public static String formatGmt8MonthDayTime(long time) {
        SimpleDateFormat sdf;
        if (MyApplication.getInstance().getString(R.string.language).equals("zh")) {
            sdf = new SimpleDateFormat("M月dd日HH:mm", Locale.CHINA);
        } else {
            sdf = new SimpleDateFormat("MMM d HH:mm", Locale.ENGLISH);
        }
        // The zone is fixed to GMT+8, so the printed time is the same on any device, whatever its
        // own zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date(time));
    }

    public static String formatTimeOfDay(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * Compares today and the given time as "yyyy-MM-dd" parts and defaults to the full date. Only
     * when year and month match does a day difference of 2, 1 or 0 switch to a localized label
     * with a trailing space.
     */
    public static String getDayLabelPrefix(long time) {
        String dayLabel;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date(System.currentTimeMillis());
        Date timeSpan = new Date(time);

        String todayStr = sdf.format(currentDate);
        String[] today = todayStr.split("-");

        String timeSpanStr = sdf.format(timeSpan);
        String[] yourDay = timeSpanStr.split("-");

        dayLabel = sdf.format(timeSpan);

        // Because only the same month counts, the last day of the previous month is shown as a
        // date even when it was yesterday; future days give negative differences and also keep the
        // date.
        if (today[0].equals(yourDay[0]) && today[1].equals(yourDay[1])) {
            int dayDif = Integer.parseInt(today[2]) - Integer.parseInt(yourDay[2]);
            switch (dayDif) {
                case 2:
                    dayLabel = MyApplication.getInstance().getString(R.string.the_day_before_yesterday) + " ";
                    break;
                case 1:
                    dayLabel = MyApplication.getInstance().getString(R.string.yesterday) + " ";
                    break;
                case 0:
                    dayLabel = MyApplication.getInstance().getString(R.string.today) + " ";
                    break;
            }
        }

        return dayLabel;
    }

    /**
     * 本月内：今天、昨天（中文）、前天（中文），否则显示不带前导零的日
     */
    public static String getDayOfMonthLabel(long time) {
        // Compares "yy-MM-dd" parts of now and time; outside the current month, the result is just
        // the day number.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        Date currentDate = new Date(System.currentTimeMillis());
        Date timeSpan = new Date(time);

        String[] today = sdf.format(currentDate).split("-");
        String[] yourDay = sdf.format(timeSpan).split("-");

        String dayLabel = yourDay[2];
        // Drops the leading zero of days 1 to 9, so "07" becomes "7".
        if (Integer.valueOf(dayLabel) < 10) {
            dayLabel = dayLabel.substring(1);
        }

        if (today[0].equals(yourDay[0]) && today[1].equals(yourDay[1])) {
            // In the same month: a difference of 0 returns today; 1 returns yesterday only for
            // "zh"; 1 in other languages and 2 fall through to the check below; any other
            // difference returns the bare day number.
            switch (Integer.parseInt(today[2]) - Integer.parseInt(yourDay[2])) {
                case 0:
                    return MyApplication.getInstance().getString(R.string.today);
                case 1:
                    if (MyApplication.getInstance().getString(R.string.language).equals("zh")) {
                        return MyApplication.getInstance().getString(R.string.yesterday);
                    }
                    break;
                case 2:
                    break;
                default:
                    return dayLabel;
            }
            // Only "zh" reaches a label here, a fixed "前天 "; for other languages a difference of 1
            // or 2 keeps the bare day number.
            if (MyApplication.getInstance().getString(R.string.language).equals("zh")) {
                dayLabel = "前天 ";
            }
        }

        return dayLabel;
    }

    /**
     * 一周内显示今天、昨天或星期几，否则显示 yyyy-MM-dd
     */
    public static String getWeekRelativeDayLabel(long time) {
        // dayLabel starts as the full "yyyy-MM-dd" date and is replaced only when the checks below
        // pick a relative label.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date(System.currentTimeMillis());
        String dayLabel = sdf.format(new Date(time));

        String[] today = sdf.format(currentDate).split("-");
        String[] yourDay = dayLabel.split("-");

        String dayOfMonth = yourDay[2];
        if (Integer.valueOf(dayOfMonth) < 10) {
            dayOfMonth.substring(1);
        }

        // The date must be in the current month, the previous month of the same year, or December
        // of last year when today is in January. In addition, it must lie no more than 604800000
        // ms (7 days) before now.
        if ((today[0].equals(yourDay[0]) && today[1].equals(yourDay[1])
                || today[0].equals(yourDay[0]) && Integer.parseInt(today[1]) == Integer.parseInt(yourDay[1]) + 1
                || Integer.parseInt(today[0]) - 1 == Integer.parseInt(yourDay[0])
                && Integer.parseInt(today[1]) == 1 && Integer.parseInt(yourDay[1]) == 12)
                && System.currentTimeMillis() - time <= 604800000L) {
            // Both indexes are Monday-first, Monday 1 to Sunday 7, taken from
            // getMondayBasedWeekIndex.
            int todayIndex = getMondayBasedWeekIndex(System.currentTimeMillis());
            int dayIndex = getMondayBasedWeekIndex(time);
            if (todayIndex == dayIndex) {
                // An equal index can also mean exactly seven days ago, so the full date match
                // decides whether this is really today.
                if (today[0].equals(yourDay[0]) && today[1].equals(yourDay[1]) && today[2].equals(yourDay[2])) {
                    dayLabel = MyApplication.getInstance().getString(R.string.today);
                }
            } else if (todayIndex - 1 == dayIndex || todayIndex == 1 && dayIndex == 7) {
                dayLabel = MyApplication.getInstance().getString(R.string.yesterday);
            } else if (todayIndex >= 3 && todayIndex - dayIndex >= 0) {
                dayLabel = getChineseWeekday(time);
            }
        }

        return dayLabel;
    }

    /**
     * Builds a "day part + HH:mm" string. Today and yesterday in the same month use localized
     * labels, and all other dates use a Chinese or English full date chosen by the language
     * resource.
     */
    public static String formatRelativeDateTime(long time) {
        String rdt;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date(System.currentTimeMillis());
        Date timeSpan = new Date(time);

        String[] today = sdf.format(currentDate).split("-");
        String[] yourDay = sdf.format(timeSpan).split("-");

        if (today[0].equals(yourDay[0]) && today[1].equals(yourDay[1])) {
            String dayPart;
            switch (Integer.parseInt(today[2]) - Integer.parseInt(yourDay[2])) {
                case 0:
                    dayPart = MyApplication.getInstance().getString(R.string.today) + " ";
                    break;
                case 1:
                    dayPart = MyApplication.getInstance().getString(R.string.yesterday) + " ";
                    break;
                default:
                    if (MyApplication.getInstance().getString(R.string.language).equals("zh")) {
                        // Builds the Chinese date from the padded "yyyy-MM-dd" parts, so a date
                        // can read "2016年08月07日".
                        dayPart = yourDay[0] + "年" + yourDay[1] + "月" + yourDay[2] + "日 ";
                    } else {
                        dayPart = new SimpleDateFormat("MMM d, yyyy ", Locale.ENGLISH).format(timeSpan);
                    }
                    break;
            }
            rdt = dayPart + formatTimeOfDay(time);
        } else {
            if (MyApplication.getInstance().getString(R.string.language).equals("zh")) {
                rdt = yourDay[0] + "年" + yourDay[1] + "月" + yourDay[2] + "日 " + formatTimeOfDay(time);
            } else {
                // The English branch formats date and time in a single pattern instead of
                // appending formatTimeOfDay.
                rdt = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH).format(timeSpan);
            }
        }

        return rdt;
    }

    public static boolean isSameDay(long time1, long time2) {
        // Both times are formatted in the default zone, so two instants count as the same day when
        // their local calendar dates match; a two-digit year is enough because the strings are
        // compared as a whole.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        Date date1 = new Date(time1);
        Date date2 = new Date(time2);
        String dateStr1 = sdf.format(date1);
        String dateStr2 = sdf.format(date2);
        return dateStr1.equals(dateStr2);
    }

    /**
     * Converts Calendar's Sunday-first DAY_OF_WEEK to a Monday-first index 0–6 (Monday 0, Sunday
     * 6) and looks it up in the weeks_abbreviation array, which must have seven entries.
     */
    public static String getWeekdayAbbreviation(long time) {
        Date date = new Date(time);
        int currentDayOfWeek = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (Calendar.MONDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 0;
        }
        if (Calendar.TUESDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 1;
        }
        if (Calendar.WEDNESDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 2;
        }
        if (Calendar.THURSDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 3;
        }
        if (Calendar.FRIDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 4;
        }
        if (Calendar.SATURDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 5;
        }
        if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 6;
        }
        return MyApplication.getInstance().getResources().getStringArray(R.array.weeks_abbreviation)[currentDayOfWeek];
    }

    /**
     * Same Monday-first 0–6 mapping as getWeekdayAbbreviation, but the lookup is in the
     * class_curriculum_column_titles array.
     */
    public static String getCurriculumColumnTitle(long time) {
        Date date = new Date(time);
        int currentDayOfWeek = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (Calendar.MONDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 0;
        }
        if (Calendar.TUESDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 1;
        }
        if (Calendar.WEDNESDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 2;
        }
        if (Calendar.THURSDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 3;
        }
        if (Calendar.FRIDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 4;
        }
        if (Calendar.SATURDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 5;
        }
        if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            currentDayOfWeek = 6;
        }
        return MyApplication.getInstance().getResources().getStringArray(R.array.class_curriculum_column_titles)[currentDayOfWeek];
    }

    /**
     * Returns the day count from today to this week's Monday: Sunday (1) gives -6, so a week runs
     * Monday to Sunday, while Wednesday (4) gives -2.
     */
    private static int getMondayOffset() {
        int result = 0;
        int weekOfDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (weekOfDay == 1) {
            result = -6;
        } else {
            result = 2 - weekOfDay;
        }
        return result;
    }

    /**
     * The GregorianCalendar keeps the current clock time, so the returned Calendar is Monday at
     * the same hour and minute as now, not midnight.
     */
    public static Calendar getWeekStartCalendar() {
        int mondayPlus = TimeUtil.getMondayOffset();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, mondayPlus);
        Date monday = currentDate.getTime();
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(monday);
        return mCal;
    }

    public static List<String> getWeekDayLabels() {
        List<String> weekDateList = new ArrayList<>();
        // Each label below uses mCal and then moves it one day ahead, so they must be built in
        // Monday-to-Sunday order.
        Calendar mCal = TimeUtil.getWeekStartCalendar();
        String[] weeksArray = MyApplication.getInstance().getResources().getStringArray(R.array.weekdays);
        // The label is the weekday name, spaces, then year.month.day without padding; MONTH is
        // zero-based, so 1 is added, for example "...2016.8.7".
        String week1Label = weeksArray[0] + "       " + mCal.get(Calendar.YEAR) + "." + (mCal.get(Calendar.MONTH) + 1) + "." +
                mCal.get(Calendar.DAY_OF_MONTH);
        mCal.add(GregorianCalendar.DATE, 1);
        String week2Label = weeksArray[1] + "       " + mCal.get(Calendar.YEAR) + "." + (mCal.get(Calendar.MONTH) + 1) + "." +
                mCal.get(Calendar.DAY_OF_MONTH);
        mCal.add(GregorianCalendar.DATE, 1);
        String week3Label = weeksArray[2] + "      " + mCal.get(Calendar.YEAR) + "." + (mCal.get(Calendar.MONTH) + 1) + "." +
                mCal.get(Calendar.DAY_OF_MONTH);
        mCal.add(GregorianCalendar.DATE, 1);
        String week4Label = weeksArray[3] + "       " + mCal.get(Calendar.YEAR) + "." + (mCal.get(Calendar.MONTH) + 1) + "." +
                mCal.get(Calendar.DAY_OF_MONTH);
        mCal.add(GregorianCalendar.DATE, 1);
        String week5Label = weeksArray[4] + "       " + mCal.get(Calendar.YEAR) + "." + (mCal.get(Calendar.MONTH) + 1) + "." +
                mCal.get(Calendar.DAY_OF_MONTH);
        mCal.add(GregorianCalendar.DATE, 1);
        String week6Label = weeksArray[5] + "       " + mCal.get(Calendar.YEAR) + "." + (mCal.get(Calendar.MONTH) + 1) + "." +
                mCal.get(Calendar.DAY_OF_MONTH);
        mCal.add(GregorianCalendar.DATE, 1);
        String week7Label = weeksArray[6] + "       " + mCal.get(Calendar.YEAR) + "." + (mCal.get(Calendar.MONTH) + 1) + "." +
                mCal.get(Calendar.DAY_OF_MONTH);

        weekDateList.add(week1Label);
        weekDateList.add(week2Label);
        weekDateList.add(week3Label);
        weekDateList.add(week4Label);
        weekDateList.add(week5Label);
        weekDateList.add(week6Label);
        weekDateList.add(week7Label);

        return weekDateList;
    }


    /**
     * 半小时内显示“刚刚”，否则显示 yyyy-MM-dd
     */
    public static String formatRelativeOrDate(long time) {
        // Anything under 30 minutes old (1800000 ms) shows just_now; since span is not checked for
        // sign, future times fall in this branch too.
        String dayLabel;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long span = System.currentTimeMillis() - time;
        if (span < 1000 * 60 * 30) {
            dayLabel = MyApplication.getInstance().getString(R.string.just_now);
        } else {
            dayLabel = sdf.format(new Date(time));
        }

        return dayLabel;


    }

    public static String formatMonthDayTime(long time) {
        // Month, day and 24-hour time in the default zone, with no year, for example "08-17
        // 11:21".
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sdf.format(calendar.getTime());
    }

}
