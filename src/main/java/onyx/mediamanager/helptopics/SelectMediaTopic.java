package onyx.mediamanager.helptopics;

/**
 * Select a media
 */
public class SelectMediaTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectMediaTopic</code> instance
     */
    public SelectMediaTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "select_media" key through the inherited getString lookup.
        return getString("select_media");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("select_media_topic");
    }
}
