package onyx.mediamanager.helptopics;

/**
 * Return the resolution topic
 */
public class ResolutionTopic extends AbstractTopic {
    /**
     * Creates a new <code>ResolutionTopic</code> instance
     */
    public ResolutionTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "resolution" key through the inherited getString lookup.
        return getString("resolution");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("resolution_topic");
    }
}
