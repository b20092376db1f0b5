package onyx.mediamanager.helptopics;

/**
 * Setting new media name
 */
public class MediaNameNewTopic extends AbstractTopic {
    /**
     * Creates a new <code>MediaNameNewTopic</code> instance
     */
    public MediaNameNewTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "media_name_new" key, which is distinct from the plain media name
        // topic.
        return getString("media_name_new");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("media_name_new_topic");
    }
}
