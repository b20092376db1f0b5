/*
 * Turns a packed integer key date into display text: the constructor splits it into year, month
 * and day and formats it once with the default locale's date format, and toString then picks
 * localized "expired" or "perpetual" text or that formatted date.
 */
package onyx.keyviewer;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("keyviewer")
public class KeyDate
{
    private int date = 0;
    private int year = 0;
    private String strDate = null;

    public static int Perpetual_Date = 0x7FFFFFFF;
    public static int Remaining_Perpetual = 1000000;
    public static int Remaining_Trial = 2000000;

    public static int Remaining_Expired = -1000000;
    public static int Remaining_Not_Supported = -2000000;

    public KeyDate(int date)
    {
        this.date = date;

        // A zero date leaves year at 0 and strDate null; toString catches that case before either
        // is used.
        if (date == 0 || this.date == 0)
            return;

        // The year sits in the upper 16 bits, the one-based month in bits 8 to 15 and the day in
        // the low byte; the month is lowered by one because GregorianCalendar counts months from
        // zero.
        year = this.date >> 16;
        int month = (this.date >> 8) & 0x00FF;
        --month;
        int day = this.date & 0x00FF;

        GregorianCalendar gc = new GregorianCalendar(year, month, day);
        strDate = DateFormat.getDateInstance().format(gc.getTime());
    }

    public int getDate()
    {
        return date;
    }

    @Override
    public String toString()
    {
        if (date == 0)
            return getString("expired");

        // Perpetual_Date >> 16 is 0x7FFF, so any year of 32767 or more is shown as perpetual.
        if (year >= (Perpetual_Date >> 16))
            return getString("perpetual");

        return strDate;
    }

    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(KeyDate.class, key);
    }
}
