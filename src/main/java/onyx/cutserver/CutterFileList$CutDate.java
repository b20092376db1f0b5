package onyx.cutserver;

import java.text.DateFormat;
import java.util.Date;

import onyx.framework.ui.OnyxApp;

/**
 * Date whose text is the short date and time in the running locale, for the date column.
 */
class CutterFileList$CutDate extends Date
{

    private static final long serialVersionUID = -8718714249374724647L;

    public CutterFileList$CutDate(CutterFileList cutterFileList, long date)
    {
        super(date);
        this.cutterFileList = cutterFileList;
    }

    public String toString()
    {
        return DateFormat.getDateTimeInstance(3, 3, OnyxApp.getRunningLocale()).format(this);
    }

    /**
     * Uses plain Date ordering, so sorting the column goes by time and not by the displayed text.
     */
    public int compareTo(Date date)
    {
        return super.compareTo(date);
    }

    final CutterFileList cutterFileList;
}
