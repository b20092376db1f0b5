// Stand-in for the Aladdin HASP SRM dongle API (Aladdin.HaspTime): a date from seconds since 1970 (UTC).
package Aladdin;

import java.util.Calendar;
import java.util.TimeZone;

public class HaspTime {

    private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    public HaspTime(long secs) {
        calendar.setTimeInMillis(secs * 1000L);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
