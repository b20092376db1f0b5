package onyx.mediamanager.helptopics;

/**
 * Select a media group
 */
public class SelectMediaGroupTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectMediaGroupTopic</code> instance
     */
    public SelectMediaGroupTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "select_media_group" key through the inherited getString lookup.
        return getString("select_media_group");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("select_media_group_topic");
    }
}
