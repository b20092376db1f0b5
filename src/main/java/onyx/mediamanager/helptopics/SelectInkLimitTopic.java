package onyx.mediamanager.helptopics;

/**
 * Selecting the ink limits
 */
public class SelectInkLimitTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectInkLimitTopic</code> instance
     */
    public SelectInkLimitTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "ink_limit_selection" key through the inherited getString lookup.
        return getString("ink_limit_selection");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("ink_limit_selection_topic");
    }
}
