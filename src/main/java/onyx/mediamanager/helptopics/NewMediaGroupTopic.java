package onyx.mediamanager.helptopics;

/**
 * Create a new media group
 */
public class NewMediaGroupTopic extends AbstractTopic {
    /**
     * Creates a new <code>NewMediaGroupTopic</code> instance
     */
    public NewMediaGroupTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        return getString("new_media_group");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        return getString("new_media_group_topic");
    }
}
