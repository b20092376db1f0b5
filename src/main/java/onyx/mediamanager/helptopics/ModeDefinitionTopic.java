package onyx.mediamanager.helptopics;

/**
 * Mode Defintion topic
 */
public class ModeDefinitionTopic extends AbstractTopic {
    /**
     * Creates a new <code>ModeDefinitionTopic</code> instance
     */
    public ModeDefinitionTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "mode_definition" key through the inherited getString lookup.
        return getString("mode_definition");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("mode_definition_topic");
    }
}
