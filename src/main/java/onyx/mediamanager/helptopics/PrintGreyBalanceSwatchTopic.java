package onyx.mediamanager.helptopics;

/**
 * Printing the CMYK Grey Balance Swatch
 */
public class PrintGreyBalanceSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintGreyBalanceSwatchTopic</code> instance
     */
    public PrintGreyBalanceSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "print_swatch" name; only the grey balance topic key tells this topic apart.
        return getString("print_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The key adds "_swatch_topic", so it does not follow the name key as most topics do.
        return getString("print_grey_balance_swatch_topic");
    }
}
