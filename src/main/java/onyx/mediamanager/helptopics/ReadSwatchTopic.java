package onyx.mediamanager.helptopics;

/**
 * Reading a swatch
 */
public class ReadSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>ReadSwatchTopic</code> instance
     */
    public ReadSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // The "read_swatch" name is shared by several read swatch topics.
        return getString("read_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body is read from the "read_swatch_topic" key.
        return getString("read_swatch_topic");
    }
}
