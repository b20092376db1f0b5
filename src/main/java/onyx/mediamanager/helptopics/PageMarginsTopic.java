package onyx.mediamanager.helptopics;

/**
 * Setting the page margins.
 */
public class PageMarginsTopic extends AbstractTopic {
    /**
     * Creates a new <code>PageMarginsTopic</code> instance
     */
    public PageMarginsTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        return getString("page_margins");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        return getString("page_margins_topic");
    }
}
