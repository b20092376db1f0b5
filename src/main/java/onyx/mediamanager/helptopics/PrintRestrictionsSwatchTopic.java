package onyx.mediamanager.helptopics;

/**
 * Printing the Restrictions swatch
 */
public class PrintRestrictionsSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintRestrictionsSwatchTopic</code> instance
     */
    public PrintRestrictionsSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "print_swatch" name with the other print swatch topics.
        return getString("print_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Reads the generic "print_topic" key rather than a restrictions-specific key.
        return getString("print_topic");
    }
}
