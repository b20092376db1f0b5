package onyx.mediamanager.helptopics;

/**
 * Selecting an ICC from the Calibration Browser
 */
public class SelectICCTopicAccuBoost extends AbstractTopic {
    /**
     * Creates a new <code>SelectICCTopicAccuBoost</code> instance
     */
    public SelectICCTopicAccuBoost() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Same name as the plain ICC selection topic; only the topic key differs.
        return getString("icc_selection");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Reads the "_accuboost" variant of the ICC selection topic key.
        return getString("icc_selection_topic_accuboost");
    }
}
