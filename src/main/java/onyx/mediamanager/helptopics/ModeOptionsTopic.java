package onyx.mediamanager.helptopics;

/**
 * Printing Mode Options
 */
public class ModeOptionsTopic extends AbstractTopic {
    /**
     * Creates a new <code>ModeOptionsTopic</code> instance
     */
    public ModeOptionsTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "mode_options" key through the inherited getString lookup.
        return getString("mode_options");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("mode_options_topic");
    }
}
