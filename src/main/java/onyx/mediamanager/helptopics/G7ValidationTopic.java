package onyx.mediamanager.helptopics;

/**
 * The G7 Validation
 */
public class G7ValidationTopic extends AbstractTopic {
    /**
     * Creates a new <code>G7ValidationTopic</code> instance
     */
    public G7ValidationTopic() {
    }

    /**
     * Don't return a name for this topic
     *
     * @return the name
     */
    public String getName() {
        // Returns null rather than a resource key, so this topic carries no name of its own;
        // callers of getName must allow for null.
        return null;
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    public String getTopic() {
        // The body text comes from the "g7_validation_topic" key through the inherited getString
        // lookup.
        return getString("g7_validation_topic");
    }
}
