package onyx.mediamanager.helptopics;

/**
 * Check page sizes for a printing mode.
 */
public class PageSizesTopic extends AbstractTopic {
    /**
     * Creates a new <code>PageSizesTopic</code> instance
     */
    public PageSizesTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        return getString("page_sizes");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        return getString("page_sizes_topic");
    }
}
