package onyx.mediamanager.helptopics;

/**
 * Reading the G7 validation swatch
 */
public class ReadG7ValidationSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>ReadG7ValidationSwatchTopic</code> instance
     */
    public ReadG7ValidationSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the generic "read_swatch" name with the other read swatch topics.
        return getString("read_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Holds a single key; the result equals the lookup of "read_g7_validation_swatch_topic".
        StringBuilder sb = new StringBuilder();
        sb.append(getString("read_g7_validation_swatch_topic"));
        return sb.toString();
    }
}
