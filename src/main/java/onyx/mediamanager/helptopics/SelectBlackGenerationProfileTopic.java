package onyx.mediamanager.helptopics;

/**
 * Selects a black generation profile
 */
public class SelectBlackGenerationProfileTopic extends AbstractTopic {
    /**
     * Creates a new <code>SelectBlackGenerationProfileTopic</code> instance
     */
    public SelectBlackGenerationProfileTopic() {
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    @Override
    public String getName() {
        // The key puts "select" last, unlike the class name, so a search by class name will not
        // find it.
        return getString("black_generation_profile_select");
    }

    /**
     * Return the topic
     *
     * @return the topic
     */
    @Override
    public String getTopic() {
        // The topic body uses the name key with a "_topic" suffix.
        return getString("black_generation_profile_select_topic");
    }
}
