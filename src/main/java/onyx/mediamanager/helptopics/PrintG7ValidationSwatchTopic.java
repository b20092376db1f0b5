package onyx.mediamanager.helptopics;

/**
 * Printing the G7 validation swatch
 */
public class PrintG7ValidationSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>PrintG7ValidationSwatchTopic</code> instance
     */
    public PrintG7ValidationSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "print_swatch" name with the other print swatch topics, so it is not unique
        // among them.
        return getString("print_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Holds a single key; the result equals the lookup of "print_g7_validation_swatch_topic".
        StringBuilder sb = new StringBuilder();
        sb.append(getString("print_g7_validation_swatch_topic"));
        return sb.toString();
    }
}
