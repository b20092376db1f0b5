package onyx.mediamanager.helptopics;

/**
 * Selecting a printing mode
 */
public class SelectModeTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectModeTopic</code> instance
     */
    public SelectModeTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "select_mode" key through the inherited getString lookup.
        return getString("select_mode");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("select_mode_topic");
    }
}
