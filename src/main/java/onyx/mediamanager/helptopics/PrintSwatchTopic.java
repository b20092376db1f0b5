package onyx.mediamanager.helptopics;

/**
 * Printing a swatch
 */
public class PrintSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintSwatchTopic</code> instance
     */
    public PrintSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // The "print_swatch" name used here is shared by most of the print swatch topics.
        return getString("print_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body is read from the "print_swatch_topic" key.
        return getString("print_swatch_topic");
    }
}
