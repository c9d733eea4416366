/*
 * Turns Unix timestamps into display strings in the device's default time zone, and converts date
 * strings from one pattern to another. A timestamp may be in seconds or milliseconds. Each method
 * builds its own Calendar and SimpleDateFormat, so calls share no state beyond the static pattern
 * constants. The getTimeWithFormat overloads chain down to the four-argument form. That form picks
 * a time-only, weekday-plus-time or date-plus-time string by comparing the input with today and
 * with the current week. The chat-fragment method makes a similar today, this-week or older choice
 * with its own 12-hour wording.
 */
package utils;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeParser {

    /**
     * 24-hour hour:minute pattern, e.g. 14:05; getTimeFromTimeStamp uses it, and so does the time
     * suffix in getTimeWithFormat.
     */
    public final static String TIME_FORMAT = "HH:mm";
    public static final String DATE_FORMAT_WITH_TIME = "dd/MM/yyyy";
    public static final String DATE_FORMAT_HAPPY_TIME = "EE, dd MMM";
    public static final String DATE_FORMAT_SENT_HAPPY = "yyyy/MM/dd";
    private static String TAG = "TimeParse.class";


    /**
     * Builds a label from a timestamp in seconds. A time on today's date gives "Today" plus the
     * 12-hour time. Another day with the same week number gives the full weekday name plus the
     * time. Anything else gives a yy/MM/dd date. Any exception leaves s at its initial empty
     * string.
     */
    public static String getDateCurrentTimeZoneForChatFragment(long timestamp) {
        String s = "";
        try{
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            Log.d(TAG,"timeZone "+tz);

            // The input is always multiplied by 1000, so this method expects seconds and has none
            // of the 10-digit check the other methods use.
            calendar.setTimeInMillis(timestamp*1000);

            // The calendar already uses the default zone, so the weekday read from it is the
            // local one.
            SimpleDateFormat formatter = new SimpleDateFormat("yy/MM/dd");


                Date curDate = Calendar.getInstance().getTime();
                String data = (String) DateFormat.format("EEEE", calendar); // Thursday




                Calendar current_calendar = Calendar.getInstance();
                long mTodayTimeStamp = current_calendar.getTimeInMillis();
                // Each %t conversion consumes one argument, so the calendar is passed three times.
                // The day-month-year text it yields serves as the same-day key.
                String fullformatted_current_date = String.format("%te %tB %tY", current_calendar,current_calendar,current_calendar); //today's date.



                // From here on current_calendar holds the selected time rather than now; the today
                // key was captured on the line above, before this reset.
                current_calendar.setTimeInMillis(timestamp*1000);
                String fullformatted_selected_date = String.format("%te %tB %tY", current_calendar,current_calendar,current_calendar); //selected date.

                String time =   (String) DateFormat.format("hh:mm aaa", current_calendar);
                Log.d(TAG,"sent time "+time+" --"+formatter.format(Calendar.getInstance().getTime()));
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa");

                // Despite the names, this is the week of the selected time and the next line is
                // the week of the current time.
                int calendar_week_no = current_calendar.get(Calendar.WEEK_OF_YEAR);
                int current_calendar_week_no = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                // Only WEEK_OF_YEAR is compared, not the year, so the same week number in another
                // year also takes this branch.
                if (calendar_week_no == current_calendar_week_no) {

                    if (fullformatted_current_date.equals(fullformatted_selected_date)) {
                        s = "Today " + time;
                    } else {
                        s = data + " " + time;
                    }
                } else {
                    // Outside the week this formats the selected date.
                    s = formatter.format(current_calendar.getTime());
                }

        }catch (Exception e){

        }

        return s;

    }



    /**
     * Formats as HH:mm in the default zone. For example, 1500000000 has 10 digits and becomes
     * 1500000000000 ms, while a 13-digit value is used as is. Shorter or negative values are
     * treated as milliseconds.
     */
    public static String getTimeFromTimeStamp(long myTime){

        String timeInString = myTime+"";

        // a 10-digit value is taken as seconds
        if (timeInString.length()==10){
            myTime = myTime * 1000;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(myTime);
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        Date date = cal.getTime();
        return sdf.format(date);
    }


    /**
     * Equivalent to the four-argument form with no current-week weekday and no "Today at"/"at"
     * wording.
     */
    public static String getTimeWithFormat(long time, String format) {
        return getTimeWithFormat(time, format, false);
    }



    public static String getTimeWithFormat(long time, String format, boolean showCurrentWeekDay) {
        return getTimeWithFormat(time, format, showCurrentWeekDay, false);
    }

    /**
     * A time on today's date gives HH:mm alone, or "Today at HH:mm" in happy mode. Other times are
     * formatted with format and followed by " HH:mm" or " at HH:mm". With showCurrentWeekDay, a
     * time inside the current week shows the weekday instead, e.g. "Monday 09:30", or "Mon at
     * 09:30" when isHappyDateFormat also holds.
     */
    public static String getTimeWithFormat(long time, String format, boolean showCurrentWeekDay, boolean isHappyDateFormat) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        // The today reference day and year are read before the calendar is reset to the input
        // time.
        int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        int todayYear = calendar.get(Calendar.YEAR);

        String timeInString = time + "";
        // Ten decimal digits means seconds, e.g. 1600000000 is multiplied by 1000; 1600000000000
        // (13 digits) is already milliseconds.
        if (timeInString.length() == 10) {
            calendar.setTimeInMillis(time * 1000);
        } else {
            calendar.setTimeInMillis(time);
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String formattedTime = formatter.format(calendar.getTime());
        // Today means the same day of year and year as the current time.
        if (calendar.get(Calendar.DAY_OF_YEAR) == todayDay && calendar.get(Calendar.YEAR) == todayYear) {
            // On today's date the caller's format is discarded, and only the time is shown.
            formatter = new SimpleDateFormat(TIME_FORMAT);
            formattedTime = formatter.format(calendar.getTime());
            if (isHappyDateFormat)
                formattedTime = "Today at " + formatter.format(calendar.getTime());
        } else {
            String minTime = " " + new SimpleDateFormat(TIME_FORMAT).format(calendar.getTime());
            if (isHappyDateFormat)
                minTime = " at " + new SimpleDateFormat(TIME_FORMAT).format(calendar.getTime());
            if (showCurrentWeekDay)
            {
                // cal becomes local midnight at the start of the current week: the hour is zeroed
                // and the smaller fields cleared, then DAY_OF_WEEK moves to the locale's first day
                // of the week.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);

                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                Log.d("Start of this week:", cal.get(Calendar.DAY_OF_YEAR) + " selectedDate: " + calendar.get(Calendar.DAY_OF_YEAR));
                // Compares full instants, so weeks that cross a year boundary are detected
                // as the current week.
                if (!calendar.before(cal))
                {
                    //selected date is not before the start of the current week
                    cal.add(Calendar.WEEK_OF_YEAR, 1);
                    Log.d("Start of the next week:", "date for + week: " + cal.get(Calendar.DAY_OF_YEAR));
                    // Adding one week gives an exclusive upper bound, so the current week is the
                    // range from its start up to, but not including, the same moment seven days
                    // later.
                    if (calendar.before(cal)) {
                        //selected date is in the current week, text will be "Monday 5:15 AM"
                        String dateSelected = (String) DateFormat.format("EEEE", calendar);
                        if (isHappyDateFormat)
                            dateSelected = (String) DateFormat.format("EE", calendar);
                        Log.d("Start of the next week:", "return date: " + dateSelected);
                        // Returning here skips the caller's date format for days in the current
                        // week.
                        return dateSelected + minTime;
                    } else {
                        //selected date is after the current week, text will be "10/12 5:15 AM"
                        Log.d("Start of the next week:", cal.get(Calendar.DAY_OF_YEAR) + " selectedDate: " + calendar.get(Calendar.DAY_OF_YEAR));
                    }
                }

            }
            // Reached for dates before or after the current week, and always when
            // showCurrentWeekDay is false.
            formattedTime = formattedTime + minTime;
        }
        return formattedTime;
    }

    /**
     * Parses originalDate with originalFormat and re-emits it with toFormat, e.g. from dd/MM/yyyy
     * text to yyyy/MM/dd. If parsing fails, the stack trace is printed and the calendar keeps the
     * current time, so the result is "now" in toFormat rather than an error.
     */
    public static String convertDate(String originalDate, String originalFormat, String toFormat) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(originalFormat);
        try {
            calendar.setTime(simpleDateFormat.parse(originalDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat(toFormat).format(calendar.getTime());
    }

    /**
     * Formats with the given pattern only, with no today or week handling; seconds versus
     * milliseconds follow the same 10-digit rule.
     */
    public static String getDateWithFormat(long time, String format) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        // The offset shift only affects todayDay and todayYear; setTimeInMillis below replaces the
        // calendar's time, so the formatted output does not include it.
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        int todayYear = calendar.get(Calendar.YEAR);

        String timeInString = time + "";
        if (timeInString.length() == 10) {
            calendar.setTimeInMillis(time * 1000);
        } else {
            calendar.setTimeInMillis(time);
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(calendar.getTime());
    }
}
