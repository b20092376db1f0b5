package onyx.mediamanager.helptopics;

/**
 * The legacy ink restrictions topic
 */
public class LegacyInkRestrictionsTopic extends AbstractTopic {
    /**
     * Creates a new <code>LegacyInkRestrictionsTopic</code> instance
     */
    public LegacyInkRestrictionsTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "legacy_ink_restrictions" key, kept apart from the new ink restriction
        // topics.
        return getString("legacy_ink_restrictions");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("legacy_ink_restrictions_topic");
    }
}
