package onyx.mediamanager.helptopics;

/**
 * Selecting a linearization from the Calibration Browser
 */
public class SelectLinearizationTopic extends AbstractTopic {
        /**
         * Creates a new <code>SelectLinearizationTopic</code> instance
         */
    public SelectLinearizationTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "linearization_selection" key through the inherited getString lookup.
        return getString("linearization_selection");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("linearization_selection_topic");
    }
}
