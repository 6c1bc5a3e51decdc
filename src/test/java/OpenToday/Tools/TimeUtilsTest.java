/*
 * Tests the time helpers in a fixed GMT+2 zone. NormalizeDate adds the zone offset only when
 * events are stored in UTC, and the offset includes daylight time only while that is in force.
 * Also checked are hours and minutes text, rounding to the start of a day, and whole-day
 * differences. The UTC flag lives on the shared configuration instance, so each test that depends
 * on it sets it first.
 */
package OpenToday.Tools;

import static org.junit.Assert.assertEquals;

import OpenToday.Configuration.OpenTodayConfiguration;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class TimeUtilsTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    @BeforeClass
    public static void fixTimeZone() {
        // A fixed zone makes the expected offsets the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
    }

    private static void eventsInUtc(boolean utc) {
        OpenTodayConfiguration.getInstance().set_EventsStoredInUTC(utc);
    }

    @Test
    public void normalizeAddsTheTimeZoneOffsetOnlyForEventsStoredInUtc() {
        eventsInUtc(true);
        assertEquals(2 * HOUR, OpenTodayConfiguration.getInstance().get_TimeZoneOffset());
        // 1000 ms plus the 7,200,000 ms offset gives 7,201,000.
        assertEquals(1000 + 2 * HOUR, TimeUtils.NormalizeDate(1000L));
        Date date = new Date(1000);
        // The Date overload shifts the Date it is given.
        TimeUtils.NormalizeDate(date);
        assertEquals(1000 + 2 * HOUR, date.getTime());

        eventsInUtc(false);
        assertEquals(1000, TimeUtils.NormalizeDate(1000L));
        assertEquals(1000, TimeUtils.NormalizeDate(new Date(1000)).getTime());
    }

    @Test
    public void theOffsetHasDaylightTimeOnlyWhileItIsInForce() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Daylight time that starts six months from now is not in force, so the offset is the
            // plain 2 hours. Daylight time that started last month is, and it adds
            // SimpleTimeZone's default hour to give 3 hours.
            assertEquals(2 * HOUR, offsetWithDaylightTimeFrom(6));
            assertEquals(3 * HOUR, offsetWithDaylightTimeFrom(-1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The offset in a GMT+2 zone whose daylight time runs two months from the given month on. */
    private static long offsetWithDaylightTimeFrom(int monthsFromNow) {
        // Adding 12 keeps the sum non-negative for -1: in January, (0 + 12 - 1) % 12 is 11, so
        // daylight time runs from December 1 to February 1.
        int month = (Calendar.getInstance().get(Calendar.MONTH) + 12 + monthsFromNow) % 12;
        TimeZone.setDefault(new SimpleTimeZone((int) (2 * HOUR), "GMT+2 with daylight time", month, 1, 0, 0,
                (month + 2) % 12, 1, 0, 0));
        return OpenTodayConfiguration.getInstance().get_TimeZoneOffset();
    }

    @Test
    public void simpleTimeStringIsHoursAndMinutesWithLeadingZeros() {
        eventsInUtc(false);
        // Five days, one hour and 61 seconds give "01:01"; the seconds are dropped.
        assertEquals("01:01", TimeUtils.CreateSimpleTimeString(new Date(5 * DAY + HOUR + 61000)));
        assertEquals("23:59", TimeUtils.CreateSimpleTimeString(new Date(5 * DAY + 23 * HOUR + 59 * 60000)));
        eventsInUtc(true);
        Date date = new Date(5 * DAY + HOUR + 61000);
        // With UTC storage the two-hour offset gives "03:01".
        assertEquals("03:01", TimeUtils.CreateSimpleTimeString(date));
        assertEquals("03:01", TimeUtils.CreateSimpleTimeString(date));
        // Two calls give the same text and leave the Date unchanged.
        assertEquals(5 * DAY + HOUR + 61000, date.getTime());
    }

    @Test
    public void roundDateIsTheStartOfTheDay() {
        eventsInUtc(false);
        // Three days and five hours round down to the start of day three.
        assertEquals(3 * DAY, TimeUtils.CalcualteRoundDate(3 * DAY + 5 * HOUR));
        assertEquals(3 * DAY, TimeUtils.CreateRoundDate(3 * DAY + 5 * HOUR).getTime());
        Date date = new Date(3 * DAY + 5 * HOUR);
        assertEquals(3 * DAY, TimeUtils.CalcualteRoundDate(date).getTime());
        // The Date overload returns a new value and leaves its argument unchanged.
        assertEquals(3 * DAY + 5 * HOUR, date.getTime());
        eventsInUtc(true);
        // In UTC mode, 3 days 23 h plus the 2 h offset is 4 days 1 h, which rounds to day four.
        assertEquals(4 * DAY, TimeUtils.CalcualteRoundDate(3 * DAY + 23 * HOUR));
    }

    @Test
    public void daysDiffCountsWholeDays() {
        // Counts only whole days: 2 days 5 h gives 2, 36 h gives 1, and 23 h gives 0.
        assertEquals(2, TimeUtils.CalculateDaysDiff(DAY, 3 * DAY + 5 * HOUR));
        assertEquals(1, TimeUtils.CalculateDaysDiff(0, 36 * HOUR));
        assertEquals(0, TimeUtils.CalculateDaysDiff(0, 23 * HOUR));
    }
}
