/*
 * Static helpers for wall-clock times written as "H:MM" text and for weekdays encoded as digits
 * from 1 (Monday) to 7 (Sunday). Text times are split at the colon and parsed leniently, then
 * compared field by field or set onto today's Calendar. A stop time of "00:00" is read as the end
 * of the day. Two input filters limit hour and minute fields to valid values while the user types.
 */
package ru.zalleno.vibro.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.zalleno.vibro.pro.R;

public class TimeUtils {

    public static boolean isNowInRange(String startTime, String stopTime) {
        final Calendar startCal = parseTimeToCalendar(startTime);
        final Calendar stopCal = parseTimeToCalendar(stopTime);

        // A stop of 00:00 becomes tomorrow's midnight, so a range such as 22:00-00:00 still
        // contains 23:15.
        if (stopTime.equals("00:00"))
            stopCal.add(Calendar.DATE, 1);

        final Calendar nowCal = Calendar.getInstance();

        // Both ends are exclusive. A range whose stop is earlier in the day than its start, other
        // than 00:00, never matches, because stop then precedes start.
        return nowCal.after(startCal) && nowCal.before(stopCal);
    }

    public static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static Calendar parseTimeToCalendar(String time) {
        // Uses today's date in the default time zone. Calendar is lenient by default, so an hour
        // of 24 rolls over to the next midnight.
        final Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, getHour(time));
        cal.set(Calendar.MINUTE, getMinute(time));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    public static boolean isNotOverlapping(String startTime, String stopTime, String startTime2, String stopTime2) {
        String stopTimeTmp = stopTime;

        if (stopTimeTmp.equals("00:00")) {
            stopTimeTmp = "24:00";
        }

        String stopTime2Tmp = stopTime2;

        if (stopTime2Tmp.equals("00:00")) {
            stopTime2Tmp = "24:00";
        }

        // Touching ranges count as apart. For example, 08:00-10:00 and 10:00-12:00 give true,
        // because the first stop is at or before the second start.
        return isAtOrBefore(stopTimeTmp, startTime2) || isAtOrAfter(startTime, stopTime2Tmp);
    }

    /**
     * True when start is not later than stop, so equal times such as 10:00 and 10:00 pass.
     */
    public static boolean isTimeInRange(String startTime, String stopTime) {
        // 00:00 as stop time means the end of the day
        return isAtOrBefore(startTime, stopTime.equals("00:00") ? "24:00" : stopTime);
    }

