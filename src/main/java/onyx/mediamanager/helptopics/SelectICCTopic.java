package onyx.mediamanager.helptopics;

/**
 * Selecting an ICC from the Calibration Browser
 */
public class SelectICCTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectICCTopic</code> instance
     */
    public SelectICCTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Shares the "icc_selection" name with the AccuBoost variant of this topic.
        return getString("icc_selection");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("icc_selection_topic");
    }
}
