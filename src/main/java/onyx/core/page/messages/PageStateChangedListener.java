package onyx.core.page.messages;

/**
 * Told how the print of a page goes. Only the end of the print (finished or cancelled) must be
 * handled; progress reports are ignored unless overridden.
 */
public abstract class PageStateChangedListener {

    /** The print was cancelled. */
    public abstract void cancelState();

    /**
     * The print has ended.
     * @param success true when the page was printed
     * @param message the message to show
     */
    public abstract void finishState(boolean success, String message);

    /**
     * Progress of the print.
     * @param progress the part printed, 0..1
     * @param remainingMilliseconds the estimated time left, -1 when unknown
     */
    public void updateState(double progress, long remainingMilliseconds) {
        setRemaining(remainingMilliseconds);
    }

    /**
     * @param remainingMilliseconds the estimated time left
     */
    public void setRemaining(long remainingMilliseconds) {
    }
}
