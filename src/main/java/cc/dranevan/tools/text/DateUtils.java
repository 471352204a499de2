/*
 * Static helpers format, parse, shift and compare dates through SimpleDateFormat patterns such as
 * the PATTERN_ constants. All parsing goes through parseDate, which turns a ParseException into
 * null. convertDate, addMonths and compareDates each react to that null in their own way.
 */
package cc.dranevan.tools.text;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * These are patterns for the pattern arguments below. Letters follow SimpleDateFormat, and the
     * Chinese characters appear as literal text.
     */
    public static String PATTERN_YMD_DASH = "yyyy-MM-dd";
    public static String PATTERN_YMD_SLASH = "yyyy/MM/dd";
    public static String PATTERN_YMD_DOT= "yyyy.MM.dd";
    public static String PATTERN_YMD_CHINESE= "yyyy年MM月dd日";
    public static String PATTERN_YM_CHINESE= "yyyy年MM月";
    public static String PATTERN_MD_CHINESE= "MM月dd日";
    public static String PATTERN_MD_SLASH= "MM/dd";
    public static String PATTERN_DAY= "dd";

    public static String formatNow(String pattern){
        return formatDate(new Date(),pattern);
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is built per call with the default locale and time zone. A null
        // date gives "" rather than an exception.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String dateStr, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            // DateFormat.parse reads from the start and may stop early, so "2021-01-31 extra"
            // still parses with PATTERN_YMD_DASH. Leniency rolls "2021-02-30" over to March 2.
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            Log.d("dateutil","parse(String strDate, String pattern) 解析异常 ");
        }
        return date;
    }

    public static String convertDate(String dateStr, String sourcePattern, String outputPattern) {
        Date date = parseDate(dateStr, sourcePattern);
        if(date == null) {
            // Unparseable input falls back to the current date, so the caller always gets
            // formatted text.
            date = new Date();
        }
        return formatDate(date, outputPattern);
    }

    /**
     * Calendar clamps the day to the target month's length, so "2021-01-31" plus 1 month gives Feb
     * 28. Text that does not parse gives null.
     */
    public static Date addMonths(String dateStr, String pattern, int monthsCount) {
        Date date = parseDate(dateStr, pattern);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, monthsCount);
        return calendar.getTime();
    }

    /**
     * Returns 1 when the first date is later, 2 when it is earlier and 0 when equal, and -1 when
     * either text does not parse.
     */
    public static int compareDates(String dateStr1, String dateStr2, String pattern) {
        int result=0;
        Date date1 = parseDate(dateStr1, pattern);
        Date date2 = parseDate(dateStr2, pattern);
        if (date1 == null || date2 == null) {
            return -1;
        }
        // Dates are compared as epoch milliseconds. With day-only patterns both parse to midnight,
        // so the same day gives 0.
        if (date1.getTime() > date2.getTime()) {
            result=1;
        } else if (date1.getTime() < date2.getTime()) {
            result=2;
        }
        return result;
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // March, for example, returns 3.
        return calendar.get(Calendar.MONTH) + 1; //0-11
    }
}
