package onyx.mediamanager.helptopics;

/**
 * Printing the Linearization Swatch
 */
public class PrintLinearizationSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintLinearizationSwatchTopic</code> instance
     */
    public PrintLinearizationSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "print_swatch" name; only the linearization topic key tells this topic apart.
        return getString("print_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body is read from the "print_linearization_swatch_topic" key.
        return getString("print_linearization_swatch_topic");
    }
}
