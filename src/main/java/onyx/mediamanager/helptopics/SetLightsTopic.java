package onyx.mediamanager.helptopics;

/**
 * Set lights
 */
public class SetLightsTopic extends AbstractTopic {
    /**
     * Creates a new <code>SetLightsTopic</code> instance
     */
    public SetLightsTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "set_lights" key through the inherited getString lookup.
        return getString("set_lights");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("set_lights_topic");
    }
}
