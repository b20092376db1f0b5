package onyx.mediamanager.helptopics;

/**
 * Setting all to 100%
 */
public class SetAllTo100Topic extends AbstractTopic {
    /**
     * Creates a new <code>SetAllTo100Topic</code> instance
     */
    public SetAllTo100Topic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "set_all_to_100" key through the inherited getString lookup.
        return getString("set_all_to_100");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("set_all_to_100_topic");
    }
}
