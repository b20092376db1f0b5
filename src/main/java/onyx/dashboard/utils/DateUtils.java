/*
 * Packs dates and times into single ints, with one field per group of bits, and unpacks them
 * again; it also formats a millisecond timestamp as a small XML element.
 */
package onyx.dashboard.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    /**
     * Year goes in bits 16 and up, month in bits 8–15 and day in bits 0–7, so 2020, 5, 17 gives
     * 0x07E40511; month and day must stay below 256 to keep their slots apart.
     */
    public static int GetIntDate(int year, int month, int day)
    {
        year <<= 16;
        month <<= 8;
        return year|month|day;
    }

    public static int GetIntDateYear(int date)
    {
        date >>= 16;
        date &= 0xFFFF;
        return date;
    }

    public static int GetIntDateMonth(int date)
    {
        date >>= 8;
        date &= 0xFF;
        return date;
    }

    public static int GetIntDateDay(int date)
    {
        return date & 0xFF;
    }

    public static int GetIntTime(int hours, int minutes, int seconds)
    {
        hours <<= 16;
        minutes <<= 8;
        return hours|minutes|seconds;
    }

    public static int GetIntTimeHour(int time)
    {
        time >>= 16;
        time &= 0xFF;
        return time;
    }

    public static int GetIntTimeMinute(int time)
    {
        time >>= 8;
        time &= 0xFF;
        return time;
    }

    public static int GetIntTimeSecond(int time)
    {
        time &= 0xFF;
        return time;
    }

    public static String getXmlNodeForTimestamp(String tsNodeName, long timestamp)
    {
        String result = null;

        // Formats in the JVM's default time zone, and the ts attribute keeps the raw milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z" );
        result = String.format("<%s ts=\"%d\">%s</%s>", tsNodeName, timestamp, sdf.format(new Date(timestamp)), tsNodeName);

        return result;
    }
}
