package onyx.mediamanager.helptopics;

/**
 * The Recalibration topic
 */
public class RecalibrateExistingTopic extends AbstractTopic {
    /**
     * Creates a new <code>RecalibrateExistingTopic</code> instance
     */
    public RecalibrateExistingTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Returns null rather than a resource key, so this topic has no name of its own; callers
        // of getName must allow for null.
        return null;
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // Holds a single key, so the builder yields the same text as returning the lookup
        // directly.
        StringBuilder sb = new StringBuilder();
        sb.append(getString("recalibrate_existing_topic"));
        return sb.toString();
    }
}
