package onyx.mediamanager.helptopics;

/**
 * Scale Adjust
 */
public class ScaleAdjustTopic extends AbstractTopic {
    /**
     * Creates a new <code>ScaleAdjustTopic</code> instance
     */
    public ScaleAdjustTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "scale_adjust" key through the inherited getString lookup.
        return getString("scale_adjust");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("scale_adjust_topic");
    }
}
