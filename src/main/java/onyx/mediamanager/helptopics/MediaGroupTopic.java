package onyx.mediamanager.helptopics;

/**
 * Media Groups
 */
public class MediaGroupTopic extends AbstractTopic {
    /**
     * Creates a new <code>MediaGroupTopic</code> instance
     */
    public MediaGroupTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "media_group" key through the inherited getString lookup.
        return getString("media_group");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("media_group_topic");
    }
}
