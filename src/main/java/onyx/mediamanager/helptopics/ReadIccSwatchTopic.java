package onyx.mediamanager.helptopics;

/**
 * Reading an ICC profile from the measurement wizard.
 */
public class ReadIccSwatchTopic extends AbstractTopic {
    /**
     * Creates a new <code>ReadIccSwatchTopic</code> instance
     */
    public ReadIccSwatchTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the generic "read_swatch" name; only the ICC topic key tells this topic apart.
        return getString("read_swatch");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body is read from the "read_icc_swatch_topic" key.
        return getString("read_icc_swatch_topic");
    }
}
