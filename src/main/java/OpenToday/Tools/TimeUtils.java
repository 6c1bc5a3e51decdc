/*
 * Converts millisecond timestamps into day-level and clock-time values for display. When the
 * configuration says events are stored in UTC, NormalizeDate adds the configured time-zone offset.
 * The rounding and time-string helpers normalize first and then cut the value at MS_PER_DAY
 * boundaries, so their results follow local days.
 */
package OpenToday.Tools;

import OpenToday.Configuration.OpenTodayConfiguration;

import java.util.Date;

public class TimeUtils
{
    /**
     * This is 86,400,000 ms, which fits in an int, so the int product does not overflow.
     */
    public static long MS_PER_DAY = 24*60*60*1000;

    public static Date GetCurrentTime()
    //---------------------------------
    {
        return CreateDate(new Date().getTime());
    }

    private static Date CreateDate(long timeInMS)
    //-------------------------------------------
    {
        Date date = new Date();
        date.setTime(timeInMS);
        return date;
    }

    /**
     * Changes the passed Date in place and returns the same object, so a caller that must keep its
     * own Date has to pass a copy.
     */
    public static Date NormalizeDate(Date date)
    //-----------------------------------------
    {
        // add the offset
        if (OpenTodayConfiguration.getInstance().get_EventsStoredInUTC())
        {
            date.setTime(date.getTime() + OpenTodayConfiguration.getInstance().get_TimeZoneOffset());
        }

        return date;
    }

    public static long NormalizeDate(long dateInMS)
    //-----------------------------------------
    {
        // add the offset
        if (OpenTodayConfiguration.getInstance().get_EventsStoredInUTC())
        {
            dateInMS = dateInMS + OpenTodayConfiguration.getInstance().get_TimeZoneOffset();
        }
        return dateInMS;
    }

    private static String LeadingZero(long number)
    //------------------------------------------------
    {
        StringBuffer buffer;
        if (number < 10)
        {
            buffer = new StringBuffer("0");
            buffer.append(number);
        }
        else
        {
            buffer = new StringBuffer("");
            buffer.append(number);
        }

        return buffer.toString();
    }    

    public static String CreateSimpleTimeString(Date time)
        //-------------------------------------------------------
    {
        long startTimeInMins;
        long hour;
        long minute;
        StringBuffer stringBuffer;
        // A copy is normalized, so the caller's Date keeps its time.
        time = NormalizeDate(CreateDate(time.getTime()));

        // Example: a normalized time of 9:05 on any day leaves a remainder of 32,700,000 ms, which
        // is 545 minutes, so the hour is 9, the minute is 5, and the result is "09:05".
        startTimeInMins = (time.getTime() % MS_PER_DAY)/ (60 * 1000);
        // extract hour and minute out
        hour = startTimeInMins / (60);
        minute = startTimeInMins % (60);

        stringBuffer = new StringBuffer(LeadingZero(hour));
        stringBuffer.append(":");
        stringBuffer.append(LeadingZero(minute));

        return stringBuffer.toString();
    }

    public static long CalcualteRoundDate(long dateInMS)
    //------------------------------------------------
    {
        dateInMS = NormalizeDate(dateInMS);
        // Integer division drops the part of the day, so multiplying back gives midnight of the
        // normalized day.
        long cnt = dateInMS/MS_PER_DAY;
        return cnt*MS_PER_DAY;
    }

    public static Date CalcualteRoundDate(Date date)
    //------------------------------------------------
    {
        return CreateRoundDate(date.getTime());
    }

    public static Date CreateRoundDate(long timeInMS)
    //------------------------------------------------
    {
        return CreateDate(CalcualteRoundDate(timeInMS));
    }

    public static long CalculateDaysDiff(long currentDay, long futureEventTime)
        //-------------------------------------------------------------------------------
    {
        // should use calender to do this.

        long diff = futureEventTime-currentDay;
        // Counts whole days only, truncated toward zero: an event 36 hours ahead gives 1, and one
        // 36 hours behind gives -1.
        return diff/MS_PER_DAY;
    }
}
