package onyx.mediamanager.helptopics;

/**
 * Set the mode name
 */
public class ModeNameTopic extends AbstractTopic {
    /**
     * Creates a new <code>ModeNameTopic</code> instance
     */
    public ModeNameTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "mode_name" key through the inherited getString lookup.
        return getString("mode_name");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("mode_name_topic");
    }
}
