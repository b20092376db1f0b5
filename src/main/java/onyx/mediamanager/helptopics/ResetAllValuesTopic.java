package onyx.mediamanager.helptopics;

/**
 * Resetting all values
 */
public class ResetAllValuesTopic extends AbstractTopic {
    /**
     * Creates a new <code>ResetAllValuesTopic</code> instance
     */
    public ResetAllValuesTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "reset_all_values" key through the inherited getString lookup.
        return getString("reset_all_values");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("reset_all_values_topic");
    }
}
