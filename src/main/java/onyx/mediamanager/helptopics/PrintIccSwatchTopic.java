package onyx.mediamanager.helptopics;

/**
 * Printing the ICC at the measurement wizard
 */
public class PrintIccSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintIccSwatchTopic</code> instance
     */
    public PrintIccSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "print_swatch" name; only the topic key tells this topic apart from the
        // others.
        return getString("print_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Pairs with the "_accuboost" variant of the ICC swatch topic, which reads a different
        // key.
        return getString("print_icc_swatch_topic");
    }

}
