package onyx.mediamanager.helptopics;

/**
 * Re-print Restrictions
 */
public class ReprintRestrictionsTopic extends AbstractTopic {
    /**
     * Creates a new <code>ReprintRestrictionsTopic</code> instance
     */
    public ReprintRestrictionsTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "reprint_restrictions" key through the inherited getString lookup.
        return getString("reprint_restrictions");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("reprint_restrictions_topic");
    }
}
