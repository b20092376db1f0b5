package onyx.mediamanager.helptopics;

/**
 * Media options
 */
public class MediaOptionsTopic extends AbstractTopic {
    /**
     * Creates a new <code>MediaOptionsTopic</code> instance
     */
    public MediaOptionsTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "media_options" key through the inherited getString lookup.
        return getString("media_options");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("media_options_topic");
    }
}
