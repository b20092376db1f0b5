/*
 * Holds the state of a print job: the chosen action, the auto-print switch and interval, the
 * percent completed and an estimate of the time left. Four localized strings are looked up through
 * PrintUtils once per instance as the fields initialize. getRemainingString chooses among them
 * according to the remaining time.
 */
package onyx.printer;

public class PrintSettings {

    private PrintAction action;
    private boolean doAutoPrinting;
    private int autoPrintingMins;
    private double completedPercent;

    private long remainingMillisec;

    /**
     * Field initializers run before the constructor body, so these texts are loaded at
     * construction and never refreshed afterwards.
     */
    private final String calculating = getString("calculating");
    private final String time_format = getString("time_format");
    private final String seconds_format = getString("seconds_format");
    private final String done = getString("done");

    public PrintSettings() {
        this.action = null;
        this.setPrintAction(PrintAction.PRINT);
        this.setAutoPrintingOn(false);
        this.setAutoPrintingMins(15);
        this.setCompletedPercent(0);
        // -1 marks the remaining time as unknown, which getRemainingString shows as the
        // calculating text.
        this.setRemainingMilliseconds(-1);
    }

    public String getString(String key) {
        return PrintUtils.getString(key);
    }

    public PrintAction getPrintAction() {
        return action;
    }

    public boolean isAutoPrintingOn() {
        return doAutoPrinting;
    }

    public int getAutoPrintingMins() {
        return autoPrintingMins;
    }

    public double getCompletedPercent() {
        return completedPercent;
    }

    public long getRemainingMilliseconds() {
        return remainingMillisec;
    }

    /**
     * Splits the milliseconds into whole minutes and leftover seconds. 125000 gives 2 and 5 and
     * uses time_format, 45000 gives 0 and 45 and uses seconds_format, and anything under 1000
     * gives 0 and 0 and shows done.
     */
    public String getRemainingString() {
        String ret = "";
        if (remainingMillisec < 0) {
            ret = calculating;
        } else {
            long mins = remainingMillisec / 1000 / 60 > 0 ? remainingMillisec / 1000 / 60 : 0;
            long secs = (remainingMillisec / 1000) % 60;
            if (mins > 0) {
                // time_format is given two long arguments, minutes then seconds, while
                // seconds_format is given only the seconds.
                ret = String.format(time_format, mins, secs);
            } else if (secs > 0) {
                ret = String.format(seconds_format, secs);
            } else {
                ret = done;
            }
        }
        return ret;
    }

    public void setPrintAction(PrintAction action) {
        this.action = action;
    }

    public void setAutoPrintingOn(boolean doAutoPrinting) {
        this.doAutoPrinting = doAutoPrinting;
    }

    public void setAutoPrintingMins(int autoPrintingMins) {
        this.autoPrintingMins = autoPrintingMins;
    }

    public void setCompletedPercent(double completedPercent) {
        this.completedPercent = completedPercent;
    }

    public void setRemainingMilliseconds(long remainingMillisec) {
        this.remainingMillisec = remainingMillisec;
    }

    public enum PrintAction {

        PRINT, //Print only
        PRINT_CUT, //Print & Cut
        CUT //Cut only
    }
}
