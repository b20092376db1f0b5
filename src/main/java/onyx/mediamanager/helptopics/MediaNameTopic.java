package onyx.mediamanager.helptopics;

/**
 * Media Name Topic
 */
public class MediaNameTopic extends AbstractTopic {
    /**
     * Creates a new <code>MediaNameTopic</code> instance
     */
    public MediaNameTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "media_name" key through the inherited getString lookup.
        return getString("media_name");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("media_name_topic");
    }
}
