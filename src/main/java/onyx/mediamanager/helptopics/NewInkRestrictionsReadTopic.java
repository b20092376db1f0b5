package onyx.mediamanager.helptopics;

/**
 * Read Panel New Ink Restrictions Help Topic
 */
public class NewInkRestrictionsReadTopic extends AbstractTopic {
    /**
     * Creates a new <code>NewInkRestrictionsReadTopic</code> instance
     */
    public NewInkRestrictionsReadTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // The "_read" key keeps this topic apart from the print and values variants of the new ink
        // restriction topics.
        return getString("new_ink_restrictions_read");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("new_ink_restrictions_read_topic");
    }
}