    public static boolean isAtOrBefore(String value, String container) {
        boolean ret = true;

        int h1 = getHour(value);
        int m1 = getMinute(value);
        int h2 = getHour(container);
        int m2 = getMinute(container);

        // The hour decides first and the minute only breaks ties. Numbers are compared, not text,
        // so 9:05 and 09:05 are equal.
        if (h1 < h2) {
            ret = true;
        } else if (h1 == h2) {
            if (m1 <= m2) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    private static boolean isAtOrAfter(String value, String container) {
        boolean ret = true;

        int h1 = getHour(value);
        int m1 = getMinute(value);
        int h2 = getHour(container);
        int m2 = getMinute(container);

        // Mirror of isAtOrBefore with the comparisons reversed; equal times also count.
        if (h1 > h2) {
            ret = true;
        } else if (h1 == h2) {
            if (m1 >= m2) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    public static boolean containsDay(String days, String time) {
        // At 00:00 the previous weekday is checked, so on Monday (1) the days string must contain
        // 7.
        if (time.equals("00:00"))
            return days.contains(getPreviousDayString());
        return days.contains(getCurrentDayString());
    }

    public static Integer getHour(String time) {
        String hourStr = getHourPart(time);
        return AppUtils.parseIntSafe(hourStr);
    }

    /**
     * @return current day of the week as numeric value, where Monday = 1, Sunday = 7
     */
    public static int getCurrentDayOfWeek() {
        Calendar todayCal = Calendar.getInstance();
        final int dayOfWeek = todayCal.get(Calendar.DAY_OF_WEEK);

        // day of week is Sunday -> return 7
        if (dayOfWeek == 1) {
            return 7;
        } else {
            return dayOfWeek - 1;
        }
    }

    /**
     * @return today's day of the week as one string character
     */
    public static String getCurrentDayString() {
        return String.valueOf(getCurrentDayOfWeek());
    }

    public static boolean isInPast(long date) {
        // Strictly earlier than now; a date equal to the current millisecond is not past.
        return currentTimeMillis() > date;
    }

    public static String getMinutePart(String time) {
        final int startIdx = time.indexOf(":");
        // With no colon, indexOf gives -1 and the whole string is taken as the minutes.
        final String minutesStr = time.substring(startIdx + 1);
        return minutesStr;
    }

    public static String formatDate(long timeMs, String format) {
        // A new formatter is built per call, using the default locale and time zone;
        // SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(timeMs);
        return formatter.format(date);
    }

    public static long parseTimeToMillis(String time) {
        String hours = getHourPart(time);
        String minutes = getMinutePart(time);

        // Same fields as parseTimeToCalendar, returned as epoch millis for today's date.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, AppUtils.parseIntSafe(hours));
        cal.set(Calendar.MINUTE, AppUtils.parseIntSafe(minutes));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    public static boolean isSameString(String str1, String str2) {
        // Throws on a null first argument; a null second argument gives false.
        return str1.equals(str2);
    }

    public static String getHourPart(String time) {
        int startIdx = time.indexOf(":");
        // With no colon, indexOf gives -1 and substring throws, unlike getMinutePart.
        String hourStr = time.substring(0, startIdx);
        return hourStr;
    }

    public static class HourInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Rebuilds the text as it would read after the edit: the kept prefix, the inserted
            // text, then the kept suffix. Returning null accepts the edit, and returning "" drops
            // the inserted text.
            final String currentStr =
                    dest.subSequence(0, dstart).toString()
                            + source.subSequence(start, end)
                            + dest.subSequence(dend, dest.length())
                            .toString();

            if (currentStr.trim().length() == 1) {
                // One character accepts any digit. Two characters must be below 24, so typing 5
                // after 2 is refused as 25.
                return AppUtils.parseIntSafe(currentStr.trim()) < 10 ? null : "";
            } else if (currentStr.trim().length() == 2) {
                return AppUtils.parseIntSafe(currentStr.trim()) < 24 ? null : "";
            } else {
                // Three or more characters are refused. An edit that empties the field also lands
                // here, but its replacement is already empty, so the deletion still goes through.
                return "";
            }
        }
    }

    public static String getPreviousDayString() {
        final int curDayNum = AppUtils.parseIntSafe(getCurrentDayString());

        // Wraps Monday (1) back to Sunday (7).
        if (curDayNum == 1)
            return "7";

        return String.valueOf(curDayNum - 1);
    }

    public static class MinuteInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            final String currentStr =
                    dest.subSequence(0, dstart).toString()
                            + source.subSequence(start, end)
                            + dest.subSequence(dend, dest.length())
                            .toString();

            if (currentStr.trim().length() == 1) {
                // A single digit must be 0 to 5, so 7 cannot start a minute. Typing 0 and then 7
                // gives 07, which passes as below 60.
                return AppUtils.parseIntSafe(currentStr.trim()) < 6 ? null : "";
            } else if (currentStr.trim().length() == 2) {
                return AppUtils.parseIntSafe(currentStr.trim()) < 60 ? null : "";
            } else {
                return "";
            }
        }
    }

    public static Integer getMinute(String time) {
        String minuteStr = getMinutePart(time);
        return AppUtils.parseIntSafe(minuteStr);
    }

    public static boolean isTodayIn(String str) {
        // Substring test, so a string such as "135" matches on Monday, Wednesday and Friday.
        return str.contains(getCurrentDayString());
    }

    public static String getCurrentDayName(Context context) {
        final int dayNum = getCurrentDayOfWeek();

        String[] days = context.getResources().getStringArray(R.array.days_of_week_array);

        // Assumes the array lists seven names starting with Monday, since dayNum runs from 1 to 7.
        return days[dayNum - 1];
    }
}
