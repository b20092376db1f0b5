package onyx.mediamanager.helptopics;

/**
 * Levels editor
 */
public class LevelsTopic extends AbstractTopic {
    /**
     * Creates a new <code>LevelsTopic</code> instance
     */
    public LevelsTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // Looked up by the "levels" key through the inherited getString lookup.
        return getString("levels");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("levels_topic");
    }
}
